package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceUpsEntity;

/**
 * UPS
 */
public interface QdDeviceUpsDao extends BaseMapper<QdDeviceUpsEntity> {

}
