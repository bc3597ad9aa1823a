/*
 * Reads, summarises and maintains alarm records. It covers paging, per-type statistics, pie data
 * per device, and the daily, monthly and per-device top-five rankings used for overview screens.
 * It also trims the alarm table to the newest entries and, on reconnection, marks a device online
 * and closes its link-down alarms and work orders.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;

import java.util.List;
import java.util.Map;

/**
 * 告警信息
 */
public interface QdAlertService extends IService<QdAlertEntity> {

    PageUtils queryPage(Map<String, Object> params);

    /**
     * 按告警种类统计：alert_type、warnno、name、count
     */
    List<Map<String, Object>> alertStatistics(Map<String, Object> params);

    List<Map<String, Object>> selectDropList();

    /**
     * Returns the alarm counts for one device, grouped for a pie chart.
     */
    List<Map<String, Object>> getAlertPieByDeviceId(Long deviceId);

    /**
     * 告警表只保留最新的告警
     */
    void deleteAlert();

    /**
     * 设备重新上线：设备置为在线，其链路中断告警恢复、工单结束
     */
    void deviceReconnection(QdDeviceEntity device);

    /**
     * 当日的告警
     */
    List<QdAlertEntity> selectTuDay();

    /**
     * 当日告警最多的 5 种（name、count）
     */
    List<Map<String, Object>> selectTopDay();

    /**
     * 当月告警最多的 5 种（name、count）
     */
    List<Map<String, Object>> selectTopMoon();

    /**
     * 告警最多的 5 台设备（name 为序列号、count）
     */
    List<Map<String, Object>> selectTopDevice();

    /**
     * 有未处理告警的设备数
     */
    Integer selectCountByDevice();

    /**
     * daysAgo 天前那一天的告警数（date、count）
     */
    Map<String, Object> selectByDate(int daysAgo);
}
