/*
 * Receives category data on POST /api/category/pushCategory as a raw string and delegates it
 * directly to the injected ICategory bean. The SfyResult that bean returns becomes the response
 * body.
 */
package com.meltadex.admin.module.remote.api;

import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.remote.handler.ICategory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/category")
public class CategoryApi extends BaseController {


    @Autowired
    private ICategory category;

    @ResponseBody
    @RequestMapping(value = "/pushCategory", method = RequestMethod.POST)
    public SfyResult pushCategory(@RequestBody String inJson) {
        // The body is passed on unparsed, so any JSON parsing, field checks and failure messages
        // depend entirely on the ICategory implementation.
        return category.pushCategory(inJson);
    }

}
