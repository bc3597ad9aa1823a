/*
 * Provides create, read, update, delete and paged listing for leakage-current records. Each
 * endpoint calls the matching service method and wraps the result in R. None of them checks the
 * device or contacts it.
 */
package com.jl.modules.sys.controller;

import com.jl.common.annotation.SysLog;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.entity.QdDeviceLeakageEntity;
import com.jl.modules.sys.service.QdDeviceLeakageService;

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
 * 设备漏电流
 *
 */
@Api(tags="设备漏电流接口")
@RestController
@RequestMapping("sys/qddeviceleakage")
public class QdDeviceLeakageController {
    /**
     * The only dependency; every endpoint here goes through it.
     */
    @Autowired
    private QdDeviceLeakageService qdDeviceLeakageService;

    /**
     * 列表
     */
    @ApiOperation(value="获取设备漏电流列表",notes="获取设备漏电流分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // The request parameters go to queryPage unchanged.
        PageUtils page = qdDeviceLeakageService.queryPage(params);

        return R.ok().put("page", page);
    }


    /**
     * 信息
     */
    @ApiOperation(value="获取设备漏电流信息",notes="根据id获取设备漏电流信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
			// A missing id gives a successful response whose "qdDeviceLeakageEntity" value is
			// null.
			QdDeviceLeakageEntity qdDeviceLeakageEntity = qdDeviceLeakageService.selectById(id);

        return R.ok().put("qdDeviceLeakageEntity", qdDeviceLeakageEntity);
    }

    /**
     * 保存
     */
    @SysLog("保存漏电流信息")
    @ApiOperation(value="新增漏电流信息",notes = "新增漏电流信息")
    @PostMapping("/save")
    public R save(@RequestBody QdDeviceLeakageEntity qdDeviceLeakageEntity){
			// The boolean from insert is not checked, so ok is returned whatever it reports.
			qdDeviceLeakageService.insert(qdDeviceLeakageEntity);
        
        return R.ok();
    }

    /**
     * 修改
     */
    @SysLog("修改漏电流信息")
    @ApiOperation(value = "修改漏电流信息",notes = "修改漏电流信息")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceLeakageEntity qdDeviceLeakageEntity){
			// The boolean from updateById is not checked, so ok is returned even when no row has
			// the body's id.
			qdDeviceLeakageService.updateById(qdDeviceLeakageEntity);
        
        return R.ok();
    }

    /**
     * 删除
     */
    @SysLog("删除漏电流信息")
    @ApiOperation(value = "删除漏电流信息",notes = "根据id批量删除漏电流信息")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids){
			// The ids from the body are removed in a single batch call.
			qdDeviceLeakageService.deleteBatchIds(Arrays.asList(ids));
        
        return R.ok();
    }

}
