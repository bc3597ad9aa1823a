/*
 * Holds one terminal found by a network search, stored in qd_terminal_all. Its fields match the
 * identity fields of the bound terminal row, but there is no region or device binding here.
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
 * 搜索到的终端
 */
@TableName("qd_terminal_all")
@Data
@ApiModel(description = "搜索到的终端表")
public class QdTerminalAllEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	/**
	 * The IP and MAC addresses are plain strings, with no format enforced here.
	 */
	private String ipAddress;
	private String macAddress;
	private String terminalType;
	private String model;
	private String name;
	@ApiModelProperty(value = "品牌 1=海康 2=大华 3=宇视")
	private Integer type;
	private Date createTime;
}
