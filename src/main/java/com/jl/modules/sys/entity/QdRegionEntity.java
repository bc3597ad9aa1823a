/*
 * Holds one group in the region hierarchy, stored in qd_region. Each row points to its parent
 * through parentRegionId. The level and children fields are not columns (exist = false), so they
 * are only set in memory, for example when building a tree.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 分组（区域）；编号按层级为 1、1-2、1-2-3
 */
@TableName("qd_region")
@Data
@ApiModel(description = "分组表")
public class QdRegionEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long regionId;
	@ApiModelProperty(value = "上级分组id")
	private Long parentRegionId;
	@ApiModelProperty(value = "分组编号")
	private String regionCode;
	@ApiModelProperty(value = "分组名称")
	private String regionName;
	@ApiModelProperty(value = "负责人")
	private String leaderName;
	@ApiModelProperty(value = "负责人电话")
	private String leaderPhone;
	private String province;
	private String city;
	private String town;
	private String address;
	@ApiModelProperty(value = "状态 1=启用 2=停用")
	private Integer status;
	@ApiModelProperty(value = "排序")
	private Integer sortNumber;
	private Date createTime;
	private Date updateTime;
	@ApiModelProperty(value = "层级")
	@TableField(exist = false)
	private Integer level;
	@ApiModelProperty(value = "下级分组")
	@TableField(exist = false)
	private List<QdRegionEntity> children;
}
