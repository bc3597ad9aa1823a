package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceAlertOutEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;

import java.util.List;
import java.util.Map;

public interface QdDeviceAlertOutService extends IService<QdDeviceAlertOutEntity> {

    PageUtils queryPage(Map<String, Object> params);

    void deviceWarnOut(String deviceNo, QdDeviceEntity device);

    /**
     * type and value are primitive ints and cannot be null; warnno is passed as a String.
     */
    boolean nettyUpdateAlertOutSwitch(String deviceNo, int type, String warnno, int value);

    boolean initAlertOutNameByConfig(List<Long> deviceIds, String openConfig);

    /**
     * status is a primitive and must be given; the types allow id and type to be null.
     */
    boolean setNotifySwitchByAlert(Long id, Integer type, boolean status);
}
