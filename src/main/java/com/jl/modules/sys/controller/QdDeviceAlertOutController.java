/*
 * Serves REST endpoints for a device's external alarm records: paged listing, lookup, create,
 * update, batch delete and a per-device listing. Three further endpoints change alarm behaviour.
 * updateValueAlertOut toggles the stored trigger value between "1" and "2", and updateSwitch sets
 * an on/off switch. Both first send a command through the service's netty call and write the
 * database only when that call returns true. updateSwitch also records a SysOperationLog entry,
 * and a failure there is logged and swallowed so the switch result stands. setNotifySwitchByAlert
 * is marked @IsAdmin and leaves all the work to the service.
 */
package com.jl.modules.sys.controller;

import com.jl.common.annotation.IsAdmin;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.entity.QdDeviceAlertOutEntity;
import com.jl.modules.sys.entity.SysOperationLog;
import com.jl.modules.sys.service.QdDeviceAlertOutService;
import com.jl.modules.sys.service.SysOperationLogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 设备外部告警接口
 */
@Api(tags = "设备外部告警接口")
@RestController
@RequestMapping("sys/qddevicealertout")
public class QdDeviceAlertOutController {
    @Autowired
    private QdDeviceAlertOutService qdDeviceAlertOutService;
    @Autowired
    private SysOperationLogService sysOperationLogService;

    /**
     * Only updateSwitch uses this, to report operation-log failures.
     */
    private Logger log = LoggerFactory.getLogger(getClass());

    /**
     * 列表
     */
    @ApiOperation(value = "获取设备外部告警列表", notes = "获取设备外部告警分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params) {
        PageUtils page = qdDeviceAlertOutService.queryPage(params);

        return R.ok().put("page", page);
    }


    /**
     * 更改外部告警触发条件
     */
    @SysLog("更改外部告警触发条件")
    @ApiOperation(value = "更改外部告警触发条件", notes = "根据id更改外部告警触发条件")
    @GetMapping("/updateValueAlertOut/{id}")
    public R updateValueAlertOut(@PathVariable("id") Long id) {
        QdDeviceAlertOutEntity qdDeviceAlertOut = qdDeviceAlertOutService.selectById(id);
        // A missing record returns update.failed before any command is built.
        if (qdDeviceAlertOut == null) {
            return R.error(I18nUtil.getMessage("update.failed"));
        }
        // 根据告警类型确定指令类型
        int type = 3;
        // The command type is 3 by default and 4 when the alarm type is 2, so every other alarm
        // type, including 1, sends 3.
        if (qdDeviceAlertOut.getType() == 2) {
            type = 4;
        }
        // The value toggles: a stored "1" sends 2, and anything else, including "2" or null, sends
        // 1.
        int value = 1;
        if (qdDeviceAlertOut != null && "1".equals(qdDeviceAlertOut.getValue())) {
            value = 2;
        }
        // The device receives the serial number, command type, alarm number and the new value.
        if (qdDeviceAlertOutService.nettyUpdateAlertOutSwitch(qdDeviceAlertOut.getSerialNumber(), type, qdDeviceAlertOut.getWarnno(), value)) {
            // The value is stored as the string "1" or "2", the form compared against when the
            // next toggle is computed.
            qdDeviceAlertOut.setValue(value + "");
            // The database changes only after the device send succeeds.
            qdDeviceAlertOutService.updateById(qdDeviceAlertOut);
            return R.ok();
        } else {
            return R.error(I18nUtil.getMessage("update.failed"));
        }
    }

    /**
     * 信息
     */
    @ApiOperation(value = "获取设备外部告警信息", notes = "根据id获取设备外部告警信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id) {
        QdDeviceAlertOutEntity qdDeviceAlertOut = qdDeviceAlertOutService.selectById(id);

        return R.ok().put("qdDeviceAlertOut", qdDeviceAlertOut);
    }

    /**
     * 保存
     */
    @SysLog("保存外部告警信息")
    @ApiOperation(value = "新增外部告警信息", notes = "新增外部告警信息")
    @PostMapping("/save")
    public R save(@RequestBody QdDeviceAlertOutEntity qdDeviceAlertOut) {
        qdDeviceAlertOutService.insert(qdDeviceAlertOut);

        return R.ok();
    }

    /**
     * 修改
     */
    @SysLog("修改外部告警信息")
    @ApiOperation(value = "修改外部告警信息", notes = "修改外部告警信息")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceAlertOutEntity qdDeviceAlertOut) {
        qdDeviceAlertOutService.updateById(qdDeviceAlertOut);

        return R.ok();
    }

    /**
     * 删除
     */
    @SysLog("删除外部告警信息")
    @ApiOperation(value = "删除外部告警信息", notes = "根据id批量删除外部告警信息")
    @PostMapping("/delete")
    @RequiresPermissions("sys:qddevicealertout:delete")
    public R delete(@RequestBody Long[] ids) {
        qdDeviceAlertOutService.deleteBatchIds(Arrays.asList(ids));

        return R.ok();
    }

    /**
     * 操作外部告警单路开关
     */
    @SysLog("操作外部告警单路开关")
    @ApiOperation(value = "操作外部告警单路开关", notes = "操作外部告警单路开关(1 开，2 关)")
    @GetMapping("/updateSwitch/{id}/{type}")
    public R updateSwitch(@PathVariable("id") Long id, @PathVariable("type") int type) {
        QdDeviceAlertOutEntity deviceOutEntity = qdDeviceAlertOutService.selectById(id);
        if (deviceOutEntity == null) {
            return R.error(I18nUtil.getMessage("all.error"));
        }
        // Unlike updateValueAlertOut, this passes the alarm's own type as the command type without
        // mapping it, and the path type as the value.
        if (qdDeviceAlertOutService.nettyUpdateAlertOutSwitch(deviceOutEntity.getSerialNumber(), deviceOutEntity.getType(), deviceOutEntity.getWarnno(), type)) {
            // The switch is stored as a string, for example "1" for on.
            deviceOutEntity.setSwitchs(type + "");
            qdDeviceAlertOutService.updateById(deviceOutEntity);

            // The switch has already been sent and saved, so a logging failure is caught here and
            // the call still returns ok.
            try {
                SysOperationLog sysOperationLog = new SysOperationLog();
                sysOperationLog.setDeviceId(deviceOutEntity.getDeviceId());
                sysOperationLog.setSerialNumber(deviceOutEntity.getSerialNumber());
                sysOperationLog.setOperationModule("外部告警");
                sysOperationLog.setModuleNo(deviceOutEntity.getWarnno());
                // Only 1 and 2 map to an operation mode; any other type leaves it unset.
                if (type == 1) {
                    sysOperationLog.setOperationMode("开启");
                } else if (type == 2) {
                    sysOperationLog.setOperationMode("关闭");
                }
                sysOperationLogService.insertLog(sysOperationLog);
            } catch (Exception e) {
                // Only the exception message is logged, without the stack trace.
                log.error(e.getMessage() + "添加操作日志失败！");
            }
            return R.ok();
        } else {
            return R.error(I18nUtil.getMessage("all.error"));
        }
    }

    /**
     * 根据类型修改告警通知开关
     */
    @IsAdmin
    @ApiOperation(value = "根据类型修改告警通知开关", notes = "根据类型修改告警通知开关")
    @GetMapping("/setNotifySwitchByAlert/{id}/{type}/{status}")
    public R setNotifySwitchByAlert(@PathVariable("id") Long id,
                                    @PathVariable("type") Integer type,
                                    @PathVariable("status") boolean status) {
        // The service's boolean becomes a bare ok or an error with no message.
        if (qdDeviceAlertOutService.setNotifySwitchByAlert(id, type, status)) {
            return R.ok();
        } else {
            return R.error();
        }
    }

    /**
     * 根据设备id获取外部告警
     */
    @GetMapping("/getDeviceOutAlertData/{deviceId}")
    @ApiOperation(value = "获取设备内部告警信息", notes = "根据设备id获取内部告警信息")
    public R getDeviceOutAlertData(@PathVariable("deviceId") Long deviceId) {
        // Only deviceId is set, as a string; the page's list alone is returned under "data".
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId.toString());
        PageUtils page = qdDeviceAlertOutService.queryPage(params);
        return R.ok().put("data", page.getList());
    }

}
