/*
 * Holds the state of one water-leak sensor on a device, stored in qd_device_soak. Its layout is
 * the same as the smoke and lightning rows: device keys, detector number, name and alarm state.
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
 * 水浸
 */
@TableName("qd_device_soak")
@Data
@ApiModel(description = "水浸表")
public class QdDeviceSoakEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "编号")
	private Integer number;
	@ApiModelProperty(value = "名称")
	private String name;
	@ApiModelProperty(value = "状态 1=告警 0=正常")
	private Integer state;
	private Date createTime;
}
