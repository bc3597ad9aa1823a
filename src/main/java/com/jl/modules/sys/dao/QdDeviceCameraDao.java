package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceCameraEntity;

/**
 * 设备的摄像头
 */
public interface QdDeviceCameraDao extends BaseMapper<QdDeviceCameraEntity> {

}
