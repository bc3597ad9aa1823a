/*
 * Returns configuration-center navigation for the calling user: the top navigation and the full
 * menu list, both resolved by SysMenuConfigService from the user id that
 * AbstractController.getUserId() supplies. Neither endpoint takes request parameters, so what a
 * caller sees depends only on who is logged in.
 */
package com.jl.modules.config.controller;

import com.jl.common.utils.R;
import com.jl.modules.config.entity.SysMenuConfigEntity;
import com.jl.modules.config.service.SysMenuConfigService;
import com.jl.modules.sys.controller.AbstractController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 配置中心菜单接口
 */
@Api(tags = "配置中心菜单接口")
@RestController
@RequestMapping("/config/menu")
public class SysMenuConfigController extends AbstractController {
    @Autowired
    private SysMenuConfigService sysMenuConfigService;

    @ApiOperation(value = "获取配置中心顶部导航列表", notes = "获取配置中心顶部导航列表")
    @GetMapping("/topNav")
    public R topNav() {
        // Keyed on the current user id, so two callers may get different top navigation from the
        // same endpoint.
        List<SysMenuConfigEntity> topNav = sysMenuConfigService.getTopNav(getUserId());
        return R.ok().put("topNav", topNav);
    }

    @ApiOperation(value = "获取配置中心导航列表", notes = "获取配置中心导航列表")
    @GetMapping("/getMenuConfigList")
    public R getMenuConfigList() {
        List<SysMenuConfigEntity> menuList = sysMenuConfigService.getUserMenuList(getUserId());
        return R.ok().put("menuList", menuList);
    }

}
