/*
 * Holds one menu, directory or button, stored in sys_menu. Entries form a tree through parentId.
 * parentName and list are not columns and are filled only in memory.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 菜单管理
 */
@Data
@TableName("sys_menu")
public class SysMenuEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	//菜单ID
	@TableId
	private Long menuId;
	//父菜单ID，一级菜单为0
	private Long parentId;
	//父菜单名称
	@TableField(exist = false)
	private String parentName;
	//菜单名称
	private String name;
	//菜单URL
	private String url;
	//授权(多个用逗号分隔，如：user:list,user:create)
	private String perms;
	//类型     0：目录   1：菜单   2：按钮
	private Integer type;
	//菜单图标
	private String icon;
	//排序
	private Integer orderNum;
	/**
	 * The list is not persisted and has a wildcard type, so its contents are set by whoever builds
	 * the menu tree.
	 */
	@TableField(exist = false)
	private List<?> list;
}
