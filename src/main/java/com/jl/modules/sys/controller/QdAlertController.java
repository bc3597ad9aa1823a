/*
 * Serves the device alarm REST endpoints. Paging and statistics queries go to QdAlertService, and
 * single-alert CRUD is guarded by Shiro permissions. Bulk deletion and acknowledgement also touch
 * work orders through QdWorkOrderDao or QdWorkOrderService, and there is an Excel export and a
 * per-device summary. A static synchronized popupList is shared by all requests as a queue:
 * setPopupList appends alarms and layerPopup drains at most five per call. Status 1 is read as the
 * unhandled state throughout: acknowledgement moves such alerts to 3, and the export and device
 * summary label or count by that code.
 */
package com.jl.modules.sys.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.exportEntitys.QdAlertExportEntity;
import com.jl.common.utils.DateUtils;
import com.jl.common.utils.ExportExcelUtils;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.validator.ValidatorUtils;
import com.jl.modules.sys.dao.QdAlertDao;
import com.jl.modules.sys.dao.QdWorkOrderDao;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.entity.QdWorkOrderEntity;
import com.jl.modules.sys.service.QdAlertService;
import com.jl.modules.sys.service.QdWorkOrderService;
import com.jl.modules.utils.GetAlarmI18nData;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @描述: 设备告警controller
 */
@Api(tags = "设备告警接口")
@RestController
@RequestMapping("sys/qdalert")
public class QdAlertController {

    @Autowired
    private QdAlertService qdAlertService;
    @Autowired
    private QdWorkOrderService qdWorkOrderService;
    @Autowired
    private GetAlarmI18nData getAlarmI18nData;
    @Resource
    private QdAlertDao qdAlertDao;
    @Resource
    private QdWorkOrderDao qdWorkOrderDao;

    /**
     * 告警弹窗数据
     */
    private static final List<QdAlertEntity> popupList = Collections.synchronizedList(new ArrayList<>());

    /**
     * 单次返回数量
     */
    private static final int SINGLE_MAX_RETURN_COUNT = 5;

    /**
     * 格式化
     */
    private static final FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    /**
     * 功能描述: 查询设备告警列表
     * 参数描述: @param params
     */
    @ApiOperation(value = "获取设备告警列表", notes = "获取设备告警分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params) {
        PageUtils page = qdAlertService.queryPage(params);
        return R.ok().put("page", page);
    }

    /**
     * 功能描述: 查询筛选后数据告警列表
     * 参数描述: @param params
     */
    @ApiOperation(value = "获取筛选后的设备告警列表", notes = "获取筛选后的设备告警分页列表数据")
    @PostMapping("/queryList")
    public R queryList(@RequestBody Map<String, Object> params) {
        PageUtils page = qdAlertService.queryPage(params);
        return R.ok().put("page", page);
    }

    /**
     * 功能描述: 获取地图告警统计
     */
    @ApiOperation(value = "获取报警统计", notes = "获取报警统计")
    @GetMapping("/statisticsmap")
    public R statisticsmap() {
        // The filter is fixed to status "1", so the map only counts unhandled alarms; the
        // /statistics endpoint below takes its filters from the caller instead.
        Map<String, Object> params = new HashMap<>();
        params.put("status", "1");
        List<Map<String,Object>> list = qdAlertService.alertStatistics(params);
        return R.ok().put("data",list);
    }
    /**
     * 功能描述: 获取地图告警统计
     */
    @ApiOperation(value = "获取地图报警统计", notes = "获取地图报警统计")
    @PostMapping("/statistics")
    public R statistics(@RequestParam Map<String, Object> params) {
        List<Map<String,Object>> list = qdAlertService.alertStatistics(params);
        return R.ok().put("data",list);
    }

    /**
     * 功能描述: 查询其中一个实体类的信息
     * 参数描述: @param id
     */
    @ApiOperation(value = "获取设备告警信息", notes = "获取设备告警信息")
    @GetMapping("/info/{id}")
    @RequiresPermissions("sys:qdalert:info")
    public R info(@PathVariable("id") Long id) {
        QdAlertEntity qdAlert = qdAlertService.selectById(id);
        return R.ok().put("qdAlert", qdAlert);
    }

    /**
     * 功能描述: 初始化一个实体类信息
     * 参数描述: @param qdAlert
     */
    @SysLog("保存告警信息")
    @ApiOperation(value = "新增告警信息", notes = "新增告警信息")
    @PostMapping("/save")
    @RequiresPermissions("sys:qdalert:save")
    public R save(@RequestBody QdAlertEntity qdAlert) {
        qdAlertService.insert(qdAlert);
        return R.ok();
    }

    /**
     * 功能描述: 修改告警信息
     * 参数描述: @param qdAlert
     */
    @SysLog("修改告警信息")
    @ApiOperation(value = "修改告警信息", notes = "修改告警信息")
    @PostMapping("/update")
    @RequiresPermissions("sys:qdalert:update")
    public R update(@RequestBody QdAlertEntity qdAlert) {
        // Validation has to come first because updateAllColumnById writes every column, so fields
        // absent from the request body would be stored as null.
        ValidatorUtils.validateEntity(qdAlert);        //校验类型
        qdAlertService.updateAllColumnById(qdAlert);//全部更新
        return R.ok();
    }

    /**
     * 功能描述: 批量删除实体类数据
     * 参数描述: @param ids
     */
    @SysLog("删除告警信息")
    @ApiOperation(value = "删除告警信息", notes = "根据id批量删除告警信息")
    @PostMapping("/delete")
    @RequiresPermissions("sys:qdalert:delete")
    public R delete(@RequestBody Long[] ids) {
        //删除告警
        qdAlertService.deleteBatchIds(Arrays.asList(ids));
        //并更改对应的工单状态
        qdWorkOrderDao.updateStatus(3, Arrays.asList(ids));
        return R.ok();
    }

    /**
     * 功能描述: 清空所有告警数据
     */
    @GetMapping("/clearAll")
    @RequiresPermissions("sys:qdalert:delete")
    public R clearAll() {
        //获取所有告警
        List<QdAlertEntity> alertEntities = qdAlertService.selectList(null);
        // Rows are fetched before the delete because their ids are needed afterwards; a null
        // wrapper selects and deletes every alert row.
        qdAlertService.delete(null);
        //并且更改所有工单的状态
        List<Long> ids = alertEntities.stream().map(QdAlertEntity::getId).collect(Collectors.toList());
        // The ids of the deleted alerts go with status 3, the same call delete makes; an empty
        // table yields an empty id list, which is still passed on.
        qdWorkOrderDao.updateStatus(3,ids);
        return R.ok();
    }

    /**
     * 功能描述: 故障类型下拉列表
     * 参数描述:
     */
    @ApiOperation(value = "故障类型下拉列表", notes = "故障类型下拉分页列表数据")
    @GetMapping("/selectAlertName")
    public R selectAlertName() {
        List<Map<String,Object>> list = qdAlertService.selectDropList();
        return R.ok().put("list",list);
    }

    /**
     * 功能描述: 告警一键消警
     * 参数描述: 更改为已处理状态（并且未通知告警）
     */
    @SysLog("更新告警状态")
    @ApiOperation(value = "更新告警状态", notes = "根据id更新告警状态")
    @PostMapping("/updateStatus")
    public R updateStatus(@RequestBody Long[] ids) {
        // One timestamp is taken up front so every alert acknowledged in this call gets the same
        // dispose time.
        Date date = new Date();
        List<QdAlertEntity> alerts =  qdAlertService.selectBatchIds(Arrays.asList(ids));
        //构建Map<id,status>
        Map<Long,Integer> statusById =
            alerts.stream().collect(Collectors.toMap(QdAlertEntity::getId,QdAlertEntity::getStatus));
        //判断是否已经没有工单生成了
        List<QdAlertEntity> updateList = new LinkedList<>();
        // The loop walks the requested ids, not the fetched rows. An id with no stored alert has a
        // null status and is skipped, and only alerts still at status 1 are queued for status 3.
        // For example, ids [4, 7] where alert 4 has status 1 and alert 7 has status 3 produce a
        // single update for 4, so repeating the call leaves handled alerts alone.
        for (Long id : ids) {
            Integer status = statusById.get(id);
            if (status != null && status == 1) {
                // A new entity is built instead of reusing the fetched row, so only id, status and
                // dispose time are set and the other properties stay null.
                QdAlertEntity qdAlertEntity = new QdAlertEntity();
                qdAlertEntity.setId(id);
                qdAlertEntity.setStatus(3);
                qdAlertEntity.setDisposeTime(date);
                updateList.add(qdAlertEntity);
            }
        }
        //更新告警状态
        if(qdAlertService.updateBatchById(updateList)){
            //查询所有告警id的工单
            List<Long> alertIds = updateList.stream().map(QdAlertEntity::getId).collect(Collectors.toList());
            // Work orders are looked up by alert_id only for alerts that actually changed; if none
            // of them has an order the call still ends in success.
            List<QdWorkOrderEntity> workList = qdWorkOrderService.selectList(new EntityWrapper<QdWorkOrderEntity>().in("alert_id",alertIds));
            //有工单更新处理状态
            if(!workList.isEmpty()){
                List<Long> workIds = workList.stream().map(QdWorkOrderEntity::getId).collect(Collectors.toList());
                // A failed work-order update turns the response into an error even though the
                // alert statuses were already written above.
                if(!qdWorkOrderService.updateStatus(workIds)){
                    return R.error();
                }
            }
            return R.ok();
        }else{
            return R.error();
        }
    }

    /**
     * 导出告警信息
     *
     * @param response 响应
     */
    @SysLog("导出告警信息")
    @ApiOperation(value = "导出告警信息", notes = "导出告警信息")
    @GetMapping("/export")
    public void export(HttpServletResponse response) throws Exception {
        //构建查询条件
        List<QdAlertEntity> list = getAlarmI18nData.formAlert(qdAlertDao.queryPageAllAlert(new HashMap<>()));
        List<QdAlertExportEntity> exportList = new ArrayList<>();
        for (QdAlertEntity alert : list) {
            // Missing create or dispose times become empty strings, so the cell stays blank
            // instead of reaching format with null.
            QdAlertExportEntity exportEntity = QdAlertExportEntity.builder().deviceSn(alert.getDeviceSn())
                    .regionName(alert.getRegionName()).ip(alert.getIp()).address(alert.getAddress())
                    .alertName(alert.getAlertName()).describe(alert.getDescribe())
                    .createTime(alert.getCreateTime() == null ? "" : format.format(alert.getCreateTime()))
                    .disposeTime(alert.getDisposeTime() == null ? "" : format.format(alert.getDisposeTime())).build();
            // Type codes map to four labels: 1 and 2 share one message, 3 and 5 share another, 4
            // has its own, and any other code gets the last one.
            if (alert.getAlertType() == 1 || alert.getAlertType() == 2) {
                exportEntity.setAlertType(I18nUtil.getMessage("export.alert.11"));
            } else if (alert.getAlertType() == 3 || alert.getAlertType() == 5) {
                exportEntity.setAlertType(I18nUtil.getMessage("export.alert.12"));
            } else if (alert.getAlertType() == 4) {
                exportEntity.setAlertType(I18nUtil.getMessage("export.alert.13"));
            } else {
                exportEntity.setAlertType(I18nUtil.getMessage("export.alert.14"));
            }
            // Only statuses 1, 2 and 3 receive a label; any other status leaves the status column
            // unset.
            if (alert.getStatus() == 1) {
                exportEntity.setStatus(I18nUtil.getMessage("export.alert.15"));
            } else if (alert.getStatus() == 2) {
                exportEntity.setStatus(I18nUtil.getMessage("export.alert.16"));
            } else if (alert.getStatus() == 3) {
                exportEntity.setStatus(I18nUtil.getMessage("export.alert.17"));
            }
            exportList.add(exportEntity);
        }
        // The file name is the localized export title followed by the current time.
        String fileName = I18nUtil.getMessage("export.alert") + DateUtils.format(new Date(), "yyyyMMddHHmmsss");
        ExportExcelUtils.export(response, exportList, fileName, QdAlertExportEntity.getExcelHeaders(),
                QdAlertExportEntity.EXCEL_FIELDS_ALERT);
    }

    /**
     * 功能描述: 查询最新的一条告警
     * 参数描述:
     */
    @ApiOperation(value = "查询最新的一条告警", notes = "查询最新的一条告警")
    @GetMapping("/alertVoice")
    public R updateStatus() {
        // Ordering by create_time descending and appending the raw SQL "limit 1" returns only the
        // newest alarm.
        QdAlertEntity lastAlert = qdAlertService.selectOne(new EntityWrapper<QdAlertEntity>().orderBy("create_time", false).last("limit 1"));
        // An empty table is reported as an error carrying a localized no-data message, not as an
        // empty success.
        if (lastAlert == null) {
            return R.error(I18nUtil.getMessage("device.not.data"));
        }
        return R.ok().put("alert", lastAlert);
    }

    /**
     * 功能描述: 新增的告警放入弹窗集合
     * 参数描述:
     */
    public static void setPopupList(QdAlertEntity qdAlert) {
        // Appends to the shared queue that layerPopup drains; the method is static so it can be
        // called without a controller instance.
        popupList.add(qdAlert);
    }

    /**
     * 功能描述: 告警弹窗方法，每次最多返回5条
     * 参数描述:
     */
    @ApiOperation(value = "返回告警弹窗数据", notes = "返回告警弹窗数据")
    @GetMapping("/layerPopup")
    public R layerPopup() {
        List<QdAlertEntity> result;
        // The size check, read and removal all hold the list's own monitor, the same lock
        // synchronizedList uses for add. An alarm appended concurrently therefore cannot be
        // cleared without being returned.
        synchronized (popupList) {
            // With five or fewer queued, everything is returned and the queue emptied. With seven,
            // the first five are returned and removed through the subList view, leaving the last
            // two for the next poll.
            if (popupList.size() <= SINGLE_MAX_RETURN_COUNT) {
                // The localized result is copied into a new list before the entries are cleared
                // from popupList.
                result = new ArrayList<>(getAlarmI18nData.formAlert(popupList));
                popupList.clear();
            } else {
                result = new ArrayList<>(getAlarmI18nData.formAlert(popupList.subList(0, SINGLE_MAX_RETURN_COUNT)));
                popupList.subList(0, SINGLE_MAX_RETURN_COUNT).clear();
            }
        }
        return R.ok().put("list", result);
    }


    @ApiOperation("通过设备id查询告警饼图")
    @GetMapping("/getAlertPieByDeviceId/{deviceId}")
    public R getAlertPieByDeviceId(@PathVariable Long deviceId){
        List<Map<String,Object>> alertPieByDeviceId = qdAlertService.getAlertPieByDeviceId(deviceId);
        return R.ok().put("data",alertPieByDeviceId);
    }

    @ApiOperation("通过设备id查询告警")
    @GetMapping("/getDeviceAlertData/{deviceId}")
    public R getDeviceAlertData(@PathVariable Long deviceId){
        // Every alert row for the device is counted, whatever its status or age.
        List<QdAlertEntity> list = qdAlertService.selectList(new EntityWrapper<QdAlertEntity>().eq("device_id", deviceId));
        Map<String,Object> map = new HashMap<>();
        double deviceOnAlertCount = 0;
        double deviceOffAlertCount = 0;
        double deviceRateAlert = 0;
        // Status 1 is tallied as deviceOffAlertCount (unhandled); every other status, including
        // null-free values like 2 or 3, goes to deviceOnAlertCount.
        for ( QdAlertEntity entity : list ) {
            if(entity.getStatus()==1){
                deviceOffAlertCount++;
            }else{
                deviceOnAlertCount++;
            }
        }
        // The rate is the share of unhandled alerts in percent: 3 of 4 gives 75.0, and the cast
        // below makes it 75. With no alerts 0.0 / 0 is NaN, which the int cast turns into 0; the
        // two counts stay doubles in the map.
        deviceRateAlert= (deviceOffAlertCount / list.size()) * 100;
        map.put("deviceOnAlertCount",deviceOnAlertCount);
        map.put("deviceOffAlertCount",deviceOffAlertCount);
        map.put("deviceRateAlert",(int)deviceRateAlert);
        return R.ok().put("deviceAlertData",map);
    }
}
