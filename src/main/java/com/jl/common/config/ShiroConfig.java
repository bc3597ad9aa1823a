/*
 * Wires Shiro security. Sessions are stored through RedisShiroSessionDAO and expire after the
 * configured token timeout, and UserRealm does authentication. The filter chain lets the listed
 * login, app work-order, device-page and upload paths through anonymously and requires login for
 * every other path. The advisor makes permission annotations take effect.
 */
package com.jl.common.config;

import com.jl.modules.sys.shiro.RedisShiroSessionDAO;
import com.jl.modules.sys.shiro.UserRealm;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.spring.LifecycleBeanPostProcessor;
import org.apache.shiro.spring.security.interceptor.AuthorizationAttributeSourceAdvisor;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Shiro配置：会话存于 Redis，登录所需地址匿名可访问
 */
@Configuration
public class ShiroConfig {

    @Bean
    public DefaultWebSessionManager sessionManager(RedisShiroSessionDAO redisShiroSessionDAO,
                                                   @Value("${jldyx.tokenTimeout}") long tokenTimeout) {
        DefaultWebSessionManager sessionManager = new DefaultWebSessionManager();
        sessionManager.setSessionDAO(redisShiroSessionDAO);
        // jldyx.tokenTimeout is given in seconds and Shiro expects milliseconds, so 1800 becomes
        // 1,800,000 ms, which is 30 minutes.
        sessionManager.setGlobalSessionTimeout(tokenTimeout * 1000);
        // With the background sweeper off, expired sessions are not cleared on a schedule; a
        // session's expiry is checked when it is accessed.
        sessionManager.setSessionValidationSchedulerEnabled(false);
        // Keeps the session id out of rewritten URLs.
        sessionManager.setSessionIdUrlRewritingEnabled(false);
        return sessionManager;
    }

    @Bean
    public DefaultWebSecurityManager securityManager(UserRealm userRealm, DefaultWebSessionManager sessionManager) {
        DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager(userRealm);
        securityManager.setSessionManager(sessionManager);
        return securityManager;
    }

    @Bean("shiroFilter")
    public ShiroFilterFactoryBean shiroFilter(SecurityManager securityManager) {
        ShiroFilterFactoryBean shiroFilter = new ShiroFilterFactoryBean();
        shiroFilter.setSecurityManager(securityManager);
        // Requests stopped by the authc filter are redirected here.
        shiroFilter.setLoginUrl("/login.html");
        Map<String, String> filterMap = new LinkedHashMap<>();
        filterMap.put("/login.html", "anon");
        filterMap.put("/captcha", "anon");
        filterMap.put("/sys/login", "anon");
        filterMap.put("/sys/sendSms", "anon");
        filterMap.put("/sys/qdabout/getLoginPageContent", "anon");
        filterMap.put("/sys/qdaccount/login", "anon");
        filterMap.put("/sys/qdaccount/updatePassword", "anon");
        // 运维APP使用的工单接口
        for (String path : new String[]{"testIp", "listByAccount", "queryByOrderNo/**", "repair/**", "assignAccount", "sendRushOrder", "collectWorkOrder"}) {
            filterMap.put("/sys/qdworkorder/" + path, "anon");
        }
        // 运维人员的设备页面，操作按运维账号校验
        filterMap.put("/showDetail/**", "anon");
        filterMap.put("/showDetail.html", "anon");
        filterMap.put("/upload/**", "anon");
        filterMap.put("/**", "authc");
        shiroFilter.setFilterChainDefinitionMap(filterMap);
        return shiroFilter;
    }

    @Bean
    public static LifecycleBeanPostProcessor lifecycleBeanPostProcessor() {
        return new LifecycleBeanPostProcessor();
    }

    @Bean
    public AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor(SecurityManager securityManager) {
        // Makes authorization annotations effective; when a check fails, RRExceptionHandler turns
        // the AuthorizationException into a 403 result.
        AuthorizationAttributeSourceAdvisor advisor = new AuthorizationAttributeSourceAdvisor();
        advisor.setSecurityManager(securityManager);
        return advisor;
    }
}
