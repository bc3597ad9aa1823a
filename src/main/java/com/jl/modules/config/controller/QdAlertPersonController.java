/*
 * Manages which users receive alert notifications, under /config/alertPerson, with each endpoint
 * delegating to QdAlertPersonService. Three paged lookups return the service's PageUtils under the
 * key list, with page defaulting to 1 and limit to 10. These cover users already set up and the
 * two pools, back-end and app, of users not yet set up. The @IsAdmin endpoints add users, remove
 * users or flip a per-user switch by type. Only the switch change reports failure as R.error(),
 * while adding and deleting answer ok whenever the service call returns without throwing.
 */
package com.jl.modules.config.controller;

import com.jl.common.annotation.IsAdmin;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.config.service.QdAlertPersonService;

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

@Api(tags = "通知列表配置接口" )
@RestController
@RequestMapping( "/config/alertPerson" )
public class QdAlertPersonController {

    @Autowired
    private QdAlertPersonService qdAlertPersonService ;

    /**
     * 获取后台的通知用户列表
     *
     * @param page: 页码
     * @param limit: 每页行数
     * @return
     */
    @ApiOperation(value = "获取后台的通知用户列表", notes = "获取后台的通知用户列表")
    @GetMapping( "/getPersonList" )
    public R getPersonList(@RequestParam(defaultValue = "1") int page, @RequestParam(defaultValue = "10") int limit) {
        // Page and limit are forwarded as given, so an out-of-range page yields whatever the
        // service returns for it.
        PageUtils personList = qdAlertPersonService.getPersonList(page , limit) ;

        return R.ok().put( "list" , personList ) ;
    }

    /**
     * 获取未设置通知的后台用户列表
     *
     * @param page
     * @param limit
     * @return
     */
    @ApiOperation(value = "获取未设置通知的后台用户列表", notes = "获取未设置通知的后台用户列表")
    @GetMapping( "/getNotInPersonList" )
    public R getNotInPersonList(@RequestParam(defaultValue = "1") int page, @RequestParam(defaultValue = "10") int limit) {
        // This lookup serves back-end users, and the next endpoint makes the same shaped request
        // for app users, so the two differ only in the service method called.
        PageUtils personList = qdAlertPersonService.getNotInPersonList(page , limit) ;

        return R.ok().put( "list" , personList ) ;
    }

    /**
     * 获取未设置通知的APP用户列表
     *
     * @param page
     * @param limit
     * @return
     */
    @ApiOperation(value = "获取未设置通知的APP用户列表", notes = "获取未设置通知的APP用户列表")
    @GetMapping( "/getNotInPersonListByApp" )
    public R getNotInPersonListByApp(@RequestParam(defaultValue = "1") int page, @RequestParam(defaultValue = "10") int limit) {
        PageUtils personList = qdAlertPersonService.getNotInPersonListByApp(page , limit) ;

        return R.ok().put( "list" , personList ) ;
    }

    /**
     * 根据类型修改用户通知开关
     *
     * @param id
     * @param type
     * @param status
     * @return
     */
    @IsAdmin
    @ApiOperation( value = "根据类型修改用户通知开关", notes = "根据类型修改用户通知开关")
    @GetMapping( "/setNotifySwitchByPerson/{id}/{type}/{status}" )
    public R setNotifySwitchByPerson(@PathVariable( "id" ) long id, @PathVariable("type") int type, @PathVariable("status") boolean status) {
        // The switch is chosen by the numeric type in the path, and the service's boolean result
        // maps directly to ok or error.
        if ( qdAlertPersonService.setNotifySwitchByPerson(id, type, status) ) {
            return R.ok() ;
        }

        return R.error() ;
    }

    /**
     * 根据用户id添加后台通知用户
     *
     * @param map
     * @return
     */
    @IsAdmin
    @ApiOperation( value = "根据用户id添加后台通知用户", notes = "根据用户id添加后台通知用户")
    @PostMapping( "/addPerson" )
    public R addPerson(@RequestBody Map<String, Object> map) {
        // The raw JSON map is passed on unchecked, so the keys it must carry are decided entirely
        // by the service.
        qdAlertPersonService.addPerson(map) ;

        return R.ok() ;
    }

    @IsAdmin
    @ApiOperation(value = "根据用户id删除通知用户", notes = "根据用户id删除通知用户")
    @PostMapping( "/deletePerson" )
    public R deletePerson(@RequestBody Long[] ids) {
        // The body must be a JSON array of ids. The service call returns nothing, so this endpoint
        // reports success even if none of the ids matched.
        qdAlertPersonService.deleteByPerson(ids) ;

        return R.ok() ;
    }

}
