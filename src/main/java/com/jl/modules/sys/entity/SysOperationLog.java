/*
 * Holds one record of an operation performed on a device, stored in sys_operation_log. It records
 * the device, the module and its number, the operation mode, and who acted and when.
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
 * 设备操作日志
 */
@TableName("sys_operation_log")
@Data
@ApiModel(description = "设备操作日志表")
public class SysOperationLog implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	@ApiModelProperty(value = "设备id")
	private Long deviceId;
	@ApiModelProperty(value = "设备序列号")
	private String serialNumber;
	@ApiModelProperty(value = "操作模块")
	private String operationModule;
	@ApiModelProperty(value = "模块编号（端口号等）")
	private String moduleNo;
	@ApiModelProperty(value = "操作方式")
	private String operationMode;
	@ApiModelProperty(value = "操作人id")
	private Long operatorId;
	@ApiModelProperty(value = "操作人")
	private String operatorName;
	@ApiModelProperty(value = "操作时间")
	private Date operationTime;
	@ApiModelProperty(value = "操作时间（文本）")
	@TableField(exist = false)
	private String operationTimeStr;
}
