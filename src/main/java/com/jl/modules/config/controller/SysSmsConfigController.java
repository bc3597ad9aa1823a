/*
 * Reads and saves SMS configuration through SysSmsConfigService and sends a test message through
 * SendNotifyService. Only the save endpoint is marked IsAdmin; reading and test sending carry no
 * such annotation. Saving and test sending each turn the service's boolean into ok or a generic
 * error without any message text.
 */
package com.jl.modules.config.controller;

import com.jl.common.annotation.IsAdmin;
import com.jl.common.utils.R;
import com.jl.modules.config.entity.SysSmsConfigEntity;
import com.jl.modules.config.service.SysSmsConfigService;
import com.jl.modules.notify.SendNotifyService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 短信配置接口
 */
@Api(tags = "短信配置接口")
@RestController
@RequestMapping("/config/sms")
public class SysSmsConfigController {
    @Autowired
    private SysSmsConfigService sysSmsConfigService;
    @Autowired
    private SendNotifyService sendNotifyService;

    @ApiOperation(value = "获取短信配置", notes = "获取短信配置列表")
    @GetMapping("/getSmsConfig")
    public R getSmsConfig() {
        List<SysSmsConfigEntity> smsConfig = sysSmsConfigService.getSmsConfig();
        return R.ok().put("smsConfig", smsConfig);
    }

    @IsAdmin
    @ApiOperation(value = "更新短信配置", notes = "更新短信配置")
    @PostMapping("/saveSmsConfig")
    public R saveSmsConfig(@RequestBody SysSmsConfigEntity sysSmsConfigEntity) {
        // The entity is passed to the service as received; a false result gives a bare error with
        // no message key, unlike the IP list endpoints.
        if(sysSmsConfigService.saveSmsConfig(sysSmsConfigEntity)){
            return R.ok();
        } else {
            return R.error();
        }
    }

    /**
     * The type and phone query parameters are both required by RequestParam; a request missing
     * either is rejected by Spring before this method runs.
     */
    @ApiOperation(value = "测试短信配置", notes = "发送测试短信")
    @GetMapping("/sendTestSms")
    public R sendTestSms(@RequestParam int type,@RequestParam String phone) {
        // type and phone go to the service unchanged, with no format check here; a false result
        // gives a bare error, so the caller cannot tell why the test message failed.
        if(sendNotifyService.sendTestSms(type, phone)){
            return R.ok();
        } else {
            return R.error();
        }
    }

}
