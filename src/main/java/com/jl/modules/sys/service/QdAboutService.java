/*
 * Declares a MyBatis-Plus service over QdAboutEntity records that adds a paged query, login-page
 * content as String pairs, the system Locale, and two boolean checks, closeWeb and isExpired.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdAboutEntity;

import java.util.Locale;
import java.util.Map;

public interface QdAboutService extends IService<QdAboutEntity> {

    PageUtils queryPage(Map<String, Object> params);

    /**
     * 获取厂商信息，登录页使用
     */
    Map<String,String> getLoginPageContent();

    /**
     * 获取系统语言环境
     */
    Locale getSystemLocale();

    boolean closeWeb();

    /**
     * 系统是否到期
     */
    boolean isExpired();

}
