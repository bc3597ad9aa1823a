/*
 * Reads, saves and tests the mail settings under /config/email. Configuration reads and writes go
 * to SysEmailConfigService, while the test send goes through SendNotifyService. The save endpoint
 * is marked @IsAdmin, and it and the test send turn a false service result into R.error().
 */
package com.jl.modules.config.controller;

import com.jl.common.annotation.IsAdmin;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.R;
import com.jl.modules.config.entity.SysEmailConfigEntity;
import com.jl.modules.config.service.SysEmailConfigService;
import com.jl.modules.notify.SendNotifyService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "邮件配置接口" )
@RestController
@RequestMapping( "/config/email" )
public class SysEmailConfigController {

    @Autowired
    private SysEmailConfigService sysEmailConfigService ;

    @Autowired
    private SendNotifyService sendNotifyService ;

    /**
     * 获取邮件配置列表
     *
     * @return
     */
    @ApiOperation(value = "获取邮件配置", notes = "获取邮件配置列表")
    @GetMapping( "/getEmailConfig" )
    public R getEmailConfig() {
        // The list is returned under emailConfig exactly as the service builds it.
        List<SysEmailConfigEntity> emailConfig = sysEmailConfigService.getEmailConfig() ;

        return R.ok().put( "emailConfig" , emailConfig ) ;
    }

    /**
     * 更新邮件配置
     *
     * @param sysEmailConfigEntity
     * @return
     */
    @IsAdmin
    @ApiOperation(value = "更新邮件配置", notes = "更新邮件配置")
    @PostMapping( "/saveEmailConfig" )
    public R saveEmailConfig(@RequestBody SysEmailConfigEntity sysEmailConfigEntity) {
        // The body entity goes to the service as is, and only its boolean result decides the
        // response.
        if ( sysEmailConfigService.saveEmailConfig(sysEmailConfigEntity) ) {
            return R.ok() ;
        }

        return R.error() ;
    }

    /**
     * 测试邮件配置
     *
     * @param toEmail
     * @return
     */
    @ApiOperation(value = "测试邮件配置", notes = "测试邮件配置")
    @PostMapping( "/sendTestEmail" )
    public R sendTestEmail(@RequestParam String toEmail) {
        // The one address is wrapped in an immutable single-element list, so exactly one recipient
        // is passed to the sender.
        if ( sendNotifyService.sendTestEmail(Collections.singletonList(toEmail)) ) {
            return R.ok() ;
        }

        // On failure the message comes from I18nUtil by key, so its text follows the current
        // locale.
        return R.error(I18nUtil.getMessage("config.center.email.22")) ;
    }
}
