/*
 * Links one role to one menu, stored in sys_role_menu. menuType separates system menus from
 * configuration-center menus.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 角色与菜单对应关系
 */
@Data
@TableName("sys_role_menu")
public class SysRoleMenuEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The surrogate id lets a role–menu pair be stored more than once.
	 */
	@TableId
	private Long id;
	//角色ID
	private Long roleId;
	//菜单ID
	private Long menuId;
	//菜单类型 1：系统菜单 2：配置中心菜单
	private Integer menuType;
}
