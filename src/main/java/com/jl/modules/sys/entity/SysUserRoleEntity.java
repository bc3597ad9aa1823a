/*
 * Links one user to one role, stored in sys_user_role. There is one row per pair.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户与角色对应关系
 */
@TableName("sys_user_role")
@Data
public class SysUserRoleEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long userId;
	private Long roleId;
}
