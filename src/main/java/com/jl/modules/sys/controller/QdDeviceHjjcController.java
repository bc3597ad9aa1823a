/*
 * REST endpoints for environment-monitoring records under /sys/qddevicehjjc. The plain CRUD
 * handlers pass straight through to QdDeviceHjjcService, and only update validates its input.
 * setHj changes a record's alarm value on the device. It loads the record, finds the device's IP
 * row by serial number, builds a hex command string from the record's type and the new value, and
 * sends it through nettySetHj. The value is stored only after the send succeeds.
 */
package com.jl.modules.sys.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.validator.ValidatorUtils;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.sys.entity.QdDeviceHjjcEntity;
import com.jl.modules.sys.entity.QdDeviceIpEntity;
import com.jl.modules.sys.service.QdDeviceHjjcService;
import com.jl.modules.sys.service.QdDeviceIpService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 设备环境监测接口
 *
 */
@Api(tags="设备环境监测接口")
@RestController
@RequestMapping("/sys/qddevicehjjc")
public class QdDeviceHjjcController {

    @Autowired
    private QdDeviceHjjcService qdDeviceHjjcService;
    @Autowired
    private QdDeviceIpService qdDeviceIpService;

    @ApiOperation(value = "获取环境监测列表", notes = "获取环境监测分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        PageUtils page = qdDeviceHjjcService.queryPage(params);

        return R.ok().put("page", page);
    }

    @ApiOperation(value = "获取环境监测信息", notes = "根据id获取环境监测信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
        QdDeviceHjjcEntity qdDeviceHjjc = qdDeviceHjjcService.selectById(id);

        return R.ok().put("qdDeviceHjjc", qdDeviceHjjc);
    }

    @SysLog("保存环境监测信息")
    @ApiOperation(value = "新增环境监测信息", notes = "新增环境监测信息")
    @PostMapping("/save")
    public R save(@RequestBody QdDeviceHjjcEntity qdDeviceHjjc){
        qdDeviceHjjcService.insert(qdDeviceHjjc);

        return R.ok();
    }

    @SysLog("修改环境监测信息")
    @ApiOperation(value = "修改环境监测信息", notes = "修改环境监测信息")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceHjjcEntity qdDeviceHjjc){
        ValidatorUtils.validateEntity(qdDeviceHjjc);
        // updateAllColumnById writes every column, so a field missing from the body is stored as
        // null.
        qdDeviceHjjcService.updateAllColumnById(qdDeviceHjjc);//全部更新

        return R.ok();
    }

    @SysLog("删除环境监测信息")
    @ApiOperation(value = "删除环境监测信息", notes = "根据id批量删除环境监测信息")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids){
        qdDeviceHjjcService.deleteBatchIds(Arrays.asList(ids));

        return R.ok();
    }

    @SysLog("修改环境监测告警值")
    @ApiOperation(value = "修改环境监测告警值", notes = "修改环境监测告警值")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "环境监测id",required = true),
            @ApiImplicitParam(name = "value", value = "告警值",required = true)
    })
    @PostMapping("/setHj")
    public R setHj(@RequestBody Map<String,Object> params){
        // The id is turned into text with +"", so a request without an id looks up the string
        // "null".
        QdDeviceHjjcEntity qdDeviceHjjcEntity = qdDeviceHjjcService.selectById(params.get("id")+"");
        if (qdDeviceHjjcEntity == null){
            return R.error();
        }
        // The device must have an IP row with the same serial number, because the command is
        // addressed to that IP; without one, the not-initialized error is returned. When several
        // rows match, the first one's IP is used.
        List<QdDeviceIpEntity> list = qdDeviceIpService.selectList(new EntityWrapper<QdDeviceIpEntity>().eq("serial_number",qdDeviceHjjcEntity.getSerialNumber()));
        if (CollectionUtils.isEmpty(list)){
            return  R.error(I18nUtil.getMessage("device.not.initialized"));
        }
        Integer typeId =  qdDeviceHjjcEntity.getTypeId();
        StringBuilder sbd = new StringBuilder();
        // The record's typeId picks a fixed eight-character prefix for the command, and typeIds 1
        // to 7 each have their own prefix. Any other value appends nothing, so the command then
        // starts with the value part.
        switch (typeId){
            case 1:
                sbd.append("00060701");
                break;
            case 2:
                sbd.append("00060702");
                break;
            case 3:
                sbd.append("00060703");
                break;
            case 4:
                sbd.append("00060801");
                break;
            case 5:
                sbd.append("00060802");
                break;
            case 6:
                sbd.append("00060803");
                break;
            case 7:
                sbd.append("00060804");
                break;
            default:
                break;
        }
        try {
            // The value must be a String holding an int, which ConvertCode.intToHexString converts
            // with width argument 2. Any exception here, for example with "12.5", returns the
            // please-enter-an-integer message before anything is sent.
            sbd.append(ConvertCode.intToHexString(Integer.parseInt((String) params.get("value")),2));
        } catch (Exception e) {
            return  R.error(I18nUtil.getMessage("please.enter.an.integer"));
        }
        // A fixed "0000" closes the command, after the prefix and the converted value.
        sbd.append("0000");
        // Only when the device send succeeds is the new value stored in alertValue, as the text
        // the request sent. A failed send leaves the row unchanged and returns a plain error.
        if (qdDeviceHjjcService.nettySetHj(qdDeviceHjjcEntity.getSerialNumber(),list.get(0).getIp(),sbd.toString())){
            qdDeviceHjjcEntity.setAlertValue((String) params.get("value"));
            qdDeviceHjjcService.updateById(qdDeviceHjjcEntity);
            return  R.ok();
        }
        return R.error();
    }
}
