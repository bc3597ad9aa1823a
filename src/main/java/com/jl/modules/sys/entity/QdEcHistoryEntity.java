/*
 * Holds one historical voltage and current sample, stored in qd_ec_history. The type code says
 * whether the sample came from an AC input, an output or a recloser.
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
 * 电压电流历史
 */
@TableName("qd_ec_history")
@Data
@ApiModel(description = "电压电流历史表")
public class QdEcHistoryEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "类型 1=交流输入 2=输出 3=重合闸")
	private Integer type;
	@ApiModelProperty(value = "端口号")
	private Integer pno;
	@ApiModelProperty(value = "电压")
	private String cella;
	@ApiModelProperty(value = "电流")
	private String elec;
	private Date createTime;
}
