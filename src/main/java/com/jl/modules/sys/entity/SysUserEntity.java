package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 系统用户
 */
@Data
@TableName("sys_user")
public class SysUserEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	//用户ID
	@TableId
	private Long userId;
	//用户名
	private String username;
	//密码
	private String password;
	//盐
	private String salt;
	//邮箱
	private String email;
	//手机号
	private String mobile;
	//状态  0：禁用   1：正常
	private Integer status;
	//平台 1：中文平台
	private Integer isChina;
	//创建时间
	private Date createTime;
}
