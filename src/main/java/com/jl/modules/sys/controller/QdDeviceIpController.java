/*
 * Serves REST endpoints for device IP settings: paged listing, lookup by row id or by device id,
 * and plain insert and batch delete on the table. The two update endpoints follow the same path.
 * They load the stored IP row, find its device by the stored serial number, and require a non-null
 * status other than 2. They then push the change through the service's netty method and, only on
 * success, write the entity to Redis under the device IP key.
 */
package com.jl.modules.sys.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceIpEntity;
import com.jl.modules.sys.service.QdDeviceIpService;
import com.jl.modules.sys.service.QdDeviceService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 设备IP地址
 *
 */
@Api(tags="设备IP地址接口")
@RestController
@RequestMapping("sys/qddeviceip")
public class QdDeviceIpController {
    /**
     * Holds the IP rows and sends IP and TCP changes to the device.
     */
    @Autowired
    private QdDeviceIpService qdDeviceIpService;
    /**
     * Used only by the update endpoints, to confirm the device exists and read its status.
     */
    @Autowired
    private QdDeviceService qdDeviceService;
    /**
     * Written only by the update endpoints, after the device accepts a change.
     */
    @Autowired
    private RedisUtils redisUtils;

    /**
     * 列表
     */
    @ApiOperation(value="获取设备IP地址列表",notes="获取设备IP地址分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // The request parameters go to queryPage unchanged; the service decides which keys control
        // paging and filtering.
        PageUtils page = qdDeviceIpService.queryPage(params);
        return R.ok().put("page", page);
    }


    /**
     * 信息
     */
    @ApiOperation(value="获取设备IP地址信息",notes="根据id获取设备IP地址信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
			// If no row has this id, the response still succeeds, with a null "qdDeviceIp" value.
			QdDeviceIpEntity qdDeviceIp = qdDeviceIpService.selectById(id);

        return R.ok().put("qdDeviceIp", qdDeviceIp);
    }

    /**
     * 设备详情获取数据
     * @param deviceId 设备ID
     * @return ip信息
     */
    @ApiOperation(value="设备详情获取数据",notes="根据设备id设备详情获取数据")
    @GetMapping("/getIpInfo/{deviceId}")
    public R getIpInfo(@PathVariable("deviceId") Long deviceId) {
        // Matches on device_id rather than the row id, so a device with no IP row yields a null
        // "qdDeviceIp" in a successful response.
        QdDeviceIpEntity entity = qdDeviceIpService.selectOne(new EntityWrapper<QdDeviceIpEntity>().eq("device_id", deviceId));
        return R.ok().put("qdDeviceIp", entity);
    }

    /**
     * 保存
     */
    @SysLog("保存设备IP信息")
    @ApiOperation(value="新增设备IP信息",notes = "新增设备IP信息")
    @PostMapping("/save")
    public R save(@RequestBody QdDeviceIpEntity qdDeviceIp){
			// Inserts the body as given: no device check, no push to the device and no Redis
			// write.
			qdDeviceIpService.insert(qdDeviceIp);
        
        return R.ok();
    }

    /**
     * 修改
     */
    @SysLog("修改设备IP信息")
    @ApiOperation(value = "修改设备IP信息",notes = "修改设备IP信息")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceIpEntity qdDeviceIp){
        // The whole request entity is passed in to find the stored row; an unknown id ends here
        // with device.not.initialized.
        QdDeviceIpEntity deviceIpEntity = qdDeviceIpService.selectById(qdDeviceIp);
        if(deviceIpEntity == null){
            return R.error(I18nUtil.getMessage("device.not.initialized"));
        }
        // The device is found by the serial number in the stored row, not by any serial number in
        // the request body; a row whose serial number matches no device is "not initialized" too.
        QdDeviceEntity entity = qdDeviceService.selectOne(new EntityWrapper<QdDeviceEntity>().eq("serial_number", deviceIpEntity.getSerialNumber()));
        if(entity == null){
            return R.error(I18nUtil.getMessage("device.not.initialized"));
        }
        // The change goes to that device and is cached under its serial number.
        qdDeviceIp.setSerialNumber(deviceIpEntity.getSerialNumber());
        // A null status and status 2 both count as offline; any other value goes on to the push.
        // For example, status 1 proceeds, while null returns device.not.online.
        if(entity.getStatus() != null && entity.getStatus() != 2){
            // When this returns false, Redis keeps its previous value and the caller gets
            // update.failed.
            if(qdDeviceIpService.nettyUpdateIpAddress(qdDeviceIp)){
                // The cache is written only after the device accepts the change. It stores the
                // submitted entity under the stored serial number.
                redisUtils.set(RedisKeys.getDeviceIpKey(qdDeviceIp.getSerialNumber()), qdDeviceIp);
                return R.ok();
            }else{
                return R.error(I18nUtil.getMessage("update.failed"));
            }
        }else{
            return R.error(I18nUtil.getMessage("device.not.online"));
        }
    }

    /**
     * 修改设备TCP服务信息
     * @param qdDeviceIp 表单信息
     * @return 信息
     */
    @SysLog("修改设备TCP服务信息")
    @ApiOperation(value = "修改设备TCP服务信息",notes = "修改设备TCP服务信息")
    @PostMapping("/updateTcpInfo")
    public R updateTcpInfo(@RequestBody QdDeviceIpEntity qdDeviceIp){
        // Same lookup as update, but only the server IP and port are taken from the request; every
        // other field comes from the stored row.
        QdDeviceIpEntity deviceIpEntity = qdDeviceIpService.selectById(qdDeviceIp);
        if(deviceIpEntity == null){
            return R.error(I18nUtil.getMessage("device.not.initialized"));
        }
        // Finds the device through getDeviceBySN rather than the serial_number query used in
        // update.
        QdDeviceEntity entity = qdDeviceService.getDeviceBySN(deviceIpEntity.getSerialNumber());
        if(entity == null){
            return R.error(I18nUtil.getMessage("device.not.initialized"));
        }else {
            if(entity.getStatus() != null && entity.getStatus() != 2){
                // The two values are copied onto the stored row, so the push and the cache get a
                // full row. A body carrying only id, serverIp and serverPort is therefore enough.
                deviceIpEntity.setServerIp(qdDeviceIp.getServerIp());
                deviceIpEntity.setServerPort(qdDeviceIp.getServerPort());
                if(qdDeviceIpService.nettyUpdateTcpInfo(deviceIpEntity)){
                    // Unlike update, the cached value is the merged stored row, not the request
                    // body.
                    redisUtils.set(RedisKeys.getDeviceIpKey(deviceIpEntity.getSerialNumber()), deviceIpEntity);
                    return R.ok();
                }else{
                    return R.error(I18nUtil.getMessage("update.failed"));
                }
            }else{
                return R.error(I18nUtil.getMessage("device.not.online"));
            }
        }
    }

    /**
     * 删除
     */
    @SysLog("删除设备IP信息")
    @ApiOperation(value = "删除设备IP信息",notes = "根据id批量删除设备IP信息")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids){
			// Deletes the rows by id only; Redis entries under the device IP key are left
			// untouched here.
			qdDeviceIpService.deleteBatchIds(Arrays.asList(ids));
        
        return R.ok();
    }

}
