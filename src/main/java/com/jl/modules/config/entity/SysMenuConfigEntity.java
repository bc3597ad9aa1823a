/*
 * Maps one row of sys_menu_config. Rows form a tree through parentId, with 0 for top-level menus,
 * and orderNum orders siblings.
 */
package com.jl.modules.config.entity;

import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 配置中心菜单
 */
@Data
@TableName("sys_menu_config")
public class SysMenuConfigEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	@TableId
	private Long menuId;
	//父菜单ID，一级菜单为0
	private Long parentId;
	//菜单名称
	private String name;
	//菜单URL
	private String url;
	//类型     0：目录   1：菜单
	private Integer type;
	//排序
	private Integer orderNum;
	//子菜单
	@TableField(exist = false)
	private List<?> list;
}
