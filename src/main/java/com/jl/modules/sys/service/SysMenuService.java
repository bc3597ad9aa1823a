/*
 * Declares menu queries over SysMenuEntity: the children of a parent, optionally limited to given
 * menu ids, non-button menus, a user's menus, deletion by id, and localizing a menu list.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.modules.sys.entity.SysMenuEntity;

import java.util.List;

/**
 * 菜单管理
 * 
 */
public interface SysMenuService extends IService<SysMenuEntity> {
	
	List<SysMenuEntity> queryListParentId(Long parentId, List<Long> menuIdList);

	List<SysMenuEntity> queryListParentId(Long parentId);

	List<SysMenuEntity> queryNotButtonList();

	List<SysMenuEntity> getUserMenuList(Long userId);

	void delete(Long menuId);

	List<SysMenuEntity> getI18nList(List<SysMenuEntity> sysMenuEntityList);
}
