/*
 * Exposes a single read-only endpoint that returns a paged list of sensor current readings,
 * passing every request parameter straight to QdDeviceSensorCurrService.queryPage.
 */
package com.jl.modules.sys.controller;

import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.service.QdDeviceSensorCurrService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags="传感器电流检测接口")
@RestController
@RequestMapping("sys/qdDeviceSensorCurr")
public class QdDeviceSensorCurrController {
    @Autowired
    private QdDeviceSensorCurrService qdDeviceSensorCurrService;

    /**
     * 设备传感器电流检测分页列表
     */
    @ApiOperation(value = "获取设备传感器电流检测", notes = "传感器电流检测分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // All query-string parameters go through unchanged, so paging and filtering depend
        // entirely on what queryPage reads from the map.
        PageUtils page = qdDeviceSensorCurrService.queryPage(params);

        return R.ok().put("page", page);
    }

}
