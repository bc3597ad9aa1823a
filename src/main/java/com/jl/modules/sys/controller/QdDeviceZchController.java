/*
 * Serves recloser records under sys/qddevicezch. Listing, lookup, insert and batch delete go
 * straight to the service. The clear, update and switch handlers also rewrite a JSON list held in
 * Redis under a key built from the device serial number. Update and switch first send a command to
 * the device through a service call. They touch the database, the cache and the operation log only
 * when that call returns true. Each cache edit reads the whole list, changes the entries whose id
 * matches, and writes the whole list back in a separate call.
 */
package com.jl.modules.sys.controller;

import com.alibaba.fastjson.JSONObject;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.entity.QdDeviceZchEntity;
import com.jl.modules.sys.entity.SysOperationLog;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.QdDeviceZchService;
import com.jl.modules.sys.service.SysOperationLogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 重合闸 前端控制器
 * </p>
 */
@Api(tags = "重合闸接口")
@RestController
@RequestMapping("sys/qddevicezch")
public class QdDeviceZchController {

    @Autowired
    private QdDeviceZchService qdDeviceZchService;

    /**
     * Used only by update, to push the new limits to the device before anything is stored.
     */
    @Autowired
    private QdDeviceService qdDeviceService;
    /**
     * Records each switch operation that updateStatusZch performs successfully.
     */
    @Autowired
    private SysOperationLogService sysOperationLogService;

    /**
     * Reads and writes the cached recloser lists keyed by device serial number.
     */
    @Autowired
    private RedisUtils redisUtils;

    /**
     * Used only to report a failed operation-log insert.
     */
    private Logger log = LoggerFactory.getLogger(getClass());


    @ApiOperation(value = "获取重合闸列表", notes = "获取重合闸分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params) {
        // The parameter map is passed to queryPage unchanged.
        PageUtils page = qdDeviceZchService.queryPage(params);

        return R.ok().put("page", page);
    }

    @ApiOperation(value = "获取重合闸信息", notes = "根据id获取重合闸信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id) {
        // A missing id yields whatever selectById returns under qdDeviceZch, not an error.
        QdDeviceZchEntity qdDeviceZch = qdDeviceZchService.selectById(id);

        return R.ok().put("qdDeviceZch", qdDeviceZch);
    }

    @SysLog("雷击次数清零")
    @ApiOperation(value = "雷击次数清零", notes = "根据id使雷击次数清零")
    @GetMapping("/hitClear/{id}")
    public R hitClear(@PathVariable("id") Long id) {
        // The record is loaded only for its id and serial number, which locate the cached entry.
        QdDeviceZchEntity qdDeviceZch = qdDeviceZchService.selectById(id);
        if(qdDeviceZch!=null){
            // Only the cached list kept under the device serial number is changed; the database
            // row is not touched. An unknown id, or a device with no cached list, skips the cache
            // and still returns ok.
            List<QdDeviceZchEntity> list = JSONObject.parseArray(redisUtils.get(RedisKeys.getDeviceZchListKey(qdDeviceZch.getSerialNumber())), QdDeviceZchEntity.class) ;
            if(list == null){
                return R.ok();
            }
            for (QdDeviceZchEntity e:list) {
                // Ids are compared as int values, and every cached entry with the same id has its
                // hit count set to 0.
                if(qdDeviceZch.getId().intValue() == e.getId().intValue()){
                    e.setHitCount(0);
                }
            }
            // The whole list is stored back under the same key, replacing the previous value.
            redisUtils.set(RedisKeys.getDeviceZchListKey(qdDeviceZch.getSerialNumber()), list);
        }
        return R.ok();
    }

    @SysLog("保存重合闸")
    @ApiOperation(value = "新增重合闸", notes = "新增重合闸")
    @PostMapping("/save")
    public R save(@RequestBody QdDeviceZchEntity qdDeviceZch) {
        qdDeviceZchService.insert(qdDeviceZch);
        return R.ok();
    }

    @SysLog("修改重合闸")
    @ApiOperation(value = "修改重合闸", notes = "修改重合闸")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceZchEntity qdDeviceZch) {
        // The new limits are sent to the device first. The row and the cached list get them
        // only when that call returns true. On false both are left alone and the localized
        // update.failed message is returned.
        if (qdDeviceService.nettySendDeviceTemp(qdDeviceZch.getSerialNumber(),Double.valueOf(qdDeviceZch.getCellaMin()),Double.valueOf(qdDeviceZch.getCellaMax()),2,qdDeviceZch.getNumber()) ) {
            // This runs only after the device has accepted the limits, so if the write throws, the
            // device already holds the new values.
            qdDeviceZchService.updateById(qdDeviceZch);
            List<QdDeviceZchEntity> list = JSONObject.parseArray(redisUtils.get(RedisKeys.getDeviceZchListKey(qdDeviceZch.getSerialNumber())), QdDeviceZchEntity.class) ;
            // With no cached list, the database update stands and ok is returned.
            if(list == null){
                return R.ok();
            }

            // Only cellaMin and cellaMax are copied into the matching cached entry, so other
            // fields sent in the body stay as they were in the cache.
            for (QdDeviceZchEntity e:list) {
                if(qdDeviceZch.getId().intValue() == e.getId().intValue()){
                    e.setCellaMin(qdDeviceZch.getCellaMin());
                    e.setCellaMax(qdDeviceZch.getCellaMax());
                }
            }

            redisUtils.set(RedisKeys.getDeviceZchListKey(qdDeviceZch.getSerialNumber()), list);
            return R.ok();
        }else {
            return R.error(I18nUtil.getMessage("update.failed"));
        }
    }

    @SysLog("操作重合闸开关")
    @ApiOperation(value = "操作重合闸开关", notes = "操作重合闸开关")
    @ApiImplicitParams({
            @ApiImplicitParam(name="id",value="重合闸id",required = true),
            @ApiImplicitParam(name="status",value="操作方式：1、开 2、关 3、复位",required = true)
    })
    @GetMapping("/updateStatusZch/{id}/{type}")
    public R updateStatusZch(@PathVariable("id") Long id, @PathVariable("type") String status) {
        // The stored record, not the request, supplies the serial number and number sent to the
        // device.
        QdDeviceZchEntity deviceZchEntity = qdDeviceZchService.selectById(id);
        if(deviceZchEntity == null){
            // An unknown id stops here with the localized all.error message, and no device command
            // is sent.
            return R.error(I18nUtil.getMessage("all.error"));
        }

        // Integer.valueOf throws NumberFormatException for a non-numeric path value, and it runs
        // before the command is sent.
        if(qdDeviceZchService.nettyUpdateDeviceZchStatus(deviceZchEntity.getSerialNumber(),deviceZchEntity.getNumber(),Integer.valueOf(status)) ){

            List<QdDeviceZchEntity> zchList = JSONObject.parseArray(redisUtils.get(RedisKeys.getDeviceZchListKey(deviceZchEntity.getSerialNumber())), QdDeviceZchEntity.class) ;

            // A device with no cached list has nothing to change there.
            if(zchList != null){
                for (QdDeviceZchEntity e:zchList) {
                    if(deviceZchEntity.getId().intValue() == e.getId().intValue()){
                        // Only codes 1 and 2 change the cached type; a reset (3) leaves it as it
                        // was.
                        if("1".equals(status)){//1、开
                            e.setType(1);
                        }
                        if("2".equals(status)){//2、关
                            e.setType(2);
                        }
                    }
                }
                redisUtils.set(RedisKeys.getDeviceZchListKey(deviceZchEntity.getSerialNumber()), zchList);
            }

            // Failures while building or inserting the log entry are caught and only logged, so
            // they never change the ok reply once the device command has succeeded.
            try {
                //添加到操作日志
                SysOperationLog sysOperationLog = new SysOperationLog();
                sysOperationLog.setDeviceId(deviceZchEntity.getDeviceId());
                sysOperationLog.setSerialNumber(deviceZchEntity.getSerialNumber());
                sysOperationLog.setOperationModule("重合闸");
                sysOperationLog.setModuleNo("1");
                // A code other than 1, 2 or 3 leaves the operation mode unset, and the entry is
                // still inserted.
                if(status.equals("1")){
                    sysOperationLog.setOperationMode("开启");
                }else if(status.equals("2")){
                    sysOperationLog.setOperationMode("关闭");
                }else if(status.equals("3")){
                    sysOperationLog.setOperationMode("复位");
                }
                sysOperationLogService.insertLog(sysOperationLog);
            }catch (Exception e){
                log.error(e.getMessage() + "添加操作日志失败！");
            }
            return R.ok();
        }else {
            // A false from the device call leaves both the cache and the operation log untouched.
            return R.error(I18nUtil.getMessage("all.error"));
        }
    }

    @SysLog("删除重合闸")
    @ApiOperation(value = "删除重合闸", notes = "根据id批量删除重合闸")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids) {
        // All ids go through one deleteBatchIds call, and the cached lists are not modified here.
        qdDeviceZchService.deleteBatchIds(Arrays.asList(ids));

        return R.ok();
    }
}
