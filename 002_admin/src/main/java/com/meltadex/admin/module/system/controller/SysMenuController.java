/*
 * Serves menu data under /system/menu: the logged-in user's menu tree, a single sign-on URL, a
 * flat list of all menus flagged for a role, save, a directory listing and deletion.
 * treeRecursionDataList builds the tree by scanning the whole list once per node, starting from
 * parent id -1 and recursing into each kept entry's menu id.
 */
package com.meltadex.admin.module.system.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.common.domain.ResultCode;
import com.meltadex.admin.common.utils.ReflectUtil;
import com.meltadex.admin.common.utils.XssoUtils;
import com.meltadex.admin.module.system.domain.SysMenu;
import com.meltadex.admin.module.system.domain.SysUser;
import com.meltadex.admin.module.system.service.SysMenuService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.catalina.servlet4preview.http.HttpServletRequest;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController 
@RequestMapping("/system/menu")
public class SysMenuController extends BaseController {

	private static final Logger log = LoggerFactory.getLogger(SysMenuController.class);

    @Autowired
    private SysMenuService sysMenuService;

    @RequestMapping
    public JsonResult userMenu(HttpServletRequest request) throws Exception {
    	List<SysMenu> sysMenus = sysMenuService.listByUserId(getLoginUserId());
    	// -1 is the parent id the tree starts from, so only entries whose parentId is -1 become
    	// top-level nodes.
    	JSONArray jsonArray =  treeRecursionDataList( sysMenus,-1);
    	return new JsonResult<>(ResultCode.SUCCESS, jsonArray);
    }

    @RequestMapping("/sso")
    public JsonResult ssourl(HttpServletRequest request,String module) throws Exception {
        SysUser user = this.getLoginUser();
        // A user without an SSO secret key gets an error result instead of a URL.
        if(StringUtils.isBlank(user.getSsoSecretKey())){
            return new JsonResult<>(ResultCode.ERROR.getCode(),"当前用户没有配置平台账户！");
        }
        String ssoUrl = XssoUtils.getSsoUrl(module,user.getSsoSecretKey(),user.getCompanyId());
        return new JsonResult<>(ResultCode.SUCCESS, ssoUrl);
    }
    
    @RequestMapping("/list")
    public PageResult list(HttpServletRequest request,Integer roleId) throws Exception {
    	 List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();
    	List<SysMenu> authorities = sysMenuService.list();
    	
    	List<SysMenu> roleAuths = new ArrayList<>();
    	// Role menus are loaded only for a positive roleId; otherwise every menu comes back with
    	// checked 0.
    	if(roleId!=null && roleId>0) {
    		roleAuths = sysMenuService.listByRoleId(roleId);
    	}
    	for (SysMenu one : authorities) {
    		Map<String,Object> map = ReflectUtil.objectToMap(one);
    		map.put("checked", 0);
    		if(roleAuths!=null && roleAuths.size()>0) {
	    		// Each menu is matched to the role's menus by menuId, and the first match sets
	    		// checked to 1 and leaves the inner loop. For example, menus 1, 2, 3 and role
	    		// menus [2] give checked 0, 1, 0.
	    		for (SysMenu roleAuth : roleAuths) {
					if(one.getMenuId().equals(roleAuth.getMenuId())) {
						map.put("checked", 1);
						break;
					}
				}
    		}
    		maps.add(map);
		}
    	return new PageResult<>(maps);
    }
    
    @RequestMapping("/add")
    public JsonResult add(SysMenu sysMenu) {
        // Creation fields are set on every call. When a menuId is present the update fields are
        // set as well, and saveOrUpdate chooses between insert and update.
        sysMenu.setCreateTime(new Date());
        sysMenu.setCreateUser(getLoginUserId().toString());
        if(sysMenu.getMenuId()!=null) {
        	sysMenu.setUpdateTime(new Date());
            sysMenu.setUpdateUser(getLoginUserId().toString());
        }
        if (sysMenuService.saveOrUpdate(sysMenu)) {
        	 return new JsonResult<>("0", "操作成功");
        }else {
        	 return new JsonResult<>("1", "操作失败");
        }
    }
    
    @ResponseBody 
    @RequestMapping("/directory")
    public PageResult listMenu(HttpServletRequest request,Integer roleId) throws Exception {
    	List<SysMenu> auths = new ArrayList<>();
    	 SysMenu sysMenu = new SysMenu();
    	 sysMenu.setIsMenu(0);
    	// The filter holds only isMenu = 0; the numbers 0 and 1000 are passed straight to the
    	// service.
    	return sysMenuService.list(0, 1000, sysMenu);
    }
 
    /**
	 * 使用递归方法建树
	 *
	 * @param treeList
	 * @return
	 */
	public static JSONArray treeRecursionDataList(List<SysMenu> treeList, int parentId) {
		JSONArray childMenu = new JSONArray();
		// Every entry is turned into JSON, but only those whose parentId equals the argument are
		// kept. Each kept entry starts a full rescan for its children, so parent links must not
		// form a cycle or the recursion never ends.
		for (SysMenu sysMenu : treeList) {
			JSONObject jsonMenu = new JSONObject();
			jsonMenu.put("name", sysMenu.getMenuName());
			jsonMenu.put("url", sysMenu.getMenuUrl());
			jsonMenu.put("icon", sysMenu.getMenuIcon());
			jsonMenu.put("path", sysMenu.getMenuPath());
			jsonMenu.put("isMenu", sysMenu.getIsMenu());
			if (parentId == sysMenu.getParentId()) {
				JSONArray subMenus = treeRecursionDataList(treeList, sysMenu.getMenuId());
				// Children are attached only when some are found, so a leaf node has no subMenus
				// key rather than an empty array. For example, A(id 1, parent -1) and B(id 2,
				// parent 1) yield [A{subMenus:[B]}].
				if (subMenus != null && subMenus.size() > 0) {
					jsonMenu.put("subMenus", subMenus);
				}
				childMenu.add(jsonMenu);
			}
		}
		return childMenu;
	}
	
	
	@RequestMapping("/delete")
	public JsonResult delete(@RequestParam("menuId")Long menuId)
	{
		// Returns code "0" when removeById reports a removal, otherwise "1".
		if(sysMenuService.removeById( menuId)) {
			return new JsonResult<>("0", "操作成功");
		}else {
			return new JsonResult<>("1", "操作失败");
		}
	}
}
