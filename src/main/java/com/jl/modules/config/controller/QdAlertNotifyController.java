/*
 * Serves the alert notification settings under /config/alertNotify, and every endpoint hands its
 * inputs straight to QdAlertNotifyService and wraps the result in an R response. Read endpoints
 * return the service's data under a single key, and the paged ones take page and limit query
 * parameters that default to 1 and 10. Endpoints marked @IsAdmin change settings. Where the
 * service reports a boolean, true becomes R.ok() and false becomes R.error() with no message. The
 * controller keeps no state of its own beyond the injected service.
 */
package com.jl.modules.config.controller;

import com.jl.common.annotation.IsAdmin;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.config.entity.QdAlertNotifyEntity;
import com.jl.modules.config.service.QdAlertNotifyService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "告警通知配置接口" )
@RestController
@RequestMapping( "/config/alertNotify" )
public class QdAlertNotifyController {

    @Autowired
    private QdAlertNotifyService qdAlertNotifyService ;

    /**
     * 获取通知开关配置
     *
     * @return
     */
    @ApiOperation(value = "获取通知开关配置", notes = "获取通知开关配置")
    @GetMapping( "/getNotifySwitch" )
    public R getNotifySwitch() {
        // The whole map from the service is placed under the key switchStatus, so clients read
        // each switch one level below that key.
        Map< String, Object > notifySwitch = qdAlertNotifyService.getNotifySwitch() ;

        return R.ok().put( "switchStatus" , notifySwitch ) ;
    }

    /**
     * 获取通知类型列表
     *
     * @param page
     * @param limit
     * @return
     */
    @ApiOperation(value = "获取通知类型列表", notes = "获取通知类型列表")
    @GetMapping( "/getNotifyList" )
    public R getNotifyList(@RequestParam(defaultValue = "1") int page, @RequestParam(defaultValue = "10") int limit) {
        // Page and limit reach the service unchanged; nothing here rejects zero or negative
        // values.
        PageUtils notifyList = qdAlertNotifyService.getNotifyList(page , limit) ;

        return R.ok().put( "list" , notifyList ) ;
    }

    /**
     * 根据类型修改通知开关
     *
     * @param type
     * @param status
     * @return
     */
    @IsAdmin
    @ApiOperation( value = "根据类型修改通知开关", notes = "根据类型修改通知开关")
    @GetMapping( "/setNotifySwitch/{type}/{status}" )
    public R setNotifySwitch(@PathVariable( "type" ) int type, @PathVariable("status") boolean status) {
        // Spring converts the status path segment to a boolean before this runs, so a segment that
        // is not a boolean fails binding and the service is never called. This call returns
        // nothing, so the endpoint answers ok whenever it completes without throwing.
        qdAlertNotifyService.setNotifySwitch(type , status) ;

        return R.ok() ;
    }

    /**
     * 根据类型修改告警通知开关
     *
     * @param id
     * @param type
     * @param status
     * @return
     */
    @IsAdmin
    @ApiOperation( value = "根据类型修改告警通知开关", notes = "根据类型修改告警通知开关")
    @GetMapping( "/setNotifySwitchByAlert/{id}/{type}/{status}" )
    public R setNotifySwitchByAlert(@PathVariable( "id" ) long id, @PathVariable("type") int type, @PathVariable("status") boolean status) {
        // The id, type and status from the path go to the service together, and its boolean result
        // alone decides between ok and error.
        if ( qdAlertNotifyService.setNotifySwitchByAlert(id, type, status) ) {
            return R.ok() ;
        }

        return R.error() ;
    }

    /**
     * 根据用户id查询告警开启状态列表
     *
     * @param personId
     * @param page
     * @param limit
     * @return
     */
    @ApiOperation( value = "根据用户id查询告警开启状态列表", notes = "根据用户id查询告警开启状态列表")
    @GetMapping( "/getListByPerson/{personId}" )
    public R getPageByPerson(@PathVariable int personId, @RequestParam(defaultValue = "1") int page, @RequestParam(defaultValue = "10") int limit) {
        PageUtils PageByPerson = qdAlertNotifyService.getPageByPerson(personId , page , limit) ;

        return R.ok().put( "list" , PageByPerson ) ;
    }

    /**
     * 修改告警通知
     *
     * @param alertNotify
     * @return
    */
    @IsAdmin
    @ApiOperation( value = "修改告警通知", notes = "修改告警通知" )
    @PostMapping( "/update" )
    public R update(@RequestBody QdAlertNotifyEntity alertNotify) {
        // The request body is passed whole to updateById, and a false result is reported as a bare
        // R.error() with no detail about the cause.
        if ( qdAlertNotifyService.updateById(alertNotify) ) {
            return R.ok() ;
        }

        return R.error() ;
    }
}
