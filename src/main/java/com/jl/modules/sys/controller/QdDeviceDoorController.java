/*
 * REST endpoints under sys/qddevicedoor for door records: paged list, lookup by id or by device,
 * and create, update and batch delete. setDoorStatus first sends an open or close command through
 * the service by serial number and setno. Only when that send succeeds does it store the new state
 * and write an operation log entry through SysOperationLogService.
 */
package com.jl.modules.sys.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.entity.QdDeviceDoorEntity;
import com.jl.modules.sys.entity.SysOperationLog;
import com.jl.modules.sys.service.QdDeviceDoorService;
import com.jl.modules.sys.service.SysOperationLogService;

import io.swagger.annotations.Api;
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
 * 设备箱门
 */
@Api(tags="设备箱门接口")
@RestController
@RequestMapping("sys/qddevicedoor")
public class QdDeviceDoorController {
    @Autowired
    private QdDeviceDoorService qdDeviceDoorService;

    @Autowired
    private SysOperationLogService sysOperationLogService;
    @Autowired
    private RedisUtils redisUtils;

    private Logger log = LoggerFactory.getLogger(getClass());


    /**
     * 列表
     */
    @ApiOperation(value = "获取设备箱门列表", notes = "获取设备箱门分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        PageUtils page = qdDeviceDoorService.queryPage(params);
        return R.ok().put("page",page);
    }


    /**
     * 信息
     */
    @ApiOperation(value ="获取设备箱门信息", notes = "获取设备箱门信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
        QdDeviceDoorEntity qdDeviceDoor = qdDeviceDoorService.selectById(id);
        return R.ok().put("qdDeviceDoor", qdDeviceDoor);
    }

    /**
     * 信息
     */
    @ApiOperation(value ="获取设备详情页数据", notes = "获取设备详情页数据")
    @GetMapping("/getDoorInfoList/{deviceId}")
    public R getDoorInfoList(@PathVariable("deviceId") Long deviceId){
        // Returns every door row whose device_id matches, and an empty list when there are none.
        List<QdDeviceDoorEntity> list = qdDeviceDoorService.selectList(new EntityWrapper().eq("device_id", deviceId));
        return R.ok().put("list", list);
    }

    /**
     * 保存
     */
    @SysLog("保存箱门信息")
    @ApiOperation(value ="新增箱门信息", notes = "新增箱门信息")
    @PostMapping("/save")
    public R save(@RequestBody QdDeviceDoorEntity qdDeviceDoor){
        // The body is inserted as sent, without validation.
        qdDeviceDoorService.insert(qdDeviceDoor);
        return R.ok();
    }

    /**
     * 修改
     */
    @SysLog("修改箱门信息")
    @ApiOperation(value ="修改箱门信息", notes = "修改箱门信息")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceDoorEntity qdDeviceDoor){
        // updateById skips null fields, so columns left out of the body keep their stored values.
        qdDeviceDoorService.updateById(qdDeviceDoor);
        return R.ok();
    }

    /**
     * 删除
     */
    @SysLog("删除箱门信息")
    @ApiOperation(value ="删除箱门信息", notes = "根据id批量删除箱门信息")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids){
        // Ids are deleted in one batch without checking that they exist.
        qdDeviceDoorService.deleteBatchIds(Arrays.asList(ids));
        return R.ok();
    }

    /**
     * 控制箱门开关
     */
    @SysLog("控制箱门开关")
    @ApiOperation(value ="控制箱门开关", notes = "控制箱门开关（1、开 2、关）")
    @GetMapping("/setDoorStatus/{id}/{type}")
    public R setDoorStatus(@PathVariable("id") Long id, @PathVariable("type") String status) {
        // An unknown id returns the same message as a failed command.
        QdDeviceDoorEntity deviceDoorEntity = qdDeviceDoorService.selectById(id);
        if (deviceDoorEntity == null){
            return R.error(I18nUtil.getMessage("all.error"));
        }
        // The type path value must be numeric text, or Integer.valueOf throws. Per the API note, 1
        // opens the door and 2 closes it.
        boolean sent = qdDeviceDoorService.nettySetDoor(deviceDoorEntity.getSerialNumber(), deviceDoorEntity.getSetno(), Integer.valueOf(status));
        if (sent){
            // The stored switch state changes only after the command was sent, so a failed send
            // leaves the record as it was.
            deviceDoorEntity.setSwitchs(Integer.valueOf(status));
            qdDeviceDoorService.updateById(deviceDoorEntity);
            //添加操作日志
            try {
                SysOperationLog sysOperationLog = new SysOperationLog();
                sysOperationLog.setDeviceId(deviceDoorEntity.getDeviceId());
                sysOperationLog.setSerialNumber(deviceDoorEntity.getSerialNumber());
                sysOperationLog.setOperationModule("箱门");
                sysOperationLog.setModuleNo(deviceDoorEntity.getSetno()+"");
                // Values other than "1" and "2" still pass through, but the operation mode is left
                // unset in the log.
                if (status.equals("1")){
                    sysOperationLog.setOperationMode("开启");
                }else if (status.equals("2")){
                    sysOperationLog.setOperationMode("关闭");
                }
                sysOperationLogService.insertLog(sysOperationLog);
            } catch (Exception e) {
                log.error(e.getMessage() + "添加箱门开关操作日志失败！");
            }
            return R.ok();
        }
        // Reached when the service reports that the command was not sent.
        return R.error(I18nUtil.getMessage("all.error"));
    }
}
