/*
 * Serves REST endpoints for a device's internal alarm records: paged listing, lookup, create,
 * update, batch delete, a per-device listing and a switch command. updateSwitch loads the alarm,
 * then its owning device through QdDeviceService. It forwards the command to the service only when
 * the device's status is set and not 2, and returns the service's R as is. Info, save, update and
 * delete carry Shiro permission checks; list, updateSwitch and getDeviceInAlertData carry none.
 */
package com.jl.modules.sys.controller;

import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.entity.QdDeviceAlertInEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.service.QdDeviceAlertInService;
import com.jl.modules.sys.service.QdDeviceService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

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
 * 设备内部告警接口
 */
@Api(tags = "设备内部告警接口")
@RestController
@RequestMapping("sys/qddevicealertin")
public class QdDeviceAlertInController {
    @Autowired
    private QdDeviceAlertInService qdDeviceAlertInService;

    /**
     * Only updateSwitch uses this, to read the owning device's status.
     */
    @Autowired
    private QdDeviceService qdDeviceService;

    /**
     * 列表
     */
    @ApiOperation(value = "获取设备内部告警列表", notes = "获取设备内部告警分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        PageUtils page = qdDeviceAlertInService.queryPage(params);

        return R.ok().put("page", page);
    }


    /**
     * The path type is passed through unchecked; the API notes give 1 for on and 2 for off.
     */
    @SysLog("操作内部告警单路开关")
    @ApiOperation(value = "操作内部告警单路开关",notes = "操作内部告警单路开关（1、开，2、关）")
    @GetMapping("/updateSwitch/{id}/{type}")
    public R updateSwitch(@PathVariable("id") Long id,@PathVariable("type") int type ){
        QdDeviceAlertInEntity deviceAlertInEntity = qdDeviceAlertInService.selectById(id);
        // The device is found through the alarm's deviceId, so the alarm must be loaded first.
        QdDeviceEntity deviceEntity = qdDeviceService.selectById(deviceAlertInEntity.getDeviceId());
        // A null status is treated like status 2 and answered with device.not.online; status 1,
        // for example, goes ahead.
        if (deviceEntity.getStatus() != null && deviceEntity.getStatus() != 2) {
            // The R built by the service is returned directly, so the success and error messages
            // come from it.
            return qdDeviceAlertInService.nettyUpdateAlertInSwitch(deviceEntity,deviceAlertInEntity,type);
        }else {
            return R.error(I18nUtil.getMessage("device.not.online"));
        }
    }

    /**
     * 信息
     */
    @GetMapping("/info/{id}")
    @ApiOperation(value = "获取设备内部告警信息",notes = "根据id获取设备内部告警信息")
    @RequiresPermissions("sys:qddevicealertin:info")
    public R info(@PathVariable("id") Long id){
        QdDeviceAlertInEntity qdDeviceAlertIn = qdDeviceAlertInService.selectById(id);

        return R.ok().put("qdDeviceAlertIn", qdDeviceAlertIn);
    }

    /**
     * 保存
     */
    @SysLog("保存内部告警信息")
    @ApiOperation(value = "新增内部告警信息",notes = "新增内部告警信息")
    @PostMapping("/save")
    @RequiresPermissions("sys:qddevicealertin:save")
    public R save(@RequestBody QdDeviceAlertInEntity qdDeviceAlertIn){
        qdDeviceAlertInService.insert(qdDeviceAlertIn);

        return R.ok();
    }

    /**
     * 修改
     */
    @SysLog("修改内部告警信息")
    @ApiOperation(value = "修改内部告警信息",notes = "修改内部告警信息")
    @PostMapping("/update")
    @RequiresPermissions("sys:qddevicealertin:update")
    public R update(@RequestBody QdDeviceAlertInEntity qdDeviceAlertIn){
        // Only the database row changes; no command is sent to the device.
        qdDeviceAlertInService.updateById(qdDeviceAlertIn);

        return R.ok();
    }

    /**
     * 删除
     */
    @SysLog("删除内部告警信息")
    @ApiOperation(value = "删除内部告警信息",notes = "根据id批量删除内部告警信息")
    @PostMapping("/delete")
    @RequiresPermissions("sys:qddevicealertin:delete")
    public R delete(@RequestBody Long[] ids){
        qdDeviceAlertInService.deleteBatchIds(Arrays.asList(ids));

        return R.ok();
    }

    /**
     * 根据设备id获取内部告警
     */
    @GetMapping("/getDeviceInAlertData/{deviceId}")
    @ApiOperation(value = "获取设备内部告警信息", notes = "根据设备id获取内部告警信息")
    public R getDeviceInAlertData(@PathVariable("deviceId") Long deviceId) {
        // Only deviceId is set, as a string, matching the string values a query-string map would
        // hold.
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId",deviceId.toString());
        PageUtils page = qdDeviceAlertInService.queryPage(params);
        // Only the page's list is returned under "data", without the paging totals, and no paging
        // keys are passed to queryPage.
        return R.ok().put("data", page.getList());
    }
}
