/*
 * Exposes a single read-only endpoint that returns a paged list of sensor voltage readings,
 * passing every request parameter straight to QdDeviceSensorVolService.queryPage.
 */
package com.jl.modules.sys.controller;

import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.service.QdDeviceSensorVolService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags="传感器电压检测接口")
@RestController
@RequestMapping("sys/qdDeviceSensorVol")
public class QdDeviceSensorVolController {
    @Autowired
    private QdDeviceSensorVolService qdDeviceSensorVolService;

    /**
     * 设备传感器电压检测分页列表
     */
    @ApiOperation(value = "获取设备传感器电压检测", notes = "传感器电压检测分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // The raw parameter map is forwarded as is; the service decides which keys control paging
        // and filtering.
        PageUtils page = qdDeviceSensorVolService.queryPage(params);

        return R.ok().put("page", page);
    }

}
