/*
 * Holds one department, stored in sys_dept. Departments form a tree through parentId.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 部门
 */
@TableName("sys_dept")
@Data
public class SysDeptEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long deptId;
	/**
	 * The parent department id links a department into the tree.
	 */
	private Long parentId;
}
