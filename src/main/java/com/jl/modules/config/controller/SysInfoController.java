/*
 * Reports configuration read by SysInfoService under /config/info, covering database, login,
 * offline map and network settings. Each GET endpoint returns the service's map unchanged under
 * its own key. Nothing here is cached, so every request asks the service afresh.
 */
package com.jl.modules.config.controller;

import com.jl.common.utils.R;
import com.jl.modules.config.service.SysInfoService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "设备配置文件参数接口" )
@RestController
@RequestMapping( "/config/info" )
public class SysInfoController {

    @Autowired
    private SysInfoService sysInfoService ;

    /**
     * 获取数据库配置文件信息
     *
     * @return
     */
    @ApiOperation(value = "获取数据库配置文件信息", notes = "获取数据库配置文件信息")
    @GetMapping( "/getDbInfo" )
    public R getDbInfo() {
        // The map's keys are set by the service and passed through under dbInfo unchanged.
        Map<String, String> dbInfo = sysInfoService.getDbInfo() ;

        return R.ok().put( "dbInfo" , dbInfo ) ;
    }

    @ApiOperation(value = "获取登录配置文件信息", notes = "获取登录配置文件信息")
    @GetMapping( "/getLoginInfo" )
    public R getLoginInfo() {
        // The login settings follow the same pattern and are returned under loginInfo.
        Map<String, String> loginInfo = sysInfoService.getLoginInfo() ;

        return R.ok().put( "loginInfo" , loginInfo ) ;
    }

    @ApiOperation(value = "获取离线地图配置文件信息", notes = "获取离线地图配置文件信息")
    @GetMapping( "/getMapUrlInfo" )
    public R getMapUrlInfo() {
        // The offline map settings are returned under mapUrlInfo.
        Map<String, String> mapUrlInfo = sysInfoService.getMapUrlInfo() ;

        return R.ok().put( "mapUrlInfo" , mapUrlInfo ) ;
    }

    @ApiOperation(value = "获取网络配置文件信息", notes = "获取网络配置文件信息")
    @GetMapping( "/getNetworkInfo" )
    public R getNetworkInfo() {
        // Unlike the other three endpoints, this map holds Object values, so nested or non-string
        // network data can reach the client.
        Map<String, Object> networkInfo = sysInfoService.getNetworkInfo() ;
        return R.ok().put( "networkInfo" , networkInfo ) ;
    }
}
