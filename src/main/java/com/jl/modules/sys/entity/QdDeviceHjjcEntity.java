/*
 * Maps one row of qd_device_hjjc, one environment reading of a device. typeId, in the range 1 to
 * 7, selects the kind of reading.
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
 * 环境监测
 */
@TableName("qd_device_hjjc")
@Data
@ApiModel(description = "环境监测表")
public class QdDeviceHjjcEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "类型 1-7")
	private Integer typeId;
	/**
	 * value and alertValue are strings. state, the alarm flag (1 alarm, 0 normal), is stored
	 * beside them and is not derived from them in this class.
	 */
	@ApiModelProperty(value = "当前值")
	private String value;
	@ApiModelProperty(value = "状态 1=告警 0=正常")
	private Integer state;
	@ApiModelProperty(value = "告警值")
	private String alertValue;
	private Date updateTime;
	private Date createTime;
}
