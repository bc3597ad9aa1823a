/*
 * Declares role management over SysRoleEntity: paged query, save, update, a separate user-menu
 * update taking a role, and batch deletion by role ids.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.SysRoleEntity;

import java.util.Map;

/**
 * 角色
 * 
 */
public interface SysRoleService extends IService<SysRoleEntity> {

	PageUtils queryPage(Map<String, Object> params);

	void save(SysRoleEntity role);

	void update(SysRoleEntity role);

    void updateUserMenu(SysRoleEntity role);

	void deleteBatch(Long[] roleIds);
}
