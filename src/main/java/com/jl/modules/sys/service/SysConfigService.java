/*
 * Contract for system configuration looked up by key, plus reading and saving the group of
 * login-security settings as one map.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.modules.sys.entity.SysConfigEntity;

import java.util.Map;

/**
 * 系统配置信息
 */
public interface SysConfigService extends IService<SysConfigEntity> {

	/**
	 * 根据key，获取配置的value值
	 */
	String getValue(String key);

	/**
	 * 登录设置：openLoginVerify、openSmsVerify、openLoginLock、lockCount、lockTimeout
	 */
	Map<String, String> getLoginConfig();

	void saveLoginConfig(Map<String, Object> params);
}
