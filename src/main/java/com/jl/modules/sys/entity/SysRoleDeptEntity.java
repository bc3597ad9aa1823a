/*
 * Links one role to one department, stored in sys_role_dept. There is one row per pair.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 角色与部门对应关系
 */
@TableName("sys_role_dept")
@Data
public class SysRoleDeptEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long roleId;
	private Long deptId;
}
