/*
 * Holds one system log entry, stored in sys_log. It records who did what, from which IP, and when.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 系统日志
 */
@Data
@TableName("sys_log")
public class SysLogEntity implements Serializable {
	/**
	 * The date field here is named createDate, not createTime as in most other entities.
	 */
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	//用户名
	private String username;
	//用户操作
	private String operation;
	//IP地址
	private String ip;
	//创建时间
	private Date createDate;
}
