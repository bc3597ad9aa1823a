/*
 * Returns paged electricity statistics and offers a reset, which asks the service to clear a
 * device's counters through its netty path and maps the boolean result to ok or error.
 */
package com.jl.modules.sys.controller;

import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.service.QdDeviceKwhService;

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
 * 电量统计
 */
@Api(tags="电量统计接口")
@RestController
@RequestMapping("/sys/qdDeviceKwh")
public class QdDeviceKwhController {
    @Autowired
    private QdDeviceKwhService qdDeviceKwhService;

    /**
     * 列表
     */
    @ApiOperation(value="获取设备电量统计列表",notes="获取设备电量统计分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // Parameters are passed to queryPage unchanged.
        PageUtils page = qdDeviceKwhService.queryPage(params);

        return R.ok().put("page", page);
    }

    @ApiOperation(value="重置电量统计数据",notes="重置电量统计数据")
    @GetMapping("/resetData/{deviceId}")
    public R resetData(@PathVariable("deviceId") Long deviceId){
        // The reset is triggered by a GET carrying only the device id. A false result gives an
        // error with no message key, unlike the I18n messages used by the device controllers.
        if(qdDeviceKwhService.nettyResetKwhData(deviceId)){
            return R.ok();
        }else {
            return R.error();
        }
    }

}
