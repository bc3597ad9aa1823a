/*
 * Serves the REST endpoints for a device's serial-port rate records: a paged list, lookup by id,
 * create, update and delete, plus two actions that push settings to a device or query it through
 * the service's netty methods. The list endpoint seeds the port rows for a device the first time
 * that device is listed, then pages the rows through queryPage. setRate and query first load the
 * device by id, because the netty calls address the device by its serial number, not by its id. A
 * missing device makes those endpoints return R.error() before any netty call is made.
 */
package com.jl.modules.sys.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.validator.ValidatorUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceRateEntity;
import com.jl.modules.sys.service.QdDeviceIpService;
import com.jl.modules.sys.service.QdDeviceRateService;
import com.jl.modules.sys.service.QdDeviceService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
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
 * 设备串口信息
 *
 */
@Api(tags="设备串口接口")
@RestController
@RequestMapping("sys/qdDeviceRate")
public class QdDeviceRateController {
    @Autowired
    private QdDeviceRateService qdDeviceRateService;

    @Autowired
    private QdDeviceService qdDeviceService;

    @Autowired
    private QdDeviceIpService qdDeviceIpService;

    /**
     * 设备串口分页列表
     */
    @ApiOperation(value = "获取设备串口列表", notes = "获取设备串口分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // Reads the existing rows for the requested deviceId only to decide whether seeding is
        // needed; the page that is returned comes later from queryPage.
        List<QdDeviceRateEntity> list = qdDeviceRateService.selectList(new EntityWrapper<QdDeviceRateEntity>()
                .eq("device_id",params.get("deviceId")));
        //为0的是第一次添加到数据库
        if (list.size()==0){
            // The query-string value arrives as a String; parseLong throws NumberFormatException
            // when it is absent or not numeric.
            Long deviceId = Long.parseLong((String)params.get("deviceId"));
            QdDeviceEntity qdDeviceEntity = qdDeviceService.selectById(deviceId );
            // An unknown device returns an error before anything is inserted.
            if (qdDeviceEntity == null) {
                return R.error();
            }
            List<QdDeviceRateEntity> saveList = new ArrayList<>();
            // One Date instance is shared, so every seeded row gets the same createTime.
            Date date = new Date();
            //根据设备对应的串口数进行添加, 默认设备的的串口数为8
            int count = (qdDeviceEntity.getRs485Count() == null || qdDeviceEntity.getRs485Count() < 1) ? 8 : qdDeviceEntity.getRs485Count();
            // mcuNumber runs from 1 to count. For example, an rs485Count that is null or 0 gives
            // rows 1–8, and an rs485Count of 4 gives rows 1–4; each row starts with type 0 and
            // copies the device's serial number.
            for (int i=1; i<=count; i++){
                QdDeviceRateEntity e = new QdDeviceRateEntity();
                e.setDeviceId(deviceId);
                e.setSerialNumber(qdDeviceEntity.getSerialNumber());
                e.setMcuNumber(i);
                e.setType(0);
                e.setCreateTime(date);
                saveList.add(e);
            }
            // The rows are saved as one batch, so the next list call finds them and skips seeding.
            qdDeviceRateService.insertBatch(saveList);
        }
        //要从数据库拿出相应的设备赋值给前端页面展示


        PageUtils page = qdDeviceRateService.queryPage(params);

        return R.ok().put("page", page);
    }

    /**
     * 根据id获取设备串口信息
     */
    @ApiOperation(value = "获取设备串口信息", notes = "根据id获取设备串口信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
			QdDeviceRateEntity qdDeviceRate = qdDeviceRateService.selectById(id);

        // A missing id still returns ok, with a null qdDeviceRate.
        return R.ok().put("qdDeviceRate", qdDeviceRate);
    }

    /**
     * 保存设备串口信息
     */
    @ApiOperation(value = "新增设备串口信息", notes = "新增设备串口信息")
    @PostMapping("/save")
    public R save(@RequestBody QdDeviceRateEntity qdDeviceRate){
        // Inserts the posted entity as is; unlike update, it runs no ValidatorUtils check.
        qdDeviceRateService.insert(qdDeviceRate);

        return R.ok();
    }

    /**
     * 修改设备串口信息
     */
    @ApiOperation(value = "修改设备串口信息", notes = "修改设备串口信息")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceRateEntity qdDeviceRate){
        // Validation runs before the write, so an invalid entity never reaches the database.
        ValidatorUtils.validateEntity(qdDeviceRate);
        qdDeviceRateService.updateAllColumnById(qdDeviceRate);//全部更新

        return R.ok();
    }

    /**
     * 删除设备串口信息
     */
    @ApiOperation(value = "删除设备串口列表", notes = "删除设备串口分页列表数据")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids){
        qdDeviceRateService.deleteBatchIds(Arrays.asList(ids));

        return R.ok();
    }

    /**
     * 设置设备串口
     *
     */
    @ApiOperation(value = "设置设备串口", notes = "设置设备串口")
    @PostMapping("/setRate")
    public R setRate(@RequestBody Map<String, Object> params){


        // toString accepts the deviceId whether the JSON body sends it as a number or as a string.
        QdDeviceEntity qdDeviceEntity = qdDeviceService.selectById(params.get("deviceId").toString());
        if (qdDeviceEntity == null) {
            return R.error();
        }
        //选择串口信息向TCP服务器发送设置串口请求
        if(qdDeviceRateService.nettySetRate(qdDeviceEntity.getSerialNumber(),params)){
            qdDeviceRateService.nettyQueryRate(qdDeviceEntity.getSerialNumber(),String.valueOf(params.get("selectPortList")));
            return R.ok();
        }
        return R.error();
    }

    /**
     * 查询端口数据
     *
     */
    @ApiOperation(value = "查询端口数据", notes = "根据设备id和端口号查询端口数据")
    @GetMapping("/query/{deviceId}/{mcuNumber}")
    public R query(@PathVariable("deviceId") String deviceId, @PathVariable("mcuNumber") String mcuNumber){
        QdDeviceEntity qdDeviceEntity = qdDeviceService.selectById(deviceId);

        if (qdDeviceEntity == null) {
            return R.error();
        }
        // The response is R.ok() whether nettyQueryRate returns true or false; only a missing
        // device produces an error.
        if(qdDeviceRateService.nettyQueryRate(qdDeviceEntity.getSerialNumber(), mcuNumber)){
            return R.ok();
        }
        return  R.ok();
    }
}
