/*
 * Read-only REST endpoint under /sys/qdDeviceFire that returns a page of fire-detection records.
 * The query parameters are passed unchanged to QdDeviceFireService.queryPage, and the result is
 * returned under the "page" key.
 */
package com.jl.modules.sys.controller;

import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.service.QdDeviceFireService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 防火检测接口
 *
 */
@Api(tags="防火检测接口")
@RestController
@RequestMapping("/sys/qdDeviceFire")
public class QdDeviceFireController {

    @Autowired
    private QdDeviceFireService qdDeviceFireService;

    @ApiOperation(value = "获取设备防火检测列表", notes = "获取设备防火检测分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // Paging and filter keys in params are read by the service, not checked here.
        PageUtils page = qdDeviceFireService.queryPage(params);
        return R.ok().put("page", page);
    }

}
