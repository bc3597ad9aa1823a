/*
 * Maintains the link between users and alert notifications under /config/notifyPerson, forwarding
 * every request to QdNotifyPersonService. The links can be viewed and edited from either side: by
 * alert id, listing linked users and users not yet linked and adding or removing users, or by user
 * id, enabling or disabling a set of alerts. A copy pair of endpoints first lists candidate users
 * other than a given one, then copies one user's alert settings onto the users chosen. Paged reads
 * default to page 1 and 10 rows and return PageUtils under the key list. Every @IsAdmin write
 * returns R.ok() or R.error() according to the service's boolean result.
 */
package com.jl.modules.config.controller;

import com.jl.common.annotation.IsAdmin;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.config.service.QdNotifyPersonService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "用户和告警关联表接口" )
@RestController
@RequestMapping( "/config/notifyPerson" )
public class QdNotifyPersonController {

    @Autowired
    private QdNotifyPersonService qdNotifyPersonService ;

    /**
     * 根据告警通知id查询告警通知列表
     *
     * @param notifyId: 告警通知id
     * @param page
     * @param limit
     * @return
     */
    @ApiOperation(value = "根据告警通知id查询告警通知列表", notes = "根据告警通知id查询告警通知列表")
    @GetMapping( "/getPageByAlert/{notifyId}" )
    public R getPageByAlert(@PathVariable int notifyId, @RequestParam(defaultValue = "1") int page, @RequestParam(defaultValue = "10") int limit) {
        // The notifyId path value and the paging values reach the service unchanged.
        PageUtils pageByAlert = qdNotifyPersonService.getPageByAlert(notifyId , page , limit) ;

        return R.ok().put( "list" , pageByAlert ) ;
    }

    /**
     * 根据用户id和告警id设置告警
     *
     * @param personId
     * @param ids
     * @return
     */
    @IsAdmin
    @ApiOperation( value = "根据用户id和告警id设置告警", notes = "根据用户id和告警id设置告警")
    @PostMapping( "/setNotifyByPerson/{personId}" )
    public R setNotifyByPerson(@PathVariable int personId, @RequestBody int[] ids) {
        // The body is a JSON array of alert ids, for example [3, 4]. The service decides what
        // happens on an empty array, and a false result becomes R.error().
        if ( qdNotifyPersonService.setNotifyByPerson(personId, ids) ) {
            return R.ok() ;
        }

        return R.error() ;
    }

    /**
     * 根据用户id和告警id设置禁用
     *
     * @param personId
     * @param ids
     * @return
     */
    @IsAdmin
    @ApiOperation( value = "根据用户id和告警id设置禁用", notes = "根据用户id和告警id设置禁用")
    @PostMapping( "/delNotifyByPerson/{personId}" )
    public R delNotifyByPerson(@PathVariable int personId, @RequestBody int[] ids) {
        // This mirrors setNotifyByPerson with the same inputs, but calls the service's disabling
        // method instead.
        if ( qdNotifyPersonService.delNotifyByPerson(personId, ids) ) {
            return R.ok() ;
        }

        return R.error() ;
    }

    /**
     * 根据告警通知id来查询未被通知的用户
     *
     * @param notifyId: 告警通知id
     * @param page
     * @param limit
     * @return
     */
    @ApiOperation(value = "根据告警通知id来查询未被通知的用户", notes = "根据告警通知id来查询未被通知的用户")
    @GetMapping( "/getPersonsByNotNotify/{notifyId}" )
    public R getPersonsByNotNotify(@PathVariable int notifyId, @RequestParam(defaultValue = "1")int page, @RequestParam(defaultValue = "10")int limit) {
        // This lists users not yet linked to the given alert, and is the source list for
        // addNotNotifyPerson.
        PageUtils personsByNotNotify = qdNotifyPersonService.getPersonsByNotNotify(notifyId , page , limit) ;

        return R.ok().put( "list" , personsByNotNotify ) ;
    }

    /**
     * 根据告警通知id和用户id新增
     *
     * @param notifyId: 告警通知id
     * @param ids: 用户通知用户id
     * @return
     */
    @IsAdmin
    @ApiOperation( value = "根据告警通知id和用户id新增", notes = "根据告警通知id和用户id新增")
    @PostMapping( "/addNotNotifyPerson/{notifyId}" )
    public R addNotNotifyPerson(@PathVariable int notifyId, @RequestBody int[] ids) {
        // The body holds user ids to link to the alert in the path, for example notifyId 2 with
        // [10, 11] asks the service to add two links.
        if ( qdNotifyPersonService.addNotNotifyPerson(notifyId, ids) ) {
            return R.ok() ;
        }

        return R.error() ;
    }

    /**
     * 根据告警通知id和用户id删除
     *
     * @param notifyId: 告警通知id
     * @param personIds: 用户id
     * @return
    */
    @IsAdmin
    @ApiOperation( value = "根据告警通知id和用户id删除", notes = "根据告警通知id和用户id删除" )
    @PostMapping( "/delNotifyByAlert/{notifyId}" )
    public R delNotifyByAlert(@PathVariable int notifyId, @RequestBody int[] personIds) {
        // This reverses addNotNotifyPerson for the listed users of one alert, and any false result
        // is reported as R.error() with no message.
        if ( qdNotifyPersonService.delNotifyByAlert(notifyId , personIds) ) {
            return R.ok() ;
        }

        return R.error() ;
    }

    /**
     * 根据用户id查询不包含当前用户的分页列表
     *
     * @param personId
     * @param page
     * @param limit
     * @return
     */
    @ApiOperation(value = "根据用户id查询不包含当前用户的分页列表", notes = "根据用户id查询不包含当前用户的分页列表")
    @GetMapping( "/getCopyPersonList/{personId}" )
    public R getCopyPersonList(@PathVariable int personId, @RequestParam(defaultValue = "1") int page, @RequestParam(defaultValue = "10") int limit) {
        // The returned page feeds the target choice for copyPerson, because it leaves out the user
        // given in the path.
        PageUtils copyPersonList = qdNotifyPersonService.getCopyPersonList(personId , page , limit) ;

        return R.ok().put( "list" , copyPersonList ) ;
    }

    /**
     * 将源用户id的告警通知数据复制给选择用户
     *
     * @param originId
     * @param ids: 目标用户id
     * @return
     */
    @IsAdmin
    @ApiOperation( value = "将源用户id的告警通知数据复制给选择用户", notes = "将源用户id的告警通知数据复制给选择用户")
    @PostMapping( "/copyPerson/{originId}" )
    public R copyPerson(@PathVariable int originId, @RequestBody Integer[] ids) {
        // Unlike the other writes, the body binds to Integer[] rather than int[]. The origin user
        // in the path is the source and every id in the body is a target, for example originId 5
        // with [7, 8] asks the service to copy user 5's alert settings to users 7 and 8.
        if ( qdNotifyPersonService.copyPerson(originId , ids) ) {
            return R.ok() ;
        }

        return R.error() ;
    }
}
