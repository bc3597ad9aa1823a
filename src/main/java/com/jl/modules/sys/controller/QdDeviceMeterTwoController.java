/*
 * Lists three-phase meter records and updates their voltage alarm limits. The whole request body
 * goes to the service, which decides what is stored or sent.
 */
package com.jl.modules.sys.controller;

import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.entity.QdDeviceMeterTwoEntity;
import com.jl.modules.sys.service.QdDeviceMeterTwoService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 设备三相电表
 *
 */
@Api(tags="设备三相电表接口")
@RestController
@RequestMapping("sys/qdDeviceMeterTwo")
public class QdDeviceMeterTwoController {
    @Autowired
    private QdDeviceMeterTwoService qdDeviceMeterTwoService;

    /**
     * 列表
     */
    @ApiOperation(value = "查询设备三项电表列表",notes = "获取设备三相电表分页数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // Parameters pass unchanged to queryPage.
        PageUtils page = qdDeviceMeterTwoService.queryPage(params);
        return R.ok().put("page", page);
    }

    /**
     * 修改
     */
    @ApiOperation(value = "更新设备三相电表电压告警上下限",notes = "更新设备三相电表电压告警上下限")
    @PostMapping("/setUpperLower")
    public R setUpperLower(@RequestBody QdDeviceMeterTwoEntity meterTwo){
        // No device existence or online check happens here, unlike the IP and MAC controllers. The
        // service's boolean maps to ok or to an error with no message.
        if(qdDeviceMeterTwoService.setUpperLower(meterTwo)){
            return R.ok();
        }else{
            return R.error();
        }
    }

}
