package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceOutEntity;

/**
 * 设备输出口
 */
public interface QdDeviceOutDao extends BaseMapper<QdDeviceOutEntity> {

}
