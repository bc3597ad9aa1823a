/*
 * Gives access to the servlet request Spring has bound to the current thread; off a request thread
 * no attributes are bound, getRequestAttributes returns null and the call throws
 * NullPointerException.
 */
package com.jl.common.utils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class HttpContextUtils {
	
	public static HttpServletRequest getHttpServletRequest(){
        return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
    }

}
