/*
 * Registers an MVC controller that declares no request mappings.
 */
package com.meltadex.admin.module.system.controller;

import org.springframework.stereotype.Controller;

@Controller
public class CaptchaController {
}
