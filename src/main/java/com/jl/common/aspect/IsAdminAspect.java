/*
 * Spring AOP aspect that runs before every method annotated with com.jl.common.annotation.IsAdmin
 * and throws UnauthorizedException unless the current Shiro subject is the admin user.
 */
package com.jl.common.aspect;

import com.jl.modules.sys.entity.SysUserEntity;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.UnauthorizedException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class IsAdminAspect {

    @Pointcut("@annotation(com.jl.common.annotation.IsAdmin)")
    public void isAdminPointCut() {}

    @Before("isAdminPointCut()")
    public void checkAdminAccess() throws Exception{
        if (!isAdminUser()) {
            // 验证失败处理逻辑，比如抛出异常或返回错误信息
            throw new UnauthorizedException("当前用户不是管理员！");
        }
    }

    private boolean isAdminUser() {
        // 获取当前用户
        Object principal = SecurityUtils.getSubject().getPrincipal();
        // Only a SysUserEntity principal can pass; an unauthenticated subject has a null
        // principal, fails this instanceof test and is rejected.
        if (principal instanceof SysUserEntity) {
            SysUserEntity user = (SysUserEntity) principal;
            // The match is exact and case-sensitive, so a user named "Admin" is refused.
            return user.getUsername().equals("admin"); // 比较用户名
        }
        return false;
    }
}
