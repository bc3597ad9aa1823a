/*
 * Alert service. List, statistics and drop-down reads go through the DAO's custom queries and are
 * localized by GetAlarmI18nData before they are returned. Dashboard figures (today's alerts, top
 * five by alarm for the day or month, top five devices, per-day counts) come from wrapper queries.
 * deviceReconnection marks a device online and closes its open fiber-link alerts along with their
 * work orders. deleteAlert trims the table to MAX_ALERT_COUNT, and the alert-out service calls it
 * right after each insert.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.DateUtils;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.sys.dao.QdAlertDao;
import com.jl.modules.sys.dao.QdDeviceAlertInDao;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.entity.QdDeviceAlertInEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.service.QdAlertService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.QdWorkOrderService;
import com.jl.modules.utils.AlarmType;
import com.jl.modules.utils.GetAlarmI18nData;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdAlertService")
public class QdAlertServiceImpl extends ServiceImpl<QdAlertDao, QdAlertEntity> implements QdAlertService {
    /** 告警表保留的最多条数 */
    private static final int MAX_ALERT_COUNT = 100000;

    @Autowired
    private GetAlarmI18nData getAlarmI18nData;
    @Autowired
    private QdDeviceAlertInDao qdDeviceAlertInDao;
    @Autowired
    private QdDeviceService qdDeviceService;
    @Autowired
    private QdWorkOrderService qdWorkOrderService;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // One Query object feeds both the page query and the count query, so the total reflects
        // the same filters as the rows.
        Query<QdAlertEntity> query = new Query<>(params);
        List<QdAlertEntity> list = getAlarmI18nData.formAlert(baseMapper.queryPageAllAlert(query));
        return new PageUtils(list, baseMapper.allAlertCount(query), query.getLimit(), query.getCurrPage());
    }

    @Override
    public List<Map<String, Object>> alertStatistics(Map<String, Object> params) {
        // A null params becomes an empty map so the DAO query runs unfiltered; top() calls this
        // method with only startTime set.
        return getAlarmI18nData.formMap(baseMapper.alertStatistics(params == null ? new HashMap<>() : params));
    }

    @Override
    public List<Map<String, Object>> selectDropList() {
        return getAlarmI18nData.formMap(baseMapper.selectDropList());
    }

    @Override
    public List<Map<String, Object>> getAlertPieByDeviceId(Long deviceId) {
        return getAlarmI18nData.formMap(baseMapper.getAlertPieByDeviceId(deviceId));
    }

    @Override
    public void deleteAlert() {
        baseMapper.deleteLimit(MAX_ALERT_COUNT);
    }

    @Override
    public void deviceReconnection(QdDeviceEntity device) {
        // The device service marks the device online by serial number, and status 1 is also set on
        // the passed entity so the caller's copy agrees.
        qdDeviceService.deviceOnline(device.getSerialNumber());
        device.setStatus(1);
        // Ids of this device's input-alarm definitions whose warnno is the fiber-link alarm; open
        // type-1 alerts refer to these ids through alert_id.
        List<Object> linkIds = qdDeviceAlertInDao.selectList(new EntityWrapper<QdDeviceAlertInEntity>().eq("device_id", device.getDeviceId())
                .eq("warnno", AlarmType.FIBER_LINK.getWarnno())).stream().map(QdDeviceAlertInEntity::getId).collect(Collectors.toList());
        // With no fiber-link definition there is nothing to close, and the return also avoids an
        // IN clause on an empty list.
        if (linkIds.isEmpty()) {
            return;
        }
        // Only open (status 1) alerts of type 1 are closed: each gets status 2 and a dispose time,
        // and its work order is deleted by alert id.
        for (QdAlertEntity alert : this.selectList(new EntityWrapper<QdAlertEntity>().eq("alert_type", 1).eq("status", 1).in("alert_id", linkIds))) {
            alert.setStatus(2);
            alert.setDisposeTime(new Date());
            this.updateById(alert);
            qdWorkOrderService.deleteOrder(alert.getId());
        }
    }

    @Override
    public List<QdAlertEntity> selectTuDay() {
        // Covers alerts whose create_time is at or after midnight today.
        return this.selectList(new EntityWrapper<QdAlertEntity>().ge("create_time", DateUtils.getStartOfDay(new Date())));
    }

    private List<Map<String, Object>> top(Date from) {
        Map<String, Object> params = new HashMap<>();
        params.put("startTime", DateUtils.format(from, "yyyy-MM-dd HH:mm:ss"));
        // Sorting on the negated count gives descending order, and limit keeps five; counts 3, 9,
        // 1 come out as 9, 3, 1. count is read as Number, whatever boxed type the DAO returns.
        return alertStatistics(params).stream().sorted(Comparator.comparing(m -> -((Number) m.get("count")).longValue())).limit(5).collect(Collectors.toList());
    }

    @Override
    public List<Map<String, Object>> selectTopDay() {
        return top(DateUtils.getStartOfDay(new Date()));
    }

    @Override
    public List<Map<String, Object>> selectTopMoon() {
        // Midnight today with the day of the month set to 1 gives midnight on the first of this
        // month; the 17th at 00:00 becomes the 1st at 00:00.
        Calendar month = Calendar.getInstance();
        month.setTime(DateUtils.getStartOfDay(new Date()));
        month.set(Calendar.DAY_OF_MONTH, 1);
        return top(month.getTime());
    }

    @Override
    public List<Map<String, Object>> selectTopDevice() {
        // Groups all alerts by device serial number, orders them by count descending, and appends
        // limit 5 to the raw SQL.
        return this.selectMaps(new EntityWrapper<QdAlertEntity>().setSqlSelect("device_sn name, count(*) count").groupBy("device_sn").orderBy("count", false).last("limit 5"));
    }

    @Override
    public Integer selectCountByDevice() {
        // The single aggregate row is the first element of selectObjs; it counts devices that have
        // at least one open alert.
        return ((Number) this.selectObjs(new EntityWrapper<QdAlertEntity>().setSqlSelect("count(distinct device_id)").eq("status", 1)).get(0)).intValue();
    }

    @Override
    public Map<String, Object> selectByDate(int daysAgo) {
        // The long multiplier keeps large daysAgo values from overflowing int; daysAgo 1 gives
        // this time yesterday, and the count then spans that whole day.
        Date day = new Date(System.currentTimeMillis() - daysAgo * 86400000L);
        Map<String, Object> map = new HashMap<>();
        map.put("date", DateUtils.format(day, "yyyy-MM-dd"));
        map.put("count", this.selectCount(new EntityWrapper<QdAlertEntity>().between("create_time", DateUtils.getStartOfDay(day), DateUtils.getEndOfDay(day))));
        return map;
    }
}
