/*
 * Maps one row of sys_map_config: the map provider type, display name, key, centre point and zoom
 * level, plus a status flag.
 */
package com.jl.modules.config.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 地图配置
 */
@Data
@TableName("sys_map_config")
@ApiModel(description = "地图配置表")
public class SysMapConfigEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	@ApiModelProperty(value = "1=百度地图 2=谷歌地图")
	private Integer type;
	@ApiModelProperty(value = "地图名称")
	private String name;
	@ApiModelProperty(value = "地图密钥")
	private String mapKey;
	/**
	 * Longitude and latitude are kept as strings, not numbers.
	 */
	@ApiModelProperty(value = "中心点经度")
	private String lng;
	@ApiModelProperty(value = "中心点纬度")
	private String lat;
	@ApiModelProperty(value = "缩放级别")
	private Integer zoom;
	@ApiModelProperty(value = "1=使用中 0=未使用")
	private Integer status;
}
