/*
 * REST endpoints under sys/qdTimeSwitch that list, read, create, update and delete timer switch
 * records through QdTimeSwitchService. getAllObjectName loads a device from QdDeviceService and
 * its output ports from QdDeviceOutService, then rewrites each port's name into a localized
 * display label. save rejects a second record with the same pno on the same device before
 * delegating to insertTimeSwitch.
 */
package com.jl.modules.sys.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceOutEntity;
import com.jl.modules.sys.entity.QdTimeSwitchEntity;
import com.jl.modules.sys.service.QdDeviceOutService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.QdTimeSwitchService;
import com.jl.modules.sys.service.impl.QdDeviceOutServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 定时开关表
 *
 */
@Api(tags="定时开关接口")
@RestController
@RequestMapping("sys/qdTimeSwitch")
public class QdTimeSwitchController {
    @Autowired
    private QdTimeSwitchService qdTimeSwitchService;
    @Autowired
    private QdDeviceOutService qdDeviceOutService;
    @Autowired
    private QdDeviceService qdDeviceService;
    /**
     * 列表
     */
    @ApiOperation(value = "获取定时开关列表",notes = "获取定时开关分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params) {
        PageUtils page = qdTimeSwitchService.queryPage(params);
        return R.ok().put("page", page);
    }


    /**
     * 信息
     */
    @ApiOperation(value = "获取定时开关信息",notes = "根据id获取定时开关信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id) {
        QdTimeSwitchEntity qdTimeSwitchEntity = qdTimeSwitchService.selectById(id);
        return R.ok().put("qdTimeSwitch", qdTimeSwitchEntity);
    }

    /**
     * 修改
     */
    @ApiOperation(value = "更新定时开关",notes = "更新定时开关")
    @SysLog("更新定时开关")
    @PostMapping("/update")
    public R update(@RequestBody QdTimeSwitchEntity qdTimeSwitchEntity) {
        // The update time is stamped on the server before saving. A false result from updateById,
        // such as when no row has that id, turns into an error reply.
        qdTimeSwitchEntity.setUpdateTime(new Date());
        if (qdTimeSwitchService.updateById(qdTimeSwitchEntity)) {
            return R.ok();
        }
        return R.error(I18nUtil.getMessage("all.error"));
    }

    /**
     * 根据设备ID获取所有输出端口
     */
    @ApiOperation(value = "获取设备所有输出端口",notes = "根据设备id获取设备所有输出端口")
    @GetMapping("/getAllObjectName/{id}")
    public R getAllObjectName(@PathVariable("id") Long id) {
        // An unknown device id returns R.error() without querying the ports.
        QdDeviceEntity device = qdDeviceService.selectById(id);
        if (device != null) {
            List<QdDeviceOutEntity> list = qdDeviceOutService.selectList(new EntityWrapper<QdDeviceOutEntity>().eq("device_id", id));
            // The number of AC outputs on the device is used below to renumber the other ports so
            // they start at 1.
            int acCount = device.getAcOutCount();
            for (QdDeviceOutEntity out : list) {
                // AC ports keep their pno as the label number. Other ports are numbered after the
                // AC ones: with acCount 4, pno 6 shows as 2. A stored name, when not blank, is
                // appended in parentheses.
                if (out.getType() == QdDeviceOutServiceImpl.AC) {
                    if (StringUtils.isNotBlank(out.getName())) {
                        out.setName(I18nUtil.getMessage("device.overview.16") + out.getPno() + " (" + out.getName() + ")");
                    } else {
                        out.setName(I18nUtil.getMessage("device.overview.16") + out.getPno());
                    }
                } else {
                    if (StringUtils.isNotBlank(out.getName())) {
                        out.setName(I18nUtil.getMessage("device.overview.17") + (out.getPno()-acCount) + " (" + out.getName() + ")");
                    } else {
                        out.setName(I18nUtil.getMessage("device.overview.17") + (out.getPno()-acCount));
                    }
                }
            }
            // The rewritten names exist only in the returned objects; nothing is written back to
            // the ports.
            return R.ok().put("list", list);
        }
        return R.error();
    }

    /**
     * 保存定时开关
     */
    @ApiOperation(value = "新增定时开关",notes = "新增定时开关")
    @SysLog("保存定时开关")
    @PostMapping("/save")
    public R save(@RequestBody QdTimeSwitchEntity qdTimeSwitchEntity) {
        // The pair of pno and device_id must be unique, so a second timer on the same output of
        // the same device is refused.
        if (qdTimeSwitchService.selectOne(new EntityWrapper<QdTimeSwitchEntity>().eq("pno", qdTimeSwitchEntity.getPno()).eq("device_id", qdTimeSwitchEntity.getDeviceId())) != null) {
            return R.error(I18nUtil.getMessage("time.switch.error"));
        }
        // Creation is delegated to insertTimeSwitch, and its boolean result decides between ok and
        // the generic error message.
        if (qdTimeSwitchService.insertTimeSwitch(qdTimeSwitchEntity)) {
            return R.ok();
        }
        return R.error(I18nUtil.getMessage("all.error"));
    }

    /**
     * 删除
     */
    @ApiOperation(value = "删除定时开关",notes = "根据id批量删除定时开关")
    @SysLog("删除定时开关")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids) {
        // All ids are deleted in one batch call without checking that they exist, and the reply is
        // ok either way.
        qdTimeSwitchService.deleteBatchIds(Arrays.asList(ids));
        return R.ok();
    }

}
