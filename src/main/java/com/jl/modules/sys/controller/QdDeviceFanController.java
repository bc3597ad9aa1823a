/*
 * REST endpoints for device fan records under sys/qddevicefan. Listing, lookup, insert and delete
 * go straight to QdDeviceFanService. The speed and temperature-limit changes first send a command
 * to the device through a service netty method, and they write the database only when that call
 * returns true. The lamp switch change writes only the database. A successful speed change also
 * records a SysOperationLog entry, and a failure there never changes the response.
 */
package com.jl.modules.sys.controller;

import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.entity.QdDeviceFanEntity;
import com.jl.modules.sys.entity.SysOperationLog;
import com.jl.modules.sys.service.QdDeviceFanService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.SysOperationLogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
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
 * 设备风扇接口
 *
 */
@Api(tags="设备风扇接口")
@RestController
@RequestMapping("sys/qddevicefan")
public class QdDeviceFanController {
    @Autowired
    private QdDeviceFanService qdDeviceFanService;
    @Autowired
    private  QdDeviceService qdDeviceService;
    @Autowired
    private SysOperationLogService sysOperationLogService;
    @Autowired
    private RedisUtils redisUtils;
    /**
     * Used only to report failures of the operation-log insert in updateSwitch.
     */
    private Logger log = LoggerFactory.getLogger(this.getClass());

    @ApiOperation(value = "获取设备风扇列表", notes = "获取设备风扇分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        PageUtils page = qdDeviceFanService.queryPage(params);

        return R.ok().put("page", page);
    }

    @ApiOperation(value = "获取设备风扇信息", notes = "根据id获取设备风扇信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
        QdDeviceFanEntity qdDeviceFan = qdDeviceFanService.selectById(id);

        return R.ok().put("qdDeviceFan", qdDeviceFan);
    }

    /**
     * The log text and path speak of a lamp, but the handler sets the fan entity's switchs field
     * from the type path segment.
     */
    @SysLog("修改频闪灯信息")
    @ApiOperation(value = "修改频闪灯信息", notes = "修改频闪灯信息")
    @GetMapping("/updateScreenLamp/{id}/{type}")
    public R updateLamp(@PathVariable("id") Long id,@PathVariable("type") String status){
       // An id with no stored row is refused before the setter below.
       QdDeviceFanEntity qdDeviceFan = qdDeviceFanService.selectById(id);
       if (qdDeviceFan == null){
           return R.error(I18nUtil.getMessage("all.error"));
       }
       // The type segment is parsed with Integer.valueOf, so a non-numeric segment such as "on"
       // throws before anything is written. No device command is sent here; only the stored row
       // changes.
       qdDeviceFan.setSwitchs(Integer.valueOf(status));
        qdDeviceFanService.updateById(qdDeviceFan);

        return R.ok().put("qdDeviceFan", qdDeviceFan);
    }

    @SysLog("保存风扇信息")
    @ApiOperation(value = "新增风扇信息", notes = "新增风扇信息")
    @PostMapping("/save")
    public R save(@RequestBody QdDeviceFanEntity qdDeviceFan){
        qdDeviceFanService.insert(qdDeviceFan);

        return R.ok();
    }

    @SysLog("操作设备风扇转速")
    @ApiOperation(value = "操作设备风扇转速", notes = "根据id操作设备风扇转速：0、低速 1、中速 2、高速 3、关闭")
    @GetMapping("/updateSwitch/{id}/{type}")
    public R updateSwitch(@PathVariable("id") Long deviceFanId,@PathVariable("type") String status){
        QdDeviceFanEntity deviceFanEntity = qdDeviceFanService.selectById(deviceFanId);
        if (deviceFanEntity == null){
            return R.error(I18nUtil.getMessage("all.error"));
        }
         // The device command goes out first, addressed by the fan's serial number and set number.
         // The row's status is written only when the command reports success; a false result falls
         // through to the error at the end.
         if (qdDeviceFanService.nettyUpdateFanSwitch(deviceFanEntity.getSerialNumber(),status,deviceFanEntity.getSetno())){
             deviceFanEntity.setStatus(Integer.valueOf(status));
             qdDeviceFanService.updateById(deviceFanEntity);
             // Any exception from building or inserting the log entry is only logged, so the speed
             // change that was already applied still returns R.ok.
             try {
                 SysOperationLog sysOperationLog = new SysOperationLog();
                 sysOperationLog.setDeviceId(deviceFanEntity.getDeviceId());
                 sysOperationLog.setSerialNumber(deviceFanEntity.getSerialNumber());
                 sysOperationLog.setOperationModule("风扇转速");
                 // setno+"" turns the set number into text, giving "null" when it is unset.
                 sysOperationLog.setModuleNo(deviceFanEntity.getSetno()+"");
                 // Maps the status code to a readable mode; for example, "1" becomes 中速. A status
                 // outside 0 to 3 leaves the mode unset, but the log entry is still inserted.
                 if(status.equals("0")){
                     sysOperationLog.setOperationMode("低速");
                 }else if(status.equals("1")){
                     sysOperationLog.setOperationMode("中速");
                 }else if(status.equals("2")){
                     sysOperationLog.setOperationMode("高速");
                 }else if(status.equals("3")){
                     sysOperationLog.setOperationMode("关闭");
                 }
                 sysOperationLogService.insertLog(sysOperationLog);
             } catch (Exception e) {
                 log.error(e.getMessage()+"添加操作日志失败！");
             }

             return R.ok();
        }
        return R.error(I18nUtil.getMessage("all.error"));
    }

    @SysLog("操作设备风扇温度上下限")
    @ApiOperation(value = "操作设备风扇温度上下限", notes = "操作设备风扇温度上下限")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceFanEntity qdDeviceFan){
        // The lower and upper limits are converted to Double and sent with the fixed argument 5
        // and the fan's set number. The whole request entity is saved by updateById only if the
        // send succeeds; otherwise the update.failed message is returned and nothing is stored.
        if (qdDeviceService.nettySendDeviceTemp(qdDeviceFan.getSerialNumber(),Double.valueOf(qdDeviceFan.getLower()),Double.valueOf(qdDeviceFan.getUpper()),5,qdDeviceFan.getSetno())) {
            qdDeviceFanService.updateById(qdDeviceFan);
            return R.ok();
        }else{
            return R.error(I18nUtil.getMessage("update.failed"));
        }
    }
    @SysLog("删除设备风扇")
    @ApiOperation(value = "删除设备风扇", notes = "根据id批量删除设备风扇")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids){
        // The ids from the JSON array body are deleted in one batch call.
        qdDeviceFanService.deleteBatchIds(Arrays.asList(ids));

        return R.ok();
    }
}
