/*
 * Holds one pump or fan on a device, stored in qd_device_water_pump. The type code tells the two
 * kinds apart, and status and mode follow the codes given in the labels.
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
 * 水泵与风机
 */
@TableName("qd_device_water_pump")
@Data
@ApiModel(description = "水泵与风机表")
public class QdDeviceWaterPumpEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "编号")
	private Integer number;
	@ApiModelProperty(value = "类型 0=水泵 1=风机")
	private Integer type;
	@ApiModelProperty(value = "状态 1=运行 2=停止 0=故障")
	private Integer status;
	@ApiModelProperty(value = "模式 1=手动 2=自动")
	private Integer mode;
	@ApiModelProperty(value = "累计运行时间（秒）")
	private Long runTime;
	@ApiModelProperty(value = "本次开始运行的时间")
	private Date startTime;
	private Date updateTime;
	private Date createTime;
}
