/*
 * REST endpoints under sys/qdDeviceCircuitBreaker that list breaker records by page and change a
 * breaker's status. Both pass their input straight to QdDeviceCircuitBreakerService.
 */
package com.jl.modules.sys.controller;

import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.service.QdDeviceCircuitBreakerService;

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
 * 智能空开表
 *
 */
@Api(tags="智能空开接口")
@RestController
@RequestMapping("sys/qdDeviceCircuitBreaker")
public class QdDeviceCircuitBreakerController {
    @Autowired
    private QdDeviceCircuitBreakerService qdDeviceCircuitBreakerService;

    /**
     * 列表
     */
    @ApiOperation(value = "获取智能空开列表", notes = "获取设备分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        PageUtils pageUtils = qdDeviceCircuitBreakerService.queryPage(params);
        return R.ok().put("page",pageUtils);
    }

    /**
     * 切换状态
     */
    @ApiOperation(value ="切换智能空开状态", notes = "切换智能空开状态")
    @GetMapping("/setStatus/{id}/{status}")
    public R setStatus(@PathVariable("id") String id,@PathVariable("status") int status){
        // The id is a string and the status an int, both taken from the path as they are. The
        // service's boolean decides between success and a generic error.
        boolean updated = qdDeviceCircuitBreakerService.setStatus(id,status);
        if (updated){
            return R.ok();
        }
        return R.error();
    }




}
