/*
 * Exposes read and write endpoints for login settings kept by SysConfigService. The read returns
 * the service's string map under "loginConfig"; the write hands the raw request map to
 * saveLoginConfig and is marked IsAdmin, while the read carries no such annotation.
 */
package com.jl.modules.config.controller;

import com.jl.common.annotation.IsAdmin;
import com.jl.common.utils.R;
import com.jl.modules.sys.service.SysConfigService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 登录配置接口
 */
@Api(tags = "登录配置接口")
@RestController
@RequestMapping("/config/login")
public class SysLoginConfigController {
    @Autowired
    private SysConfigService sysConfigService;

    @ApiOperation(value = "获取登录配置", notes = "获取登录配置")
    @GetMapping("/getLoginConfig")
    public R getLoginConfig() {
        Map<String, String > loginConfig = sysConfigService.getLoginConfig();
        return R.ok().put("loginConfig", loginConfig);
    }

    @IsAdmin
    @ApiOperation(value = "更新登录配置", notes = "更新登陆配置")
    @PostMapping("/saveLoginConfig")
    public R saveLoginConfig(@RequestBody Map<String, Object> params) {
        // Returns ok whenever saveLoginConfig returns normally; the method reports no result here,
        // so a failed save can only show up as an exception from the service.
        sysConfigService.saveLoginConfig(params);
        return R.ok();
    }

}
