/*
 * Maps the sys_dict table; only the id key is declared here.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 数据字典
 */
@TableName("sys_dict")
@Data
public class SysDictEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
}
