/*
 * Declares the work-order service contract on top of the MyBatis-Plus IService for
 * QdWorkOrderEntity. Beyond the inherited CRUD it adds paged and unclaimed-order queries, and
 * order generation from alerts by alert id, by alert object, or by a generation mode plus an order
 * type. It also covers offline-order insertion from an alert and a device, deletion, status
 * updates for a list of ids, and statistics for charts and the home page. Query parameters travel
 * as String-keyed maps, and chart results come back as lists of maps or as maps of series lists.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdWorkOrderEntity;

import java.util.List;
import java.util.Map;

/**
 * 工单表
 * 
 */
public interface QdWorkOrderService extends IService<QdWorkOrderEntity> {

    PageUtils queryPage(Map<String, Object> params);

    /**
     * 查询所有工单
     * @return
     */
    List<QdWorkOrderEntity> queryAll();

    /**
     * 工单运营统计echarts折线图
     * @return
     */
    List<Map<String,Object>> workOrderStatisticsSection(Map<String,Object> mapQuery);

    /**
     * 查询系统未认领的工单
     * @param params
     * @return
     */
    PageUtils queryUnclaimedOrder(Map<String, Object> params);

    /**
     * 根据离线报警信息添加离线工单
     * @param alert
     * @param terminal
     */
    void insertOfflineOrder(QdAlertEntity alert,QdDeviceEntity terminal);

    /**
     * 清空工单表
     */
    int deleteLimit(int workOrderType) ;

    /**
     * The two overloads differ only in their filter: one takes a single device id, the other a
     * parameter map.
     */
    List<Map<String,Object>> getOrderPieByDeviceId(Long deviceId);

    List<Map<String, Object>> getOrderPieByDeviceId(Map<String, Object> params);

    /**
     * 根据报警信息生成工单
     * @param alertId
     */
    QdWorkOrderEntity generateOrderByAlertId(Long alertId);

    /**
     * 生成工单
     * @param alert
     * @return
     */
    QdWorkOrderEntity generateOrderByAlert(QdAlertEntity alert);

    /**
     * 生成工单
     * @param type 生成方式
     * @param workOrderTypeId 工单类型
     */
    void generateOrder(int type, int workOrderTypeId, QdAlertEntity qdAlertEntity);

    /**
     * 删除工单
     * @param id
     */
    void deleteOrder(Long id);

    /**
     * 根据id生成工单
     * @param id
     */
    int saveOrderByAlertId(Long id);

    List<Map<String,Object>> selectDropList();

    /**
     * 首页工单数据
     * @return
     */
    Map<String,Object> getOrderDataHome();

    boolean updateStatus(List<Long> ids) ;

    List<QdWorkOrderEntity> selectByDeviceId(Map<String, Object> map);

    Map<String, List<Object>> getAllOrderLineStatistics(Map<String,Object> mapQuery);

    Map<String, List<Object>> getAllPersonStatistics(Map<String,Object> mapQuery);
}
