/*
 * Takes an online-rate sample from the device service on a schedule and keeps a rolling window of
 * the latest 24 samples in a static list for readers.
 */
package com.jl.modules.job.task;

import com.jl.common.utils.DateUtils;
import com.jl.modules.sys.service.QdDeviceService;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 定时记录设备在线率，保留最近 24 次
 */
@Component
public class DeviceRateTask {
    /**
     * 最近的在线率：time 时间(HH:mm)、rate 在线率(%)、online、total
     */
    public static List<Map<String, Object>> deviceRate = new LinkedList<>();

    @Autowired
    private QdDeviceService qdDeviceService;

    /**
     * The default delay is 3600000 ms (one hour), so 24 samples cover about a day.
     */
    @Scheduled(fixedDelayString = "${jldyx.deviceRateTaskInterval:3600000}")
    public void run() {
        Map<String, Object> rate = qdDeviceService.selectOnlineRate();
        // Adds the sample's HH:mm time to the map the service returned.
        rate.put("time", DateUtils.format(new Date(), "HH:mm"));
        // Copies the list, appends to the copy, trims it, and then replaces the reference. A
        // reader already iterating the old list is not disturbed.
        List<Map<String, Object>> list = new LinkedList<>(deviceRate);
        list.add(rate);
        // With 24 samples stored, adding the 25th drops the oldest one at index 0.
        while (list.size() > 24) {
            list.remove(0);
        }
        deviceRate = list;
    }
}
