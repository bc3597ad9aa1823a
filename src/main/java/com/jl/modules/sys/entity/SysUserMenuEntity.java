/*
 * Links one user directly to one menu, stored in sys_user_menu. It is the per-user counterpart of
 * the role–menu link.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户与菜单对应关系
 */
@Data
@TableName("sys_user_menu")
public class SysUserMenuEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	@TableId
	private Long id;
	//用户ID
	private Long userId;
	//菜单ID
	private Long menuId;
	//菜单类型 1：系统菜单 2：配置中心菜单
	private Integer menuType;
}
