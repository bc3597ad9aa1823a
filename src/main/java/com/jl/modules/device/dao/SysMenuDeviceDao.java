package com.jl.modules.device.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.device.entity.SysMenuDeviceEntity;

import java.util.List;

/**
 * 智能设备菜单
 */
public interface SysMenuDeviceDao extends BaseMapper<SysMenuDeviceEntity> {

	/**
	 * 根据父菜单，查询子菜单（按排序号）
	 */
	List<SysMenuDeviceEntity> queryListParentId(Long parentId);
}
