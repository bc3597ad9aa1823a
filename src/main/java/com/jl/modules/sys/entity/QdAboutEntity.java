/*
 * Maps one row of the qd_about table, holding site branding, contact details, a site-open flag and
 * the back-office language; Lombok @Data generates accessors, equals, hashCode and toString, and
 * the Swagger annotations describe each field in the API documentation.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 关于我们信息
 *
 */
@TableName("qd_about")
@Data
@ApiModel(description = "关于我们信息表")
public class QdAboutEntity implements Serializable {
	/**
	 * Java serialization checks this version when reading a stored object back, so changing it
	 * makes older serialized copies unreadable; openWeb and webLang are Strings, so code must
	 * compare text such as "1", not integers.
	 */
	private static final long serialVersionUID = 1L;
	// 关于我们 id
	@TableId
	@ApiModelProperty(value = "关于我们 id", required = true)
	private Long id;
	// 大屏标题
	@ApiModelProperty(value = "大屏标题", required = true)
	private String appName;
	// logo图
	@ApiModelProperty(value = "logo图", required = true)
	private String logo;
	// 平台名称
	@ApiModelProperty(value = "平台名称", required = true)
	private String shortName;
	// 企业
	@ApiModelProperty(value = "企业全称", required = true)
	private String enterpriseName;
	// 1 开启 0 关闭
	@ApiModelProperty(value = "开启关闭站点 1=开启 0=关闭", required = true)
	private String openWeb;
	// 电话
	@ApiModelProperty(value = "电话", required = true)
	private String phone;
	// 登陆背景图
	@ApiModelProperty(value = "登陆页面背景图", required = true)
	private String loginPageUrl;
	// 后台切换语言
	@ApiModelProperty(value = "0=简体中文CN、1=英文US、2=西班牙语ES、3=俄罗斯语RU", required = true)
	private String webLang;
	// 创建时间
	@ApiModelProperty(value = "创建时间", required = true)
	private Date createTime;

}
