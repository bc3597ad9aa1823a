/*
 * Maps one row of qd_device_out_set, an on/off setting for one output port of a device, identified
 * by pno.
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
 * 输出控制
 */
@TableName("qd_device_out_set")
@Data
@ApiModel(description = "输出控制表")
public class QdDeviceOutSetEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "端口号")
	private Integer pno;
	/**
	 * state is 1 for on and 2 for off, the same codes as status on the output port rows.
	 */
	@ApiModelProperty(value = "状态 1=开 2=关")
	private Integer state;
	private Date createTime;
}
