package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceOutSetEntity;

import java.util.List;

/**
 * 输出控制
 */
public interface QdDeviceOutSetDao extends BaseMapper<QdDeviceOutSetEntity> {

	/**
	 * 批量新增，写回各行的 id
	 */
	int insertList(List<QdDeviceOutSetEntity> list);
}
