/*
 * Exposes the map configuration list and an update endpoint backed by SysMapConfigService. The
 * list comes back unfiltered under "mapConfig", and saving updates a single row chosen by the id
 * carried in the request body.
 */
package com.jl.modules.config.controller;

import com.jl.common.utils.R;
import com.jl.modules.config.entity.SysMapConfigEntity;
import com.jl.modules.config.service.SysMapConfigService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 地图配置接口
 */
@Api(tags = "地图配置接口")
@RestController
@RequestMapping("/config/map")
public class SysMapConfigController {
    @Autowired
    private SysMapConfigService sysMapConfigService;

    @ApiOperation(value = "获取地图配置列表", notes = "获取地图配置列表")
    @GetMapping("/getMapConfig")
    public R getMapConfig() {
        List<SysMapConfigEntity> mapConfig = sysMapConfigService.getMapConfig();
        return R.ok().put("mapConfig", mapConfig);
    }

    @ApiOperation(value = "更新地图配置", notes = "更新地图配置")
    @PostMapping("/saveMapConfig")
    public R saveMapConfig(@RequestBody SysMapConfigEntity sysMapConfigEntity) {
        // MyBatis-Plus updateById returns false when no row was updated, for example when the
        // body's id matches no row; that case becomes a generic error with no message.
        if(sysMapConfigService.updateById(sysMapConfigEntity)){
            return R.ok();
        }
        return R.error();
    }

}
