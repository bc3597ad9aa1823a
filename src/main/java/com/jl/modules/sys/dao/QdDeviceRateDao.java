package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceRateEntity;

/**
 * 串口设置
 */
public interface QdDeviceRateDao extends BaseMapper<QdDeviceRateEntity> {

}
