/*
 * REST endpoints for device battery records under sys/qdDeviceElectric. Each handler passes its
 * request data straight to QdDeviceElectricService and wraps the result in an R response. Listing
 * takes raw query parameters for paging. Lookup, save and update each work on one entity, and
 * delete takes a batch of ids. Only the update path validates its input before writing.
 */
package com.jl.modules.sys.controller;

import com.jl.common.annotation.SysLog;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.validator.ValidatorUtils;
import com.jl.modules.sys.entity.QdDeviceElectricEntity;
import com.jl.modules.sys.service.QdDeviceElectricService;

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
 * 设备电池接口
 *
 */
@Api(tags="设备电池接口")
@RestController
@RequestMapping("sys/qdDeviceElectric")
public class QdDeviceElectricController{

    @Autowired
    private QdDeviceElectricService qdDeviceElectricService;

    @ApiOperation(value = "获取设备电池列表", notes = "获取设备电池分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // The whole query-parameter map goes to queryPage unchanged, so paging and filter keys are
        // read by the service, not here.
        PageUtils page = qdDeviceElectricService.queryPage(params);

        return R.ok().put("page", page);
    }

    @ApiOperation(value = "获取设备电池信息", notes = "根据id获取设备电池信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
        // The lookup result is returned as is under "qdDeviceElectric", with no not-found error
        // for an unknown id.
        QdDeviceElectricEntity qdDeviceElectric = qdDeviceElectricService.selectById(id);

        return R.ok().put("qdDeviceElectric", qdDeviceElectric);
    }

    @SysLog("保存电池信息")
    @ApiOperation(value = "新增电池信息", notes = "新增电池信息")
    @PostMapping("/save")
    public R save(@RequestBody QdDeviceElectricEntity qdDeviceElectric){
        // The entity is inserted without the ValidatorUtils check that update applies.
        qdDeviceElectricService.insert(qdDeviceElectric);

        return R.ok();
    }

    @SysLog("修改电池信息")
    @ApiOperation(value = "修改电池信息", notes = "修改电池信息")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceElectricEntity qdDeviceElectric){
        // Validation runs before the write, so if it throws, no row is changed.
        ValidatorUtils.validateEntity(qdDeviceElectric);
        // updateAllColumnById writes every column, so a field left null in the request body
        // overwrites the stored value with null.
        qdDeviceElectricService.updateAllColumnById(qdDeviceElectric);//全部更新

        return R.ok();
    }

    @SysLog("删除电池信息")
    @ApiOperation(value = "删除电池信息", notes = "根据id批量删除电池信息")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids){
        qdDeviceElectricService.deleteBatchIds(Arrays.asList(ids));

        return R.ok();
    }

}
