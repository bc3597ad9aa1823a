package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdRegionEntity;

import org.apache.ibatis.annotations.Param;

/**
 * 分组
 */
public interface QdRegionDao extends BaseMapper<QdRegionEntity> {

	/**
	 * 上级分组下的下一个编号（上级为 null 时为一级分组）；还没有下级时返回 null
	 */
	String getInsertCode(@Param("parentRegionCode") String parentRegionCode);
}
