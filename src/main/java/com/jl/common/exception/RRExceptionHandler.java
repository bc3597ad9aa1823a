/*
 * Turns exceptions thrown from controllers into R error bodies. An RRException keeps its message,
 * and a Shiro AuthorizationException becomes code 403 with the localized error.no.permission text.
 */
package com.jl.common.exception;

import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.R;

import org.apache.shiro.authz.AuthorizationException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 异常处理器：自定义异常与 Shiro 的拒绝转为 JSON
 */
@RestControllerAdvice
public class RRExceptionHandler {

	@ExceptionHandler(RRException.class)
	public R handleRRException(RRException e) {
		return R.error(e.getMessage());
	}

	@ExceptionHandler(AuthorizationException.class)
	public R handleAuthorizationException(AuthorizationException e) {
		return R.error(403, I18nUtil.getMessage("error.no.permission"));
	}
}
