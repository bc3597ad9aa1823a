/*
 * Creates, closes and reports on work orders that are derived from alerts. generateOrder decides
 * from configuration whether to insert an order now, to park the alert in Redis under a per-alert
 * delay key, or to do nothing. deleteOrder later sets open orders to status 2 and removes that
 * key. Orders start at status 1, the unhandled state. updateStatus moves them to 3, and both
 * closing paths record finish and taken times. Query results and statistics are passed through
 * getAlarmI18nData or I18nUtil so that names come back localized.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.DateUtils;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.OrderNoGenerator;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.config.dao.QdAlertNotifyDao;
import com.jl.modules.config.entity.QdAlertNotifyEntity;
import com.jl.modules.notify.SendNotifyService;
import com.jl.modules.sys.dao.QdAlertDao;
import com.jl.modules.sys.dao.QdDeviceAlertOutDao;
import com.jl.modules.sys.dao.QdWorkOrderDao;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.entity.QdDeviceAlertOutEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdWorkOrderEntity;
import com.jl.modules.sys.service.QdWorkOrderService;
import com.jl.modules.sys.service.SysConfigService;
import com.jl.modules.utils.AlarmType;
import com.jl.modules.utils.GetAlarmI18nData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service("qdWorkOrderService")
public class QdWorkOrderServiceImpl extends ServiceImpl<QdWorkOrderDao, QdWorkOrderEntity> implements QdWorkOrderService {

    private final static Logger log = LoggerFactory.getLogger(QdWorkOrderServiceImpl.class);

    @Resource
    private QdWorkOrderDao qdWorkOrderDao;
    @Resource
    private QdAlertDao qdAlertDao;
    @Resource
    private QdAlertNotifyDao qdAlertNotifyDao;
    @Resource
    private QdDeviceAlertOutDao qdDeviceAlertOutDao;

    @Autowired
    private GetAlarmI18nData getAlarmI18nData;
    @Autowired
    private SendNotifyService sendNotifyService;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private SysConfigService sysConfigService;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // Query derives limit and current page from params, and it also carries the extra filters
        // put below into the mapper queries.
        Query<QdAlertEntity> query = new Query<>(params);

        try {
            // These list filters are added only when they are non-empty, so an empty list behaves
            // the same as an absent one and does not filter.
            List<String> regionIds = (List<String>) params.get("regionIds");
            if (regionIds != null && !regionIds.isEmpty()) {
                query.put("regionIds", regionIds);
            }

            List<Integer> orderTypes = (List<Integer>) params.get("orderTypes");
            if (orderTypes != null && !orderTypes.isEmpty()) {
                query.put("orderTypes", orderTypes);
            }

            List<Map<String, String>> alertNames = (List<Map<String, String>>) params.get("alertNames");
            // Each entry needs a numeric alert_type and warnno, and a bad value throws so the
            // catch returns an empty page. If no order matches, the page is empty.
            if (alertNames != null && !alertNames.isEmpty()) {
                // Ids from all the type/warnno pairs are unioned, and the set drops duplicates.
                // For example, pairs returning {1,2} and {2,5} give ids {1,2,5}.
                Set<String> workOrderIds = new HashSet<>();
                for (Map<String, String> alertName : alertNames) {

                    var type = Integer.parseInt(String.valueOf(alertName.get("alert_type")));
                    var warnno = Integer.parseInt(String.valueOf(alertName.get("warnno")));
                    workOrderIds.addAll(qdWorkOrderDao.selectIdByTypeAndWarnno(type, warnno));
                }
                if (workOrderIds.isEmpty()) {
                    return new PageUtils(new LinkedList<>(), 0, query.getLimit(), query.getCurrPage());
                }
                query.put("ids", workOrderIds);
            }

            // The count and the page use the same query object, so the total reflects the same
            // filters as the rows.
            int total = qdWorkOrderDao.allWorkOrderCount(query);
            List<QdWorkOrderEntity> list = qdWorkOrderDao.queryPageAllWorkOrder(query);
            getAlarmI18nData.formWorkOrder(list);
            return new PageUtils(list, total, query.getLimit(), query.getCurrPage());
        } catch (Exception e) {
            log.error("查询工单信息失败", e);
            return new PageUtils(new LinkedList<>(), 0, query.getLimit(), query.getCurrPage());
        }
    }

    @Override
    public List<QdWorkOrderEntity> queryAll() {
        // An empty parameter map applies no filters or paging keys, so every work order is loaded
        // and localized.
        List<QdWorkOrderEntity> list = qdWorkOrderDao.queryPageAllWorkOrder(new HashMap<>());
        getAlarmI18nData.formWorkOrder(list);
        return list;
    }

    @Override
    public List<Map<String, Object>> selectDropList() {
        List<Map<String, Object>> warnnoList = qdWorkOrderDao.selectDropList();
        return getAlarmI18nData.formMap(warnnoList);
    }

    @Override
    public List<Map<String, Object>> workOrderStatisticsSection(Map<String, Object> map) {
        List<Map<String, Object>> mapList = qdWorkOrderDao.workOrderStatisticsSection(map);
        for (Map<String, Object> m : mapList) {
            // Rows labelled with the stored Chinese processed and unprocessed names get localized
            // text. Any other name is left unchanged.
            switch (String.valueOf(m.get("name"))) {
                case "已处理" -> m.put("name", I18nUtil.getMessage("processed"));
                case "未处理" -> m.put("name", I18nUtil.getMessage("undisposed"));
                default -> {
                }
            }
        }
        return mapList;
    }

    @Override
    public PageUtils queryUnclaimedOrder(Map<String, Object> params) {
        // Writes into the caller's map. Removing accountId stops an account filter from narrowing
        // the result, and the fixed type, status "1" and accountIsNull flag then pass through the
        // normal queryPage path.
        params.put("orderTypes", Collections.singletonList("2"));
        params.put("status", "1"); //未处理
        params.remove("accountId");
        params.put("accountIsNull", "1");
        return queryPage(params);
    }

    @Override
    public void insertOfflineOrder(QdAlertEntity qdAlert, QdDeviceEntity device) {
        // The order goes through generateOrder, so the GENERATE_ORDER switch and delay settings
        // apply. The notification is sent whether or not an order was created.
        generateOrder(1, AlarmType.FIBER_LINK.getWarnno(), qdAlert);
        sendNotifyService.sendNotify(device, qdAlert, AlarmType.FIBER_LINK.getWarnno(), 1);
    }

    @Override
    public int deleteLimit(int maxCount) {
        return qdWorkOrderDao.deleteLimit(maxCount);
    }

    @Override
    public List<Map<String, Object>> getOrderPieByDeviceId(Long deviceId) {
        List<Map<String, Object>> orderPieByDeviceId = qdWorkOrderDao.getOrderPieByDeviceId(deviceId);
        return getAlarmI18nData.formMap(orderPieByDeviceId);
    }

    @Override
    public List<Map<String, Object>> getOrderPieByDeviceId(Map<String, Object> params) {
        // deviceId must be a String. When it is blank or absent, no query runs and an empty list
        // is returned.
        if (StringUtils.isNotBlank((String) params.get("deviceId"))) {
            List<Map<String, Object>> orderPieByDeviceId = qdWorkOrderDao.getOrderPieByDeviceIdAndDate(params);
            return getAlarmI18nData.formMap(orderPieByDeviceId);
        }
        return new ArrayList<>();
    }

    @Override
    public QdWorkOrderEntity generateOrderByAlertId(Long alertId) {
        // An unknown alert id gives a null alert, and generateOrderByAlert then returns null.
        QdAlertEntity alert = qdAlertDao.selectById(alertId);
        return generateOrderByAlert(alert);
    }

    @Override
    public QdWorkOrderEntity generateOrderByAlert(QdAlertEntity alert) {
        if (alert != null) {
            QdWorkOrderEntity workOrderEntity = new QdWorkOrderEntity();
            workOrderEntity.setDeviceId(alert.getDeviceId());
            workOrderEntity.setDeviceSn(alert.getDeviceSn());
            workOrderEntity.setOrderNo(OrderNoGenerator.getOrderIdByTime());
            workOrderEntity.setAlertId(alert.getId());
            workOrderEntity.setAlertSubId(alert.getAlertId());
            workOrderEntity.setAlertType(alert.getAlertType());
            workOrderEntity.setType(alert.getType());
            workOrderEntity.setStatus(1);
            workOrderEntity.setAlertMessageTime(alert.getCreateTime());
            workOrderEntity.setCreateTime(new Date());
            return workOrderEntity;
        }
        return null;
    }

    @Override
    public void generateOrder(int alertType, int warnno, QdAlertEntity alert) {
        //配置为"2"时不生成工单
        if ("2".equals(sysConfigService.getValue("GENERATE_ORDER"))) {
            return;
        }
        if (alert == null) {
            return;
        }

        // Types 1, 3, 4 and 5 are configured by alert-notify rows keyed on alert_type and warnno
        // (stored as alert_id). Type 2 is configured by the device alert-out row that the alert
        // references. Any other type creates nothing.
        if (alertType == 1 || alertType == 3 || alertType == 4 || alertType == 5) {
            List<QdAlertNotifyEntity> qdAlertNotifyEntities = qdAlertNotifyDao.selectList(new EntityWrapper().eq("alert_type", alertType).eq("alert_id", warnno));
            // With no config row, the order is inserted immediately. With several rows, only the
            // first one is consulted.
            if (!CollectionUtils.isEmpty(qdAlertNotifyEntities)) {
                QdAlertNotifyEntity entity = qdAlertNotifyEntities.get(0);
                //是否需要生成工单
                if (entity.isGenerateOrder()) {
                    Integer generateDelayTime = entity.getGenerateDelayTime();
                    // A delay of 0 inserts now. Any other delay stores the whole alert in Redis
                    // under its delay key with that value, and no order is inserted here.
                    if (generateDelayTime.equals(0)) {
                        qdWorkOrderDao.insert(generateOrderByAlert(alert));
                    } else {
                        //存入redis 等待触发
                        redisUtils.set(RedisKeys.getDelayGenerateOrderKey(alert.getId()), alert, generateDelayTime.intValue());
                    }
                }
            } else {
                qdWorkOrderDao.insert(generateOrderByAlert(alert));
            }
        } else if (alertType == 2) {
            //设备报警
            QdDeviceAlertOutEntity alertOut = qdDeviceAlertOutDao.selectById(alert.getAlertId());
            // A missing alert-out row, or one with order generation turned off, creates nothing.
            if (alertOut != null && alertOut.isGenerateOrder()) {
                Integer generateDelayTime = alertOut.getGenerateDelayTime();
                if (generateDelayTime.equals(0)) {
                    qdWorkOrderDao.insert(generateOrderByAlert(alert));
                } else {
                    redisUtils.set(RedisKeys.getDelayGenerateOrderKey(alert.getId()), alert, generateDelayTime.intValue());
                }
            }
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteOrder(Long alertId) {
        // Only orders still at status 1 for this alert are closed, with status 2, a finish time
        // and a taken time of now minus create time. The delay key is deleted even when no open
        // order was found.
        List<QdWorkOrderEntity> workList = qdWorkOrderDao.selectList(new EntityWrapper<QdWorkOrderEntity>().eq("alert_id", alertId).eq("status", 1));
        if (!workList.isEmpty()) {
            // One timestamp is shared so that every closed order gets the same finish time.
            var now = new Date();
            for (QdWorkOrderEntity order : workList) {
                order.setStatus(2);
                order.setFinishTime(now);
                order.setTakenTime(DateUtils.getTimeDifference(now, order.getCreateTime()));
            }
            this.updateBatchById(workList);
        }
        redisUtils.delete(RedisKeys.getDelayGenerateOrderKey(alertId));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int saveOrderByAlertId(Long alertId) {
        // Result codes: 2 means an order already exists for the alert in any status, 3 means the
        // alert is missing, 4 means the alert's status is not 1, 1 means the order was inserted,
        // and 5 means the insert did not succeed.
        var existingOrder = this.selectOne(new EntityWrapper<QdWorkOrderEntity>().eq("alert_id", alertId));
        if (existingOrder == null) {
            QdAlertEntity alert = qdAlertDao.selectById(alertId);
            if (alert == null) {
                return 3;
            }
            if (alert.getStatus().equals(1)) {
                var order = generateOrderByAlert(alert);
                if (order != null) {
                    return insert(order) ? 1 : 5;
                }
                return 5;
            }
            return 4;
        }
        return 2;
    }

    @Override
    public Map<String, List<Object>> getAllOrderLineStatistics(Map<String, Object> param) {
        List<Map<String, Object>> allOrderLineStatistics = qdWorkOrderDao.getAllOrderLineStatistics(param);
        getAlarmI18nData.formMap(allOrderLineStatistics);
        return transformLineChartData(allOrderLineStatistics);
    }

    @Override
    public Map<String, List<Object>> getAllPersonStatistics(Map<String, Object> param) {
        List<Map<String, Object>> allPersonStatistics = qdWorkOrderDao.getAllPersonStatistics(param);
        return transformLineChartData(allPersonStatistics);
    }


    /**
     * Splits rows into four parallel lists, so index i in each list belongs to row i. For example,
     * rows {name:A,status1:3} and {name:"empty name",status1:0} give nameList [A, localized
     * report.order.5] and status1List [3, 0]. A missing key adds null.
     */
    private Map<String, List<Object>> transformLineChartData(List<Map<String, Object>> sources) {
        Map<String, List<Object>> result = new HashMap<>();

        List<Object> nameList = new LinkedList<>();
        List<Object> status1List = new LinkedList<>();
        List<Object> status2List = new LinkedList<>();
        List<Object> status3List = new LinkedList<>();

        for (Map<String, Object> data : sources) {
            if ("empty name".equals(data.get("name"))) {
                nameList.add(I18nUtil.getMessage("report.order.5"));
            } else {
                nameList.add(data.get("name"));
            }

            status1List.add(data.get("status1"));
            status2List.add(data.get("status2"));
            status3List.add(data.get("status3"));
        }

        result.put("nameList", nameList);
        result.put("status1List", status1List);
        result.put("status2List", status2List);
        result.put("status3List", status3List);

        return result;
    }

    @Override
    public List<QdWorkOrderEntity> selectByDeviceId(Map<String, Object> param) {
        // The device filter applies only for a non-blank deviceId. The create_time range applies
        // only for a non-blank startTime and uses endTime as given.
        List<QdWorkOrderEntity> list = this.selectList(new EntityWrapper()
                .eq(StringUtils.isNotBlank((String) param.get("deviceId")), "device_id", param.get("deviceId"))
                .between(StringUtils.isNotBlank((String) param.get("startTime")), "create_time", param.get("startTime"), param.get("endTime"))
        );
        getAlarmI18nData.formWorkOrder(list);
        return list;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateStatus(List<Long> ids) {
        // An empty id list returns true without querying.
        if (ids.isEmpty()) {
            return true;
        }
        var date = new Date();
        List<QdWorkOrderEntity> works = selectBatchIds(ids);
        // Ids with no matching row are skipped, and only orders at status 1 move to 3. The method
        // returns true when nothing needed updating.
        Map<Long, QdWorkOrderEntity> worksById = works.stream().collect(Collectors.toMap(QdWorkOrderEntity::getId, e -> e));
        List<QdWorkOrderEntity> updateList = new ArrayList<>();
        for (var id : ids) {
            var workOrder = worksById.get(id);
            if (workOrder != null) {
                if (workOrder.getStatus() == 1) {
                    workOrder.setStatus(3);
                    workOrder.setFinishTime(date);
                    workOrder.setTakenTime(DateUtils.getTimeDifference(date, workOrder.getCreateTime()));
                    updateList.add(workOrder);
                }
            }
        }
        return updateList.isEmpty() || updateBatchById(updateList);
    }

    @Override
    public Map<String, Object> getOrderDataHome() {
        List<Map<String, Object>> orderWarnNoList = qdWorkOrderDao.getOrderDataHome();
        orderWarnNoList = getAlarmI18nData.formMap(orderWarnNoList);
        Map<String, Object> map = new HashMap<>();
        // 工单名字列表
        Object[] orderName = new Object[orderWarnNoList.size()];
        Object[] orderCount = new Object[orderWarnNoList.size()];

        for (int i = 0; i < orderWarnNoList.size(); i++) {
            orderName[i] = orderWarnNoList.get(i).get("name");
            orderCount[i] = orderWarnNoList.get(i).get("count");
        }

        // Loads every work order. countAll is the total number of rows, and dayOrderCount counts
        // those created strictly between today's start and end, so orders stamped exactly on
        // either bound are not counted.
        List<QdWorkOrderEntity> orderList = qdWorkOrderDao.selectList(new EntityWrapper());
        int dayOrderCount = 0;
        for (QdWorkOrderEntity order : orderList) {
            if (order.getCreateTime().getTime() > DateUtils.getStartOfDay(new Date()).getTime() && order.getCreateTime().getTime() < DateUtils.getEndOfDay(new Date()).getTime()) {
                dayOrderCount++;
            }
        }
        map.put("orderNames", orderName);
        map.put("orderCounts", orderCount);
        map.put("countAll", orderList.size());
        map.put("dayOrderCount", dayOrderCount);

        return map;
    }


}
