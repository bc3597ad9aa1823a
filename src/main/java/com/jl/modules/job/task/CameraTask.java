/*
 * Periodically pings every camera and publishes a fresh total, online, offline and rate summary in
 * a static JSON object, which other code reads through getJsonObject.
 */
package com.jl.modules.job.task;

import com.alibaba.fastjson.JSONObject;
import com.jl.modules.sys.entity.QdDeviceCameraEntity;
import com.jl.modules.sys.service.QdDeviceCameraService;
import com.jl.modules.utils.Ping;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 定时检测摄像机是否在线，统计在线率
 */
@Component
public class CameraTask {
    /**
     * Starts empty, so readers see no keys until the first run has finished.
     */
    private static JSONObject jsonObject = new JSONObject();

    @Autowired
    private QdDeviceCameraService qdDeviceCameraService;

    /**
     * 最近一次的统计：total 总数、online 在线数、offline 离线数、onlineRate 在线率(%)
     */
    public static JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Fixed delay: the next run starts 300000 ms (5 minutes) after the previous one ends, unless
     * the property overrides it.
     */
    @Scheduled(fixedDelayString = "${jldyx.cameraTaskInterval:300000}")
    public void run() {
        List<QdDeviceCameraEntity> cameras = qdDeviceCameraService.selectList(null);
        // Cameras are pinged one after another on the scheduler thread.
        long online = cameras.stream().filter(e -> Ping.ping(e.getIp(), 1, 500)).count();
        JSONObject json = new JSONObject();
        json.put("total", cameras.size());
        json.put("online", online);
        json.put("offline", cameras.size() - online);
        // The rate is a two-decimal string. For example, 6 of 8 online gives 600.0 / 8 = "75.00".
        // An empty camera list gives "0.00" instead of dividing by zero.
        json.put("onlineRate", cameras.isEmpty() ? "0.00" : String.format("%.2f", online * 100.0 / cameras.size()));
        // The summary is built in a new object and swapped in whole, so a reader never sees a
        // half-filled one.
        jsonObject = json;
    }
}
