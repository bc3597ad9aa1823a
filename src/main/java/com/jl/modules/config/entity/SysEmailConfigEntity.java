/*
 * Maps one row of sys_email_config: SMTP host and port, sender login and display name, an SSL flag
 * and an enabled flag. Lombok @Data supplies the accessors.
 */
package com.jl.modules.config.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 邮件配置：SMTP 服务器与发件账号
 */
@Data
@TableName("sys_email_config")
@ApiModel(description = "邮件配置表")
public class SysEmailConfigEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	@ApiModelProperty(value = "SMTP服务器")
	private String host;
	@ApiModelProperty(value = "端口")
	private Integer port;
	@ApiModelProperty(value = "发件邮箱（登录账号）")
	private String username;
	@ApiModelProperty(value = "密码或授权码")
	private String password;
	@ApiModelProperty(value = "发件人名称")
	private String fromName;
	/**
	 * 1 means SSL and 0 means a plain connection, as the field's annotation states.
	 */
	@ApiModelProperty(value = "1=SSL 0=不加密")
	private Integer useSsl;
	@ApiModelProperty(value = "1=启用 0=停用")
	private Integer status;
}
