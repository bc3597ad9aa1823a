package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceIpEntity;

/**
 * 设备IP地址
 */
public interface QdDeviceIpDao extends BaseMapper<QdDeviceIpEntity> {

}
