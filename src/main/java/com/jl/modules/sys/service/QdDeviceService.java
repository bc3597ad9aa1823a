/*
 * Manages devices, their cached state and their commands. Lookups by serial number go to Redis
 * first and fall back to the database. The online and offline calls keep the database and the
 * cache in step. The netty methods send commands to a device and return a boolean, while the
 * methods taking a data string parse what the device reports.
 */
package com.jl.modules.sys.service;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.entity.QdDeviceEntity;

import io.netty.channel.ChannelHandlerContext;

import java.util.List;
import java.util.Map;

/**
 * 设备信息
 */
public interface QdDeviceService extends IService<QdDeviceEntity> {

    PageUtils queryPage(Map<String, Object> params);

    /**
     * 按序列号取设备：先取 Redis 中的设备缓存，再查数据库；序列号为空或不存在时返回 null
     */
    QdDeviceEntity getDeviceBySN(String sn);

    /**
     * 设备开局配置：先取 Redis，再取设备的 open_config；没有时返回 null
     */
    JSONObject getOpenConfigBySN(String sn);

    /**
     * This is the id-based form of getOpenConfigBySN.
     */
    JSONObject getOpenConfigByID(Long deviceId);

    List<Map<String, Object>> deviceStatistics(Map<String, Object> params);

    Map<String, Object> selectOnlineRate();

    List<Map<String, Object>> selectListMap();

    /**
     * 设备上线：状态 1，写数据库与设备缓存
     */
    void deviceOnline(String sn);

    /**
     * 设备离线：状态 2，写数据库与设备缓存
     */
    void deviceOffline(String sn);

    /**
     * The type argument selects which shield setting to change on the device.
     */
    boolean updateShield(QdDeviceEntity device, Integer type);

    boolean nettySetGprsAddress(String sn, String address);

    boolean nettySetGprs(String sn, Integer type);

    boolean nettySetGps(String sn, Integer type);

    boolean nettySetAlarmLamp(String sn, Integer type);

    /**
     * Unlike the other command methods, this returns an R response object rather than a boolean.
     */
    R restartDevice(Long deviceId, Integer type);

    boolean restartDeviceApp(String sn, Integer type);

    boolean nettyExportFile(String sn);

    boolean nettyLeadFile(String sn, String url);

    /**
     * The min and max bounds are doubles, while type and no pick the sensor.
     */
    boolean nettySendDeviceTemp(String sn, Double min, Double max, Integer type, Integer no);

    /**
     * This receives the sender's IP along with the serial number, so the stored device info can
     * include its address.
     */
    void deviceInfo(String data, String sn, String ip);

    /**
     * This receives the channel context instead of a device, so it can reply on the same
     * connection.
     */
    void deviceVersions(ChannelHandlerContext ctx, String data);

    void deviceLATInfo(String data, QdDeviceEntity device);

    void deviceTemp(String data, QdDeviceEntity device);

    /**
     * Like deviceVersions, this takes the channel context so replies go back to the sending
     * device.
     */
    void upgrade(ChannelHandlerContext ctx, String data, QdDeviceEntity device);
}
