/*
 * Row of table fixed_assets mapped by MyBatis-Plus. Lombok @Data generates the accessors, equals
 * and hashCode.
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
 * 固定资产
 */
@TableName("fixed_assets")
@Data
@ApiModel(description = "固定资产表")
public class FixedAssetsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Marks id as the primary key column.
	 */
	@TableId
	private Long id;
	@ApiModelProperty(value = "资产名称")
	private String name;
	@ApiModelProperty(value = "资产编号")
	private String assetCode;
	@ApiModelProperty(value = "类型 1=设备 2=终端")
	private Integer type;
	/**
	 * Read together with type: a device id when type is 1, a terminal id when it is 2.
	 */
	@ApiModelProperty(value = "绑定的设备或终端id")
	private Long assetBindId;
	private Date createTime;
}
