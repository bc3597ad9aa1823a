/*
 * Returns paged meter records from QdDeviceMeterService, with no other operations.
 */
package com.jl.modules.sys.controller;

import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.service.QdDeviceMeterService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 设备普通电表
 *
 */
@Api(tags="设备普通电表接口")
@RestController
@RequestMapping("sys/qdDeviceMeter")
public class QdDeviceMeterController {
    @Autowired
    private QdDeviceMeterService qdDeviceMeterService;

    /**
     * 列表
     */
    @ApiOperation(value="获取设备普通电表列表",notes="获取设备普通电表分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // The request parameters are handed to queryPage unchanged, and the page goes out under
        // "page".
        PageUtils page = qdDeviceMeterService.queryPage(params);
        return R.ok().put("page", page);
    }

}
