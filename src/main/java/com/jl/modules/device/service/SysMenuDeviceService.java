/*
 * Contract for device menus on top of the MyBatis-Plus IService. It covers child-menu lookups by
 * parent id, with or without a device's function settings as JSON, plus name translation and
 * per-device settings and menus.
 */
package com.jl.modules.device.service;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.service.IService;
import com.jl.modules.device.entity.SysMenuDeviceEntity;

import java.util.List;

/**
 * 智能设备菜单：按设备开局配置显示
 */
public interface SysMenuDeviceService extends IService<SysMenuDeviceEntity> {

    List<SysMenuDeviceEntity> queryListParentId(Long parentId, JSONObject functionList);

    List<SysMenuDeviceEntity> queryListParentId(Long parentId);

    String getI18nName(String name);

    JSONObject getSettingByDeviceId(Long deviceId);

    List<SysMenuDeviceEntity> getMenuByDeviceId(Long deviceId);
}
