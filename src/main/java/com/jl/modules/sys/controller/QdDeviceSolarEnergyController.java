/*
 * Serves solar-energy readings for devices through a paged list and a lookup of the single record
 * for a device id. It also sends a lower and upper voltage range to a device through the service's
 * netty call. The new range is written to the database only after the send reports success, so a
 * failed send leaves the stored range unchanged. A failed send returns the localized update.failed
 * message.
 */
package com.jl.modules.sys.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.entity.QdDeviceSolarEnergyEntity;
import com.jl.modules.sys.service.QdDeviceSolarEnergyService;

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

@Api(tags = "设备太阳能信息接口")
@RestController
@RequestMapping("/sys/qdDeviceSolarEnergy")
public class QdDeviceSolarEnergyController {

    @Autowired
    private QdDeviceSolarEnergyService qdDeviceSolarEnergyService;

    /**
     * 设备太阳能检测列表
     */
    @ApiOperation(value = "获取设备太阳能检测列表", notes = "获取设备太阳能检测分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // The raw query-string map is passed straight to queryPage for paging and filtering.
        PageUtils page =  qdDeviceSolarEnergyService.queryPage(params);

        return R.ok().put("page", page);
    }

    /**
     * 获取太阳能信息
     */
    @ApiOperation(value = "太阳能信息", notes = "根据设备id获取太阳能信息")
    @GetMapping("/getSolarEntityByDevice/{deviceId}")
    public R getSolarEntityByDevice(@PathVariable("deviceId") Long deviceId) {
        // Looks the record up by its device_id column rather than by its own id; when nothing
        // matches, solarEntity is returned as null.
        QdDeviceSolarEnergyEntity solarEntity = qdDeviceSolarEnergyService.selectOne(
                new EntityWrapper<QdDeviceSolarEnergyEntity>().eq("device_id", deviceId)
        );
        return R.ok().put("solarEntity", solarEntity);
    }



    /**
     * 下发太阳能电压范围, 成功后保存
     */
    @ApiOperation(value = "太阳能修改", notes = "太阳能电压范围设置")
    @PostMapping("/setVolConfig")
    public R setVolConfig(@RequestBody QdDeviceSolarEnergyEntity entity) {
        // The device is addressed by the serialNumber in the posted body, not by a lookup. The
        // lower and upper values are converted to Double before they are sent.
        boolean flag = qdDeviceSolarEnergyService.nettySendSolar(entity.getSerialNumber(),Double.valueOf(entity.getLower()),Double.valueOf(entity.getUpper()));
        if (flag) {
            // The database update happens only after nettySendSolar returns true.
            qdDeviceSolarEnergyService.updateById(entity);
            return R.ok();
        } else {
            // The error text comes from I18nUtil under the key update.failed.
            return R.error(I18nUtil.getMessage("update.failed"));
        }
    }

}
