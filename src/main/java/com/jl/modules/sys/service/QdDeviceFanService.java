package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceFanEntity;

import java.util.Map;

public interface QdDeviceFanService extends IService<QdDeviceFanEntity> {

    PageUtils queryPage(Map<String, Object> params);

    /**
     * status (speed 0-3, 3 = off) is a String here, while setno is a primitive int.
     */
    boolean nettyUpdateFanSwitch(String deviceNo,String status,int setno);
}
