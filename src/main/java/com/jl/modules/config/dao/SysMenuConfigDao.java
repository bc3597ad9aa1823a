package com.jl.modules.config.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.config.entity.SysMenuConfigEntity;

import java.util.List;

/**
 * 配置中心菜单
 */
public interface SysMenuConfigDao extends BaseMapper<SysMenuConfigEntity> {

	/**
	 * 根据父菜单，查询子菜单（按排序号）
	 */
	List<SysMenuConfigEntity> queryListParentId(Long parentId);
}
