/*
 * Keeps the role-to-menu link rows: it replaces a role's whole menu set, reads a role's menu ids
 * and deletes the links of given roles through the mapper.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.modules.sys.dao.SysRoleMenuDao;
import com.jl.modules.sys.entity.SysRoleMenuEntity;
import com.jl.modules.sys.service.SysRoleMenuService;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 角色与菜单对应关系
 */
@Service("sysRoleMenuService")
public class SysRoleMenuServiceImpl extends ServiceImpl<SysRoleMenuDao, SysRoleMenuEntity> implements SysRoleMenuService {

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void saveOrUpdate(Long roleId, List<Long> menuIdList) {
		//先删除角色与菜单关系
		deleteBatch(new Long[]{roleId});
		// This runs after deleteBatch has removed the role's old links, inside the same
		// transaction, so a failed insert rolls back to the old set. An empty list leaves the role
		// with no menus, and each entry, duplicates included, becomes one row.
		for (Long menuId : menuIdList) {
			SysRoleMenuEntity entity = new SysRoleMenuEntity();
			entity.setRoleId(roleId);
			entity.setMenuId(menuId);
			this.insert(entity);
		}
	}

	@Override
	public List<Long> queryMenuIdList(Long roleId) {
		return baseMapper.queryMenuIdList(roleId);
	}

	@Override
	public int deleteBatch(Long[] roleIds) {
		return baseMapper.deleteBatch(roleIds);
	}
}
