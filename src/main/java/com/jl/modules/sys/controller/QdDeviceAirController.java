/*
 * Serves REST endpoints for air-conditioner records: paged listing, lookup by id, create, update
 * and batch delete. Each endpoint delegates to QdDeviceAirService and wraps the outcome in R.
 * Update is the only endpoint with its own logic. It validates the temperature set points and
 * sends them to the device through the service's netty call. Only when that call returns true does
 * it patch the Redis list cached under the device's serial number, then the database row, so a
 * rejected command leaves both stores unchanged.
 */
package com.jl.modules.sys.controller;

import com.alibaba.fastjson.JSONObject;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.entity.QdDeviceAirEntity;
import com.jl.modules.sys.service.QdDeviceAirService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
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
 * 设备空调接口
 */
@Api(tags = "设备空调接口")
@RestController
@RequestMapping("sys/qdDeviceAir")
public class QdDeviceAirController {
    @Autowired
    private QdDeviceAirService qdDeviceAirService;
    /**
     * Only update uses this, to read and rewrite the cached air list for a serial number.
     */
    @Autowired
    private RedisUtils redisUtils;

    /**
     * 列表
     */
    @ApiOperation(value = "获取设备空调列表", notes = "获取设备空调分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // The raw query-string map is passed unchanged, so paging and filter keys are read by the
        // service.
        PageUtils page = qdDeviceAirService.queryPage(params);

        return R.ok().put("page", page);
    }


    /**
     * 信息
     */
    @ApiOperation(value = "获取设备空调信息",notes = "根据id获取设备空调信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
		QdDeviceAirEntity qdDeviceAir = qdDeviceAirService.selectById(id);

        return R.ok().put("qdDeviceAir", qdDeviceAir);
    }

    /**
     * 保存
     */
    @SysLog("保存空调信息")
    @ApiOperation(value = "新增空调信息",notes = "新增空调信息")
    @PostMapping("/save")
    public R save(@RequestBody QdDeviceAirEntity qdDeviceAir){
		qdDeviceAirService.insert(qdDeviceAir);

        return R.ok();
    }

    /**
     * 修改
     */
    @SysLog("修改空调信息")
    @ApiOperation(value = "修改空调信息",notes = "修改空调信息")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceAirEntity qdDeviceAir){
        // Without an id the command is not sent, and the id match against cached entries further
        // down could not run.
        if (qdDeviceAir.getId() == null){
            return R.error(I18nUtil.getMessage("update.failed"));
        }
        // Temperatures arrive as strings and are parsed on every check, so a null or non-numeric
        // value throws instead of returning R.error. Cooling start must lie in [20, 55], so 19.5
        // is rejected and 55 passes.
        if (Double.parseDouble(qdDeviceAir.getCoolingTemp())>55 || Double.parseDouble(qdDeviceAir.getCoolingTemp())<20){
            return R.error(I18nUtil.getMessage("temp.range"));
        }
        // Cooling stop must lie in [15, 35].
        if (Double.parseDouble(qdDeviceAir.getCoolingStopTemp())>35 || Double.parseDouble(qdDeviceAir.getCoolingStopTemp())<15){
            return R.error(I18nUtil.getMessage("temp.range1"));
        }
        // Cooling start may not be below cooling stop: 26/24 passes, 24/26 fails with temp.range2,
        // and equal values pass.
        if (Double.parseDouble(qdDeviceAir.getCoolingTemp())<Double.parseDouble(qdDeviceAir.getCoolingStopTemp())){
            return R.error(I18nUtil.getMessage("temp.range2"));
        }
        // Heating start must lie in [-30, 15].
        if (Double.parseDouble(qdDeviceAir.getHeatingTemp())>15 || Double.parseDouble(qdDeviceAir.getHeatingTemp())<-30){
            return R.error(I18nUtil.getMessage("temp.range3"));
        }
        // Heating stop must lie in [0, 23].
        if (Double.parseDouble(qdDeviceAir.getHeatingStopTemp())>23 || Double.parseDouble(qdDeviceAir.getHeatingStopTemp())<0){
            return R.error(I18nUtil.getMessage("temp.range4"));
        }
        // Heating start may not exceed heating stop: 10/18 passes and 12/8 fails with temp.range5.
        if (Double.parseDouble(qdDeviceAir.getHeatingTemp())>Double.parseDouble(qdDeviceAir.getHeatingStopTemp())){
            return R.error(I18nUtil.getMessage("temp.range5"));
        }
        // 发送指令
        if (qdDeviceAirService.nettySendDeviceAirSet(qdDeviceAir)){

            // 更新redis
            List<QdDeviceAirEntity> list = JSONObject.parseArray(redisUtils.get(RedisKeys.getDeviceAirListKey(qdDeviceAir.getSerialNumber()))
                    ,QdDeviceAirEntity.class);
            // Cached entries are matched by id, and only these seven fields are copied onto the
            // match; every other cached field keeps its value.
            for (QdDeviceAirEntity saveAir : list){
                if (qdDeviceAir.getId().equals(saveAir.getId())){
                    saveAir.setCoolingTemp(qdDeviceAir.getCoolingTemp());
                    saveAir.setHeatingTemp(qdDeviceAir.getHeatingTemp());
                    saveAir.setCurrentTemp(qdDeviceAir.getCurrentTemp());
                    saveAir.setCoolingStopTemp(qdDeviceAir.getCoolingStopTemp());
                    saveAir.setHeatingStopTemp(qdDeviceAir.getHeatingStopTemp());
                    saveAir.setPowerStatus(qdDeviceAir.getPowerStatus());
                    saveAir.setStatus(qdDeviceAir.getStatus());
                }
            }
            // The whole list goes back under the same key, and the database row is written after
            // the cache.
            redisUtils.set(RedisKeys.getDeviceAirListKey(qdDeviceAir.getSerialNumber()),list);

            // 更新数据库
            qdDeviceAirService.updateById(qdDeviceAir);

            return R.ok();
        }else {
            // The device send failed, so neither Redis nor the database is touched.
            return R.error(I18nUtil.getMessage("update.failed"));
        }
    }

    /**
     * 删除
     */
    @SysLog("删除空调信息")
    @ApiOperation(value = "删除空调信息",notes = "根据id批量删除空调信息")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids){
		// Ids are deleted in one batch with no device command and no cache update.
		qdDeviceAirService.deleteBatchIds(Arrays.asList(ids));

        return R.ok();
    }

}
