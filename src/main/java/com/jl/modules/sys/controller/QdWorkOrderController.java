/*
 * REST controller under sys/qdworkorder that lists, inspects, dispatches, grabs, completes, edits,
 * deletes and exports work orders, mostly by delegating to QdWorkOrderService and related device,
 * device-IP, account and alert services. Dispatch moves orders through their fields: assignAccount
 * sets order type 1 with a named account, sendRushOrder sets type 2 with no account, and
 * collectWorkOrder lets one account claim a type-2 order. Those three act only on orders whose
 * status is 1, while repair sets status 2 once the linked alert has status 2. After a successful
 * assignment, one SMS task per order is queued on NotifyQueue when the account has a phone number.
 * The only mutable shared state is the database; collectWorkOrder is synchronized on the
 * controller instance.
 */
package com.jl.modules.sys.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.exportEntitys.QdWorkOrderExportEntity;
import com.jl.common.utils.DateUtils;
import com.jl.common.utils.ExportExcelUtils;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.validator.ValidatorUtils;
import com.jl.modules.notify.config.GenerateNotify;
import com.jl.modules.notify.config.NotifyDelayed;
import com.jl.modules.notify.config.NotifyQueue;
import com.jl.modules.sys.entity.QdAccountEntity;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceIpEntity;
import com.jl.modules.sys.entity.QdWorkOrderEntity;
import com.jl.modules.sys.service.QdAccountService;
import com.jl.modules.sys.service.QdAlertService;
import com.jl.modules.sys.service.QdDeviceIpService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.QdWorkOrderService;
import com.jl.modules.utils.GetAlarmI18nData;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 工单表
 */
@Api(tags = "工单接口")
@RestController
@RequestMapping("sys/qdworkorder")
public class QdWorkOrderController {

    /**
     * Logger; written to only when an assigned account has no phone number, so no assignment SMS
     * can be queued.
     */
    private static final Logger log = LoggerFactory.getLogger(QdWorkOrderController.class);
    @Autowired
    private QdWorkOrderService qdWorkOrderService;

    @Autowired
    private QdAlertService qdAlertService;

    @Autowired
    private QdAccountService qdAccountService;

    @Autowired
    private QdDeviceService qdDeviceService;

    @Autowired
    private QdDeviceIpService qdDeviceIpService;

    @Autowired
    private NotifyQueue notifyQueue;
    @Autowired
    private GenerateNotify generateNotify;
    @Autowired
    private GetAlarmI18nData getAlarmI18nData;
    /**
     * FastDateFormat is thread-safe, so one static instance serves every request for the detail
     * and export timestamps.
     */
    private static final FastDateFormat DATE_TIME_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    /**
     * 连通性测试
     *
     * @return r
     */
    @GetMapping("/testIp")
    public R testIP() {
        // Returns a bare success so a client can check that it reaches this controller.
        return R.ok();
    }

    /**
     * 获取工单表列表
     *
     * @param params 参数
     * @return 工单表列表
     */
    @ApiOperation(value = "获取工单列表", notes = "获取工单分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params) {
        // Query parameters go to the service unchanged; paging and filter keys are read there.
        PageUtils page = qdWorkOrderService.queryPage(params);

        return R.ok().put("page", page);
    }

    /**
     * 获取筛选后的设备告警表列表
     *
     * @param params 参数
     * @return r
     */
    @ApiOperation(value = "获取筛选后的设备告警列表", notes = "获取筛选后的设备告警分页列表数据")
    @PostMapping("/queryList")
    public R queryList(@RequestBody Map<String, Object> params) {
        // Same query as list, but the filters arrive as a JSON body instead of URL parameters.
        PageUtils page = qdWorkOrderService.queryPage(params);

        return R.ok().put("page", page);
    }

    /**
     * 获取工单表列表
     *
     * @param params 参数
     * @return 工单表列表
     */
    @GetMapping("/listByAccount")
    public R listByAccount(@RequestParam Map<String, Object> params) {
        PageUtils page;
        // searchType must be present and numeric, since its string form is parsed directly; for
        // example "3" selects orders with status "4".
        int searchType = Integer.parseInt(params.get("searchType").toString());
        //未接单
        if (searchType == 1) {
            // Type 1 uses its own service query, not a status filter on queryPage.
            page = qdWorkOrderService.queryUnclaimedOrder(params);

        } else if (searchType == 2) {
            //处理中
            params.put("status", "1");
            // The status put here overwrites any status the caller sent.
            page = qdWorkOrderService.queryPage(params);

        } else if (searchType == 3) {
            //已完成
            params.put("status", "4");
            page = qdWorkOrderService.queryPage(params);

        } else {
            // Any other searchType returns a generic error without querying.
            return R.error();
        }

        return R.ok().put("page", page);
    }

    @ApiOperation(value = "获取工单详情信息（App）", notes = "根据工单号获取工单详情信息（运维app使用）")
    @GetMapping("/queryByOrderNo/{orderNo}")
    public R queryByOrderNo(@PathVariable("orderNo") String orderNo) {
        // Every deviceInfo value is a string, with null replaced by "" so the app always gets the
        // five keys.
        Map<String,String> deviceInfo = new HashMap<>();
        // Orders are looked up by order_no; an unknown number returns order.cannot.find before any
        // other lookup.
        QdWorkOrderEntity workOrder = qdWorkOrderService.selectOne(new EntityWrapper<QdWorkOrderEntity>().eq("order_no", orderNo));
        if(workOrder==null){
            return R.error(I18nUtil.getMessage("order.cannot.find"));
        }
        // The IP comes from the device-IP table by device_id; when no row exists the ip entry
        // becomes "".
        QdDeviceIpEntity deviceIp = qdDeviceIpService.selectOne(new EntityWrapper<QdDeviceIpEntity>().eq("device_id", workOrder.getDeviceId()));
        String ip = deviceIp == null ? null : deviceIp.getIp();
        // The device row supplies address, longitude and latitude; its fields are read below
        // without a null check on the row.
        QdDeviceEntity qdDeviceEntity = qdDeviceService.selectById(workOrder.getDeviceId());
        String tel="";
        // The phone and account name are filled only for an assigned order; otherwise tel stays
        // "".
        if(workOrder.getAccountId() != null){
            QdAccountEntity account = qdAccountService.selectById(workOrder.getAccountId());
            tel = account.getPhone();
            workOrder.setAccountName(account.getName());
        }

        deviceInfo.put("ip",ip==null?"":ip);
        deviceInfo.put("address",qdDeviceEntity.getAddress()==null?"":qdDeviceEntity.getAddress());
        deviceInfo.put("lon",qdDeviceEntity.getLon()==null?"":qdDeviceEntity.getLon());
        deviceInfo.put("lat",qdDeviceEntity.getLat()==null?"":qdDeviceEntity.getLat());
        deviceInfo.put("tel",tel==null?"":tel);

        // createTime is formatted unconditionally, while finishTime is formatted only when it is
        // set.
        workOrder.setCreateTimeStr(DATE_TIME_FORMAT.format(workOrder.getCreateTime()));
        if (workOrder.getFinishTime()!=null&&!workOrder.getFinishTime().equals("")){
            workOrder.setFinishTimeStr(DATE_TIME_FORMAT.format(workOrder.getFinishTime()));
        }
        Map<String, Object> orderDetail = new HashMap<>();
        // The order is wrapped in a one-element list so the list-based i18n helper can localize
        // it; the result is read back from index 0.
        List<QdWorkOrderEntity> list = Collections.singletonList(workOrder);
        // 国际化数据处理
        getAlarmI18nData.formWorkOrder(list);
        // 返回结果
        orderDetail.put("orderInfo",list.get(0));
        orderDetail.put("deviceInfo",deviceInfo);
        return R.ok().put("orderDetail",orderDetail);
    }

    @ApiOperation(value = "维修完成（App）", notes = "根据工单号维修完成工单（运维app使用）")
    @GetMapping("/repair/{orderNo}")
    public R repair(@PathVariable("orderNo") String orderNo) {
        // The order is found by order number, and its alertId then selects the alert to check.
        QdWorkOrderEntity qdWorkOrder=qdWorkOrderService.selectOne(new EntityWrapper<QdWorkOrderEntity>().eq("order_no", orderNo));
        //验证当前告警是否已清除，如果未清除，返回错误信息：设备告警未清除，不能维修完成
        QdAlertEntity qdAlertEntity = qdAlertService.selectById(qdWorkOrder.getAlertId());
        // Only an alert with status 2 lets the order finish; any other alert status returns
        // device.alert.cannot.clear and leaves the order unchanged.
        if(qdAlertEntity.getStatus() == 2){
            //告警已清除，状态修改为已完成
            qdWorkOrder.setStatus(2);
            //设置完成时间
            qdWorkOrder.setFinishTime(new Date());
            //获取处理时间
            qdWorkOrder.setTakenTime(DateUtils.getTimeDifference(qdWorkOrder.getFinishTime(), qdWorkOrder.getCreateTime()));
            //更新数据库
            if(qdWorkOrderService.updateById(qdWorkOrder)){
                // The message depends on whether updateById reports that the row was written.
                return R.ok(I18nUtil.getMessage("repair.successful"));
            }else{
                return R.error(I18nUtil.getMessage("repair.failed"));
            }
        }
        else {
            return R.error(I18nUtil.getMessage("device.alert.cannot.clear"));
        }


    }

    /**
     * 获取工单统计数据
     *
     * @param params 参数
     * @return 统计
     */
    @ApiOperation(value = "获取工单统计", notes = "获取工单统计信息")
    @PostMapping("/statistics")
    public R statistics(@RequestParam Map<String, Object> params) {
        // Statistics are taken from request parameters even though this is a POST endpoint.
        List<Map<String, Object>> statistics = qdWorkOrderService.workOrderStatisticsSection(params);
        return R.ok().put("dataStu", statistics);

    }

    /**
     * 信息
     *
     * @param id id
     * @return 信息
     */
    @ApiOperation(value = "获取工单信息", notes = "根据id获取工单信息")
    @GetMapping("/info/{id}")
    @RequiresPermissions("sys:qdworkorder:info")
    public R info(@PathVariable("id") Long id) {
        // The entity is returned as found by id; the permission sys:qdworkorder:info is required.
        QdWorkOrderEntity qdWorkOrder = qdWorkOrderService.selectById(id);
        return R.ok().put("qdWorkOrder", qdWorkOrder);
    }

    /**
     * 指定人员派发工单
     *
     * @param params 参数
     * @return r
     */
    @ApiOperation(value = "指定人员派发工单（app）", notes = "根据工单号和维护人员指定派发工单（运维app使用）")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "workOrderIds", value = "工单号集合", required = true),
            @ApiImplicitParam(name = "accountId", value = "维护人员id", required = true)})
    @PostMapping("/assignAccount")
    public R assignAccount(@RequestBody Map<String, Object> params) {
        // accountId is cast to String, so the client must send it as a JSON string rather than a
        // number.
        String accountId = (String) params.get("accountId");
        // Elements may be numbers or strings; each is converted through String.valueOf to a Long
        // when matched below.
        List<Serializable> workOrderIds = (List<Serializable>) params.get("workOrderIds");

        // Both inputs are required; if either is missing the method falls through to
        // dispatch.failed at the end.
        if (StringUtils.isNotBlank(accountId) && !CollectionUtils.isEmpty(workOrderIds)) {

            QdAccountEntity account = qdAccountService.selectById(accountId);
            if (account == null) {
                return R.error(I18nUtil.getMessage("work.order.3"));
            }
            // An account with status 2 is rejected with account.are.disabled before any order is
            // read.
            if (account.getStatus() == 2) {
                return R.error(I18nUtil.getMessage("account.are.disabled"));
            }

            // Ids with no matching row are simply absent from the result; only when none match is
            // work.order.4 returned.
            List<QdWorkOrderEntity> orders = qdWorkOrderService.selectBatchIds(workOrderIds);
            if (orders.isEmpty()) {
                return R.error(I18nUtil.getMessage("work.order.4"));
            }

            // Rows are indexed by id so the loop below can match each requested id.
            Map<Long, QdWorkOrderEntity> orderMap = orders.stream().collect(Collectors.toMap(QdWorkOrderEntity::getId, i -> i));
            List<QdWorkOrderEntity> updateList = new LinkedList<>();
            // Requested ids are walked in request order; ids that were not found or whose order
            // status is not 1 are skipped silently. For example, with ids [5, 6] where order 6 has
            // status 2, only order 5 is updated.
            for (Object workOrderId : workOrderIds) {
                QdWorkOrderEntity order = orderMap.get(Long.valueOf(String.valueOf(workOrderId)));
                // 只能修改未接单状态的工单
                if (order != null && order.getStatus() == 1) {
                    // 不能修改同一账户
                    if (order.getAccountId() != null && String.valueOf(order.getAccountId()).equals(accountId)) {
                        // If any eligible order already belongs to this account, the whole request
                        // fails before anything is written, because updateList is saved only after
                        // the loop.
                        return R.error(I18nUtil.getMessage("work.order.8", new Object[]{order.getOrderNo(), account.getName()}));
                    }
                    // 指定订单type=1
                    order.setOrderType(1);
                    order.setAccountId(Long.valueOf(accountId));
                    updateList.add(order);
                }
            }

            // Failure is returned both when no order was eligible and when the batch update fails.
            if (updateList.isEmpty() || !qdWorkOrderService.updateBatchById(updateList)) {
                return R.error(I18nUtil.getMessage("work.order.5"));
            }

            // The orders are already saved at this point, so the response is success whether or
            // not SMS tasks are queued.
            if (StringUtils.isNotBlank(account.getPhone())) {

                // Devices and alerts are fetched in two batch queries and indexed by id, instead
                // of one query per order.
                List<Long> deviceIds = updateList.stream().map(QdWorkOrderEntity::getDeviceId).collect(Collectors.toList());
                List<QdDeviceEntity> devices = qdDeviceService.selectBatchIds(deviceIds);
                Map<Long, QdDeviceEntity> deviceMap = devices.stream().collect(Collectors.toMap(QdDeviceEntity::getDeviceId, i -> i));

                List<Long> alertIds = updateList.stream().map(QdWorkOrderEntity::getAlertId).collect(Collectors.toList());
                List<QdAlertEntity> alerts = qdAlertService.selectBatchIds(alertIds);
                Map<Long, QdAlertEntity> alertMap = alerts.stream().collect(Collectors.toMap(QdAlertEntity::getId, i -> i));

                // One SMS task is queued per updated order; orders whose device or alert row is
                // missing get no message.
                for (QdWorkOrderEntity workOrder : updateList) {

                    QdDeviceEntity device = deviceMap.get(workOrder.getDeviceId());
                    //未查询到设备信息，跳过
                    if (device == null) {
                        continue;
                    }

                    QdAlertEntity alert = alertMap.get(workOrder.getAlertId());
                    //未查询到告警信息，跳过
                    if (alert == null) {
                        continue;
                    }

                    // The task carries the account phone as its single recipient and text built by
                    // GenerateNotify from the order, alert, device and account.
                    NotifyDelayed notifyDelayed = new NotifyDelayed(1, Collections.singletonList(account.getPhone()), 2,
                            generateNotify.getWorkOrderSms(workOrder, alert, device, account));

                    notifyQueue.addTask(notifyDelayed);
                }

                // Success is returned once every updated order has been examined.
                return R.ok();
            } else {
                log.warn("用户【{}】未填写手机号，发送派单短信失败！", account.getName());
                return R.ok();
            }

        }

        return R.error(I18nUtil.getMessage("dispatch.failed"));
    }



    @SysLog("派发抢工单")
    @ApiOperation(value = "派发抢工单（app）", notes = "根据工单号派发抢工单（运维app使用）")
    @PostMapping("/sendRushOrder")
    public R sendRushOrder(@RequestBody Long[] orderIds) {
        // Request ids are fetched in one batch; if none exists, order.no.not.exist is returned.
        List<QdWorkOrderEntity> orders = qdWorkOrderService.selectBatchIds(Arrays.asList(orderIds));
        if (orders.isEmpty()) {
            return R.error(I18nUtil.getMessage("order.no.not.exist"));
        }

        List<QdWorkOrderEntity> updateList = new LinkedList<>();
        // Only status-1 orders change; the others are ignored without error.
        for (QdWorkOrderEntity order : orders) {
            // 只处理未接单状态的工单
            if (order.getStatus() == 1) {
                // 清空指定账户,type=2
                order.setAccountId(null);
                // Type 2 with no account is the state that collectWorkOrder accepts for grabbing.
                order.setOrderType(2);
                updateList.add(order);
            }
        }
        if (!updateList.isEmpty()) {
            // The all-column update is used so the cleared accountId is written as null; a
            // selective update would leave null fields out and keep the old account.
            if (qdWorkOrderService.updateAllColumnBatchById(updateList)) {
                return R.ok(I18nUtil.getMessage("dispatch.successful"));
            } else {
                return R.error(I18nUtil.getMessage("dispatch.failed"));
            }
        } else {
            return R.error(I18nUtil.getMessage("work.order.5"));
        }

    }

    @ApiOperation(value = "用户抢工单（app）", notes = "根据工单号派发抢工单（运维app使用）")
    @PostMapping("/collectWorkOrder")
    public synchronized R collectWorkOrder(@RequestBody Map<String,Object> params) {
        // The order number is concatenated with "", so a missing orderNo becomes the text "null"
        // and matches no order.
        QdWorkOrderEntity workOrder = qdWorkOrderService.selectOne(new EntityWrapper<QdWorkOrderEntity>().eq("order_no",params.get("orderNo") + ""));
        // A grab succeeds only for an order that is type 2, unassigned and in status 1; all other
        // cases return grabbing.failed2.
        if(workOrder!=null&&workOrder.getOrderType()==2&&workOrder.getAccountId()==null&&workOrder.getStatus()==1){
            QdAccountEntity account = qdAccountService.selectById(params.get("accountId") + "");
            if(account!=null){
                workOrder.setAccountId(account.getId());
                // The update result is not checked, so success is reported once the account is
                // found.
                qdWorkOrderService.updateById(workOrder);
                return R.ok(I18nUtil.getMessage("grabbing.successful"));
            }else {
                return R.error(I18nUtil.getMessage("grabbing.failed1"));
            }

        }else {
            return R.error(I18nUtil.getMessage("grabbing.failed2"));
        }

    }

    /**
     * 保存
     *
     * @param qdWorkOrder 工单
     * @return r
     */
    @ApiOperation(value = "新增工单", notes = "新增工单")
    @PostMapping("/save")
    @RequiresPermissions("sys:qdworkorder:save")
    public R save(@RequestBody QdWorkOrderEntity qdWorkOrder) {
        // The entity is inserted as posted, without the validation that update performs.
        qdWorkOrderService.insert(qdWorkOrder);
        return R.ok();
    }

    /**
     * 根据id修改全部信息
     *
     * @param qdWorkOrder 工单
     * @return r
     */
    @ApiOperation(value = "修改工单", notes = "修改工单")
    @PostMapping("/update")
    @RequiresPermissions("sys:qdworkorder:update")
    public R update(@RequestBody QdWorkOrderEntity qdWorkOrder) {
        // The entity is validated first, and then every column is written by id, so fields left
        // out of the body become null.
        ValidatorUtils.validateEntity(qdWorkOrder);
        qdWorkOrderService.updateAllColumnById(qdWorkOrder);//全部更新
        return R.ok();
    }

    /**
     * 删除
     *
     * @param ids ids
     * @return r
     */
    @SysLog("删除工单")
    @ApiOperation(value = "删除工单", notes = "删除工单")
    @PostMapping("/delete")
    @RequiresPermissions("sys:qdworkorder:delete")
    public R delete(@RequestBody Long[] ids) {
        // All ids are deleted in one batch call.
        qdWorkOrderService.deleteBatchIds(Arrays.asList(ids));
        return R.ok();
    }

    /**
     * 清空所有工单
     *
     * @return r
     */
    @ApiOperation(value = "清空所有工单", notes = "清空所有工单")
    @GetMapping("/clearAll")
    @RequiresPermissions("sys:qdworkorder:delete")
    public R clearAll() {
        // An empty wrapper matches every row, so this deletes the entire work-order table.
        qdWorkOrderService.delete(new EntityWrapper<>());
        return R.ok();
    }


    /**
     * 获取告警名称下拉列表
     *
     * @return r
     */
    @GetMapping("/selectAlertName")
    public R selectAlertName() {
        // The alert-name options come straight from the service.
        List<Map<String, Object>> list = qdWorkOrderService.selectDropList();
        return R.ok().put("list", list);
    }


	/*
	* 修改工单状态为已处理
	*
	* @return r
	* ids*/

    @SysLog("处理工单")
    @ApiOperation(value = "处理工单", notes = "根据id处理工单")
    @PostMapping("/updateStatus")
    public R updateStatus(@RequestBody Long[] ids) {
        // The service performs the status change and its result selects ok or error.
        if (qdWorkOrderService.updateStatus(Arrays.asList(ids))) {
            return R.ok();
        } else {
            return R.error();
        }
    }


    /*
     * 导出
     */
    @ApiOperation(value = "导出工单", notes = "导出工单分页列表数据")
    @GetMapping("/export")
    public void export(HttpServletResponse response) {
        // Every order is loaded and exported in one go; no paging is applied.
        List<QdWorkOrderEntity> list = qdWorkOrderService.queryAll();
        List<QdWorkOrderExportEntity> exportList = new ArrayList<>();
        for (QdWorkOrderEntity workOrder : list) {
            QdWorkOrderExportEntity entity = QdWorkOrderExportEntity.builder()
                .orderNo(workOrder.getOrderNo())
                .deviceSn(workOrder.getDeviceSn())
                .ip(workOrder.getIp())
                .regionName(workOrder.getRegionName())
                .address(workOrder.getAddress())
                .alertName(workOrder.getAlertName())
                .describe(workOrder.getDescribe())
                .accountName(workOrder.getAccountName())
                .createTime(workOrder.getCreateTime() == null ? "" : DATE_TIME_FORMAT.format(workOrder.getCreateTime()))
                .finishTime(workOrder.getFinishTime() == null ? "" : DATE_TIME_FORMAT.format(workOrder.getFinishTime()))
                .takenTime(workOrder.getTakenTime())
                .build();

            // Order types 1 and 2 get their own labels, and any other value gets the third label.
            if (workOrder.getOrderType() == 1) {
                entity.setOrderType(I18nUtil.getMessage("export.work.order.14"));
            } else if (workOrder.getOrderType() == 2) {
                entity.setOrderType(I18nUtil.getMessage("export.work.order.15"));
            } else {
                entity.setOrderType(I18nUtil.getMessage("export.work.order.16"));
            }

            // Statuses 1 to 3 are labeled; any other status leaves the status column unset.
            if (workOrder.getStatus() == 1) {
                entity.setStatus(I18nUtil.getMessage("export.alert.15"));
            } else if (workOrder.getStatus() == 2) {
                entity.setStatus(I18nUtil.getMessage("export.alert.16"));
            } else if (workOrder.getStatus() == 3) {
                entity.setStatus(I18nUtil.getMessage("export.alert.17"));
            }

            // The Chinese unit words in takenTime are replaced by localized ones, each followed by
            // a space; for example 1天2小时 becomes 1, the day word, a space, 2, the hour word and a
            // space.
            if (StringUtils.isNotBlank(workOrder.getTakenTime())) {
                entity.setTakenTime(workOrder.getTakenTime()
                        .replace("天", I18nUtil.getMessage("day") + " ")
                        .replace("小时", I18nUtil.getMessage("hour") + " ")
                        .replace("分钟", I18nUtil.getMessage("minute") + " ")
                        .replace("秒", I18nUtil.getMessage("second") + " ")
                );
            }
            exportList.add(entity);
        }
        // The file name is the localized export title followed by the current timestamp.
        String fileName = I18nUtil.getMessage("export.work.order") + DateUtils.format(new Date(), "yyyyMMddHHmmsss");
        // The column headers and field order come from the export entity, and the workbook is
        // written to the response.
        ExportExcelUtils.export(response, exportList, fileName, QdWorkOrderExportEntity.getExcelHeaders(), QdWorkOrderExportEntity.EXCEL_FIELDS_WORK_ORDER);
    }

    @ApiOperation("通过设备id查询工单饼图")
    @GetMapping("/getOrderPieByDeviceId/{deviceId}")
    public R getOrderPieByDeviceId(@PathVariable Long deviceId) {
        // The pie-chart data for one device is returned as built by the service.
        List<Map<String,Object>> data = qdWorkOrderService.getOrderPieByDeviceId(deviceId);
        return R.ok().put("data",data);
    }

    @ApiOperation(value = "根据告警id生成工单", notes = "根据告警id生成工单")
    @GetMapping("/saveOrderByAlertId/{alertId}")
    public R saveOrderByAlertId(@PathVariable Long alertId) {
        // The service result code selects the reply: 1 is success, 2 to 4 map to
        // generate.order.error.1 to 3, and anything else is a generic error.
        int result = qdWorkOrderService.saveOrderByAlertId(alertId);
        if (result == 1) {
            return R.ok();
        } else if (result == 2) {
            return R.error(I18nUtil.getMessage("generate.order.error.1"));
        } else if (result == 3) {
            return R.error(I18nUtil.getMessage("generate.order.error.2"));
        } else if (result == 4) {
            return R.error(I18nUtil.getMessage("generate.order.error.3"));
        } else {
            return R.error();
        }
    }

}
