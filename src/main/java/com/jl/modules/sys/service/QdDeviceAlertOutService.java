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
     * status and out1_s are primitive ints and cannot be null; out1 is passed as a String.
     */
    boolean nettyUpdateAlertOutSwitch(String deviceNo, int status, String out1, int out1_s);

    boolean initAlertOutNameByConfig(List<Long> configIdList, String alertOutName);

    /**
     * isAll is a primitive and must be given; the types allow id and notifySwitch to be null.
     */
    boolean setNotifySwitchByAlert(Long id, Integer notifySwitch, boolean isAll);
}
