package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceFireEntity;

/**
 * 防火检测
 */
public interface QdDeviceFireDao extends BaseMapper<QdDeviceFireEntity> {

}
