/*
 * Holds one key/value configuration entry, stored in sys_config.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 系统配置信息
 */
@Data
@TableName("sys_config")
public class SysConfigEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	/**
	 * The key names the setting, and paramValue holds its value as text.
	 */
	private String paramKey;
	private String paramValue;
	private String remark;
}
