package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceSoakEntity;

/**
 * 水浸
 */
public interface QdDeviceSoakDao extends BaseMapper<QdDeviceSoakEntity> {

}
