/*
 * Holds one uploaded attachment record, stored in sys_file. It keeps the file's name, description,
 * storage URL and creation time.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 系统附件
 */
@TableName("sys_file")
@Data
@ApiModel(description = "系统附件表")
public class SysFileEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	@ApiModelProperty(value = "附件名称")
	private String name;
	@ApiModelProperty(value = "附件描述")
	@TableField("`describe`")
	private String describe;
	@ApiModelProperty(value = "附件地址")
	private String url;
	@ApiModelProperty(value = "创建时间")
	private Date createTime;
}
