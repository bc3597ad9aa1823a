/*
 * REST endpoints for the ports of managed switches: a paged list, lookup by id or by device id,
 * insert, full-row update, and two SNMP SET operations. Each SNMP handler loads the port row and
 * builds an OID that ends in the row's link number. It sends the SET to the row's pbxIp. When the
 * agent answers with error status zero, it rewrites the Redis list of ports cached under the row's
 * serial number, reading the database rows with that serial number if the cache is empty. These
 * handlers change only the cached list, never the table row.
 */
package com.jl.modules.sys.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.job.task.SnmpTask;
import com.jl.modules.snmp.SnmpUtil;
import com.jl.modules.sys.entity.QdDevicePbxManagedEntity;
import com.jl.modules.sys.service.QdDevicePbxManagedService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.PDU;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "设备交换机接口")
@RestController
@RequestMapping("sys/qdDevicePbxManaged")
public class QdDevicePbxManagedController {
    @Autowired
    private QdDevicePbxManagedService qdDevicePbxManagedService;
    @Autowired
    private RedisUtils redisUtils;
    
    private Logger log = LoggerFactory.getLogger(getClass());
    
    
    /**
     * 列表
     */
    @ApiOperation(value = "获取设备交换机列表", notes = "获取设备交换机分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params) {
        // The raw query parameters go straight to the service, which decides paging and filtering.
        PageUtils page = qdDevicePbxManagedService.queryPage(params);

        return R.ok().put("page", page);
    }

    /**
     * 交换机POE开关
     */
    @SysLog("交换机poe控制")
    @ApiOperation(value = "交换机poe控制", notes = "交换机poe控制")
    @GetMapping("/updatePoeBySnmp/{id}/{poeStatus}")
    @RequiresPermissions("sys:qddevicepbx:update")
    public R updatePoeBySnmp(@PathVariable("id") Long id,@PathVariable("poeStatus") int poeStatus) {
        // The id must match an existing row, because link, pbxIp and serialNumber are read from it
        // right away.
        QdDevicePbxManagedEntity devicePbxEntity = qdDevicePbxManagedService.selectById(id);
        // 私有MIB中的POE控制oid，末位为接口(link)
        String oid = ".1.3.6.1.4.1.12284.5.2.1.1.3."+devicePbxEntity.getLink();
        // poeStatus is sent unchanged as the SET value, and the SNMP version comes from the shared
        // static field on SnmpTask.
        PDU pdu = SnmpUtil.sendSnmp(SnmpTask.version, oid, devicePbxEntity.getPbxIp(), PDU.SET, poeStatus);
        // A null PDU is reported as a failed control, with "POE" placed in front of the localized
        // message.
        if(pdu == null){
            return R.error("POE" + I18nUtil.getMessage("control.failed"));
        }
        // Error status 0 is noError in SNMP; any other value falls through to the error response
        // below.
        if (pdu.getErrorStatus() == 0) {
            // The key depends only on the serial number, so every port of one switch shares a
            // single cached JSON array.
            List<QdDevicePbxManagedEntity> pbxList = JSONObject.parseArray(redisUtils.get(RedisKeys.getManagedSwitchListKey(devicePbxEntity.getSerialNumber())), QdDevicePbxManagedEntity.class);
            // If no list is cached, it is rebuilt from every table row with the same serial
            // number.
            if (pbxList == null) {
                //缓存中没有交换机列表时以表为准
                pbxList = qdDevicePbxManagedService.selectList(new EntityWrapper<QdDevicePbxManagedEntity>().eq("serial_number", devicePbxEntity.getSerialNumber()));
            }
            for(QdDevicePbxManagedEntity e:pbxList){
               // Ids are compared as int values, and only the matching entry changes; the other
               // entries are written back as they were.
               if(e.getId().intValue() == devicePbxEntity.getId().intValue()){
                   e.setPoeStatus(poeStatus);
                   e.setUpdateTime(new Date());
               }
            }
            // The whole list is stored again, so the cache is filled here even when it came from
            // the database.
            redisUtils.set(RedisKeys.getManagedSwitchListKey(devicePbxEntity.getSerialNumber()),pbxList);
            return R.ok();

        }
        // The agent's own error text is returned to the caller.
        return R.error(pdu.getErrorStatusText());
    }

    /**
     * 交换机接口开关
     */
    @ApiOperation(value = "交换机snmp控制", notes = "交换机snmp控制")
    @GetMapping("/updateLinkBySnmp/{id}/{type}")
    @RequiresPermissions("sys:qddevicepbx:update")
    public R updateLinkBySnmp(@PathVariable("id") Long id,@PathVariable("type") int type) {
        // In IF-MIB ifAdminStatus, 1 is up, 2 is down and 3 is testing; 3 is refused before any
        // lookup or SNMP traffic.
        if(type == 3){
            return R.error(I18nUtil.getMessage("snmp.cannot.init"));
        }
        QdDevicePbxManagedEntity devicePbxEntity = qdDevicePbxManagedService.selectById(id);
        // 1.3.6.1.2.1.2.2.1.7.{link}: IF-MIB::ifAdminStatus
        String oid = ".1.3.6.1.2.1.2.2.1.7."+devicePbxEntity.getLink();
        // type is the ifAdminStatus value written to the port.
        PDU pdu = SnmpUtil.sendSnmp(SnmpTask.version, oid, devicePbxEntity.getPbxIp(), PDU.SET, type);
        if(pdu == null){
            return R.error(I18nUtil.getMessage("control.failed"));
        }
        if (pdu.getErrorStatus() == 0) {
            List<QdDevicePbxManagedEntity> pbxList = JSONObject.parseArray(redisUtils.get(RedisKeys.getManagedSwitchListKey(devicePbxEntity.getSerialNumber())), QdDevicePbxManagedEntity.class);
            if (pbxList == null) {
                //缓存中没有交换机列表时以表为准
                pbxList = qdDevicePbxManagedService.selectList(new EntityWrapper<QdDevicePbxManagedEntity>().eq("serial_number", devicePbxEntity.getSerialNumber()));
            }
            for(QdDevicePbxManagedEntity e:pbxList){
                if(e.getId().intValue() == devicePbxEntity.getId().intValue()){
                    // The status is first set to 1 and replaced only for type 2. For example, type
                    // 1 gives status 1 and leaves updateTime alone, while type 2 gives status 2
                    // and sets updateTime to now.
                    e.setStatus(1);
                    if(type == 2){
                        e.setStatus(2);
                        e.setUpdateTime(new Date());
                    }
                }
            }
            redisUtils.set(RedisKeys.getManagedSwitchListKey(devicePbxEntity.getSerialNumber()),pbxList);
            return R.ok();
        }
        // The error text goes to standard output as well as to the caller.
        System.out.println("Error:" + pdu.getErrorStatusText());
        return R.error(pdu.getErrorStatusText());
    }

    /**
     * 信息
     */
    @ApiOperation(value = "获取交换机信息", notes = "根据id获取交换机信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id) {
        // The row comes straight from the table; the Redis list updated by the SNMP handlers is
        // not read here.
        QdDevicePbxManagedEntity qdDevicePbx = qdDevicePbxManagedService.selectById(id);
        return R.ok().put("qdDevicePbx", qdDevicePbx);
    }

    /**
     * 信息页面数据
     */
    @ApiOperation(value = "获取设备详情页数据", notes = "根据设备id获取设备详情页数据")
    @GetMapping("/getPbxInfoList/{deviceId}")
    public R getPbxInfoList(@PathVariable("deviceId") String deviceId) {
        EntityWrapper<QdDevicePbxManagedEntity> ew = new EntityWrapper<>();
        // Every port row whose device_id equals the path value is returned, with no paging.
        ew.eq("device_id",deviceId);
        List<QdDevicePbxManagedEntity> list = qdDevicePbxManagedService.selectList(ew);
        return R.ok().put("list", list);
    }

    /**
     * 保存
     */
    @SysLog("保存交换机信息")
    @ApiOperation(value = "新增交换机信息", notes = "新增交换机信息")
    @PostMapping("/save")
    @RequiresPermissions("sys:qddevicepbx:save")
    public R save(@RequestBody QdDevicePbxManagedEntity qdDevicePbxManagedEntity) {
        qdDevicePbxManagedService.insert(qdDevicePbxManagedEntity);
        return R.ok();
    }

    /**
     * 修改
     */
    @SysLog("修改交换机信息")
    @ApiOperation(value = "修改交换机信息", notes = "修改交换机信息")
    @PostMapping("/update")
    @RequiresPermissions("sys:qddevicepbx:update")
    public R update(@RequestBody QdDevicePbxManagedEntity qdDevicePbxManagedEntity) {
        // updateAllColumnById writes every column, so fields left out of the request body are
        // written as null.
        qdDevicePbxManagedService.updateAllColumnById(qdDevicePbxManagedEntity);//全部更新
        return R.ok();
    }
}
