/*
 * Around advice for every method carrying @SysLog. It runs the method, then writes one log row
 * through SysLogService with the annotation's operation text, the acting username, the client IP
 * and the current time.
 */
package com.jl.common.aspect;

import com.jl.common.annotation.SysLog;
import com.jl.common.utils.HttpContextUtils;
import com.jl.common.utils.IPUtils;
import com.jl.modules.sys.entity.SysLogEntity;
import com.jl.modules.sys.entity.SysUserEntity;
import com.jl.modules.sys.service.SysLogService;

import java.util.Date;

import org.apache.shiro.SecurityUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 系统日志：每次调用带 @SysLog 的方法后记录操作、用户、IP与时间
 */
@Aspect
@Component
public class SysLogAspect {
	@Autowired
	private SysLogService sysLogService;

	@Around("@annotation(sysLog)")
	public Object around(ProceedingJoinPoint point, SysLog sysLog) throws Throwable {
		// The target runs first, so a call that throws propagates before any log row is built and
		// is never recorded.
		Object result = point.proceed();
		SysLogEntity entity = new SysLogEntity();
		entity.setOperation(sysLog.value());
		// 登录等匿名调用没有当前用户，取第一个字符串参数（用户名）
		Object principal = SecurityUtils.getSubject().getPrincipal();
		if (principal instanceof SysUserEntity) {
			entity.setUsername(((SysUserEntity) principal).getUsername());
		} else {
			// When no user is logged in, the first String argument is taken as the username; if
			// there is none, the username stays unset.
			for (Object arg : point.getArgs()) {
				if (arg instanceof String) {
					entity.setUsername((String) arg);
					break;
				}
			}
		}
		entity.setIp(IPUtils.getIpAddr(HttpContextUtils.getHttpServletRequest()));
		entity.setCreateDate(new Date());
		sysLogService.insert(entity);
		return result;
	}
}
