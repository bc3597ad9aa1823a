/*
 * Gathers dashboard data for the workbench: three counts, a device pie chart, an alert chart and
 * the five newest alerts with status "1". Alert rows pass through GetAlarmI18nData before they are
 * returned.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.modules.sys.dao.QdDeviceDao;
import com.jl.modules.sys.dao.WorkbenchDao;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.service.WorkbenchService;
import com.jl.modules.utils.GetAlarmI18nData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("workbenchService")
public class WorkbenchServiceImpl implements WorkbenchService {

    @Resource
    private QdDeviceDao qdDeviceDao;
    @Resource
    private WorkbenchDao workbenchDao;
    @Autowired
    private QdAlertServiceImpl qdAlertService;
    @Autowired
    private QdWorkOrderServiceImpl qdWorkOrderService;
    @Autowired
    private GetAlarmI18nData getAlarmI18nData;

    @Override
    public Map<String, Integer> getSummary() {
        //今日告警
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        String date = simpleDateFormat.format(now) + " 00:00:00";
        int todayAlertCount = qdAlertService.selectCount(new EntityWrapper<QdAlertEntity>().gt("create_time", date));
        //未处理
        int alertCount = qdAlertService.selectCount(new EntityWrapper<QdAlertEntity>().eq("status", "1"));
        //处理中
        int workCount = qdWorkOrderService.selectCount(new EntityWrapper().eq("status", "1"));
        Map<String, Integer> map = new HashMap<>();
        map.put("todayAlertCount", todayAlertCount);
        map.put("alertCount", alertCount);
        map.put("workCount", workCount);
        return map;
    }

    @Override
    public List<Map<String, Object>> getPieChart() {
        // The empty map passes no parameters to the device statistics query.
        return qdDeviceDao.deviceStatistics(new HashMap<>());
    }

    @Override
    public List<Map<String, Object>> getAlertChart() {
        List<Map<String, Object>> list = workbenchDao.getAlertChart();
        return getAlarmI18nData.formMap(list);
    }

    @Override
    public List<QdAlertEntity> getAlertByLastFive() {
        // Sorts newest first and appends "limit 5" as raw SQL, so at most five rows come back and
        // fewer when fewer match.
        List<QdAlertEntity> alert = qdAlertService.selectList(new EntityWrapper<QdAlertEntity>().eq("status", "1").orderBy("create_time", false).last("limit 5"));
        return getAlarmI18nData.formAlert(alert);
    }
}
