/*
 * Exposes REST endpoints for device AC input records, each holding lower and upper voltage limits
 * as strings. Reads go through QdDeviceAcService. info and update also rewrite the device's list
 * cached in Redis under RedisKeys.getDeviceAcListKey(serial number), patching the entry with the
 * same id so the row and the cached copy agree. update first pushes the new range to the device
 * through QdDeviceService and writes the database and cache only if that send reports success.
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
import com.jl.modules.sys.entity.QdDeviceAcEntity;
import com.jl.modules.sys.service.QdDeviceAcService;
import com.jl.modules.sys.service.QdDeviceService;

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
 * @描述 设备AC输入 controller
 **/
@Api(tags = "设备AC输入接口")
@RestController
@RequestMapping("sys/qddeviceac")
public class QdDeviceAcController {

    @Autowired
    private QdDeviceAcService qdDeviceAcService;
    @Autowired
    private QdDeviceService qdDeviceService;
    @Autowired
    private RedisUtils redisUtils;

    /**
     * 功能描述: 查询设备AC输入列表
     * 参数描述: @param params
     */
    @ApiOperation(value="获取设备AC输入列表", notes="获取设备AC输入分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam  Map<String,Object> params){
        PageUtils page = qdDeviceAcService.queryPage(params);
        return R.ok().put("page",page);
    }

 /**
     * 功能描述: 按照设备id以及类型查询AC数据
     * 参数描述: @param deviceId @param type
     */
    @ApiOperation(value="设备详情图 获取数据", notes="设备详情图 获取数据")
    @GetMapping("/getAcInfo/{deviceId}/{type}")
    public R getAcInfo(@PathVariable("deviceId")Long deviceId,@PathVariable("type")Integer type){
        // Both device_id and type must match; when no row does, the response carries null for
        // qdDeviceAcEntity.
        QdDeviceAcEntity qdDeviceAcEntity = qdDeviceAcService.selectOne(new EntityWrapper<QdDeviceAcEntity>().eq("device_id", deviceId).eq("type", type));
        return R.ok().put("qdDeviceAcEntity",qdDeviceAcEntity);
    }

   /**
     * 功能描述: 查询其中一个实体类的信息
     * 参数描述: @param id
     */
    @ApiOperation(value="获取设备AC输入信息", notes="获取设备AC输入信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
        QdDeviceAcEntity qdDeviceAc =  qdDeviceAcService.selectById(id);
        // An unknown id still answers success, just without a qdDeviceAc entry in the body.
        if (qdDeviceAc == null) {
            return R.ok();
        }
        boolean flag = false;
        // Blank limits are filled with defaults, 100 for lower and 280 for upper. flag records
        // whether either was filled, so the database and cache are written only when something
        // changed.
        if (qdDeviceAc.getLower() == null || qdDeviceAc.getLower().equals("")) {
            qdDeviceAc.setLower("100");
            flag = true;
        }
        if (qdDeviceAc.getUpper() == null || qdDeviceAc.getUpper().equals("")) {
            qdDeviceAc.setUpper("280");
            flag = true;
        }
        if (flag) {
            qdDeviceAcService.updateById(qdDeviceAc);
            // The cached list is parsed, the entry with this id gets the new limits, and the whole
            // list is written back under the same key. Ids are compared by longValue because == on
            // Long objects compares references.
            List<QdDeviceAcEntity> list = JSONObject.parseArray(redisUtils.get(RedisKeys.getDeviceAcListKey(qdDeviceAc.getSerialNumber())), QdDeviceAcEntity.class);
            for ( QdDeviceAcEntity ac : list ) {
                if (ac.getId().longValue() == qdDeviceAc.getId().longValue()) {
                    ac.setLower(qdDeviceAc.getLower());
                    ac.setUpper(qdDeviceAc.getUpper());
                }
            }
            redisUtils.set(RedisKeys.getDeviceAcListKey(qdDeviceAc.getSerialNumber()),list);
        }
        return R.ok().put("qdDeviceAc", qdDeviceAc);
    }

   /**
     * 功能描述: 初始化一个实体类信息
     * 参数描述: @param qdDeviceAc
     */
    @SysLog("保存设备输入信息")
    @ApiOperation(value="新增设备输入信息", notes="新增设备输入信息")
    @PostMapping("/save")
    public R save(@RequestBody QdDeviceAcEntity qdDeviceAc){
		qdDeviceAcService.insert(qdDeviceAc);
        return R.ok();
    }

   /**
     * 功能描述: 修改设备AC输入电压范围
     * 参数描述: @param qdDeviceAc
     */
    @SysLog("修改设备输入电压范围")
    @ApiOperation(value="修改设备输入电压范围", notes="修改设备输入电压范围")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceAcEntity qdDeviceAc){
        //先下发到设备，成功后再更新数据库和缓存
        if (qdDeviceService.nettySendDeviceTemp(
                qdDeviceAc.getSerialNumber(),
                Double.valueOf(qdDeviceAc.getLower()),
                Double.valueOf(qdDeviceAc.getUpper()),
                2,
                qdDeviceAc.getAcNo())){
            // This is reached only after the device accepted the range. lower and upper must parse
            // as numbers, or Double.valueOf throws before anything is sent.
            qdDeviceAcService.updateById(qdDeviceAc);
            // The same cache patch as in info keeps the cached list in line with the row just
            // updated.
            List<QdDeviceAcEntity> list = JSONObject.parseArray(redisUtils.get(RedisKeys.getDeviceAcListKey(qdDeviceAc.getSerialNumber())), QdDeviceAcEntity.class);
            for ( QdDeviceAcEntity ac : list ) {
                if (ac.getId().longValue() == qdDeviceAc.getId().longValue()) {
                    ac.setLower(qdDeviceAc.getLower());
                    ac.setUpper(qdDeviceAc.getUpper());
                }
            }
            redisUtils.set(RedisKeys.getDeviceAcListKey(qdDeviceAc.getSerialNumber()),list);
        } else {
            // A failed send leaves both the database and the cache untouched and returns a
            // localized failure message.
            return R.error(I18nUtil.getMessage("update.failed"));
        }
        return R.ok();
    }

    /**
     * 功能描述: 批量删除设备输入信息
     * 参数描述: @param ids
     */
    @SysLog("删除设备输入信息")
    @ApiOperation(value="删除设备输入信息", notes="根据id批量删除设备输入信息")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids){
		qdDeviceAcService.deleteBatchIds(Arrays.asList(ids));
        return R.ok();
    }
}
