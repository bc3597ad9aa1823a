/*
 * Maps one row of sys_menu_device, a node in the device menu tree. Lombok's @Data generates the
 * accessors, and the list field holds child nodes that are built in memory rather than stored.
 */
package com.jl.modules.device.entity;

import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 智能设备菜单；perms 为开局配置 function 中控制显示的功能名
 */
@Data
@TableName("sys_menu_device")
public class SysMenuDeviceEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key that MyBatis-Plus uses for lookups and updates by id.
	 */
	@TableId
	private Long menuId;
	//父菜单ID，一级菜单为0
	private Long parentId;
	//菜单名称
	private String name;
	//菜单URL
	private String url;
	//功能名
	private String perms;
	//类型     0：目录   1：菜单
	private Integer type;
	//排序
	private Integer orderNum;
	//子菜单
	@TableField(exist = false)
	private List<?> list;
}
