/*
 * Reads single sys_config values by param_key and reads or writes the login settings as one map.
 * LOGIN_KEYS maps each setting name that callers use to its param_key, so getLoginConfig and
 * saveLoginConfig walk the same five entries.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.modules.sys.dao.SysConfigDao;
import com.jl.modules.sys.entity.SysConfigEntity;
import com.jl.modules.sys.service.SysConfigService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("sysConfigService")
public class SysConfigServiceImpl extends ServiceImpl<SysConfigDao, SysConfigEntity> implements SysConfigService {
	/**
	 * 登录设置的名称与 sys_config 的 param_key：登录页（LOGIN_PHONE、LOGIN_VERIFY_OPEN）与登录校验读同一行
	 */
	private static final Map<String, String> LOGIN_KEYS = new LinkedHashMap<>();
	static {
		// The LinkedHashMap keeps this order for both walks; a setting added here is picked up by
		// both methods.
		LOGIN_KEYS.put("openLoginVerify", "LOGIN_VERIFY_OPEN");
		LOGIN_KEYS.put("openSmsVerify", "LOGIN_PHONE");
		LOGIN_KEYS.put("openLoginLock", "LOGIN_LOCK_OPEN");
		LOGIN_KEYS.put("lockCount", "LOGIN_LOCK_COUNT");
		LOGIN_KEYS.put("lockTimeout", "LOGIN_LOCK_TIMEOUT");
	}

	@Override
	public String getValue(String key) {
		return baseMapper.queryByKey(key);
	}

	@Override
	public Map<String, String> getLoginConfig() {
		Map<String, String> config = new HashMap<>();
		// One query per key; a key with no row yields a null value, not a missing entry. The
		// result is a HashMap, so it does not keep the LOGIN_KEYS order.
		LOGIN_KEYS.forEach((name, key) -> config.put(name, getValue(key)));
		return config;
	}

	@Override
	public void saveLoginConfig(Map<String, Object> params) {
		LOGIN_KEYS.forEach((name, key) -> {
			// Only settings that are present with a non-null value are written, so a partial form
			// leaves the others as stored; values are stored as text, e.g. Integer 5 becomes "5".
			if (params.get(name) != null) {
				SysConfigEntity entity = new SysConfigEntity();
				entity.setParamValue(params.get(name).toString());
				// The update matches on param_key; if no row has that key, nothing is written and
				// update returns false.
				this.update(entity, new EntityWrapper<SysConfigEntity>().eq("param_key", key));
			}
		});
	}
}
