/*
 * REST endpoints for IPC records under /sys/qdDeviceIPC. Paged listing and single lookup pass
 * straight to QdDeviceIPCService. searchIPC looks up the parent device by id, checks that it is
 * online, and asks the service to send an IPC search command to it by serial number. The search
 * handler reports success only when that send returns true, and its response carries no search
 * results.
 */
package com.jl.modules.sys.controller;

import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceIPCEntity;
import com.jl.modules.sys.service.QdDeviceIPCService;
import com.jl.modules.sys.service.QdDeviceIpService;
import com.jl.modules.sys.service.QdDeviceService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 设备IPC接口
 *
 */
@Api(tags="设备IPC接口")
@RestController
@RequestMapping("/sys/qdDeviceIPC")
public class QdDeviceIPCController {

    @Autowired
    private QdDeviceIPCService qdDeviceIPCService;
    @Autowired
    private QdDeviceService qdDeviceService;
    @Autowired
    private QdDeviceIpService qdDeviceIpService;

    @ApiOperation(value = "获取设备IPC列表", notes = "获取设备IPC分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        PageUtils page = qdDeviceIPCService.queryPage(params);

        return R.ok().put("page", page);
    }

    @ApiOperation(value = "获取设备IPC信息", notes = "根据id获取设备IPC信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
        // The lookup result is returned under "qdDeviceIPC" without a not-found check.
        QdDeviceIPCEntity qdDeviceIPCEntity = qdDeviceIPCService.selectById(id);

        return R.ok().put("qdDeviceIPC", qdDeviceIPCEntity);
    }

    @SysLog("IPC搜索")
    @ApiOperation(value = "搜索IPC", notes = "根据设备id搜索IPC")
    @GetMapping("/searchIPC/{deviceId}")
    public R searchIPC(@PathVariable("deviceId") String deviceId){
        // deviceId names a device, not an IPC record; a missing device gives the not-initialized
        // message.
        QdDeviceEntity qdDeviceEntity = qdDeviceService.selectById(deviceId);
        if (qdDeviceEntity == null){
            return  R.error(I18nUtil.getMessage("device.not.initialized"));
        }
        // Status null or 2 is treated as offline, and no search command is sent for it.
        if (qdDeviceEntity.getStatus()==null || qdDeviceEntity.getStatus()==2){
            return R.error(I18nUtil.getMessage("device.not.online"));
        }else{
            // A false result from the send falls through to the plain R.error below, which differs
            // from the offline message.
            if (qdDeviceIPCService.nettySearchIPC(qdDeviceEntity.getSerialNumber())){
                return R.ok();
            }
        }
        return R.error();
    }

}
