package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceHjjcEntity;

import java.util.Map;

public interface QdDeviceHjjcService extends IService<QdDeviceHjjcEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceHjjc(String deviceNo, QdDeviceEntity device);

    /**
     * ip and data are both Strings; the boolean reports the outcome.
     */
    boolean nettySetHj(String deviceNo, String ip, String data);
}
