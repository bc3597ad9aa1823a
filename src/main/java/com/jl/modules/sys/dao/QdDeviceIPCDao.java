package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceIPCEntity;

/**
 * 设备搜索到的IPC
 */
public interface QdDeviceIPCDao extends BaseMapper<QdDeviceIPCEntity> {

}
