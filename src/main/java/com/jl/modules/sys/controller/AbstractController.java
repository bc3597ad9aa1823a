/*
 * Base class giving controllers the logged-in user's id via ShiroUtils.
 */
package com.jl.modules.sys.controller;

import com.jl.modules.sys.shiro.ShiroUtils;

/**
 * Controller公共组件：当前登录用户
 */
public abstract class AbstractController {

	protected Long getUserId() {
		return ShiroUtils.getUserId();
	}
}
