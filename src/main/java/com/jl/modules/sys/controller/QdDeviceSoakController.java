/*
 * Provides CRUD endpoints for water-immersion records, each delegating directly to
 * QdDeviceSoakService. List and info only read, while save, update and delete carry @SysLog
 * labels. Only update validates its input. Responses use R: the list is placed under "page" and a
 * single record under "qdDeviceSoak".
 */
package com.jl.modules.sys.controller;

import com.jl.common.annotation.SysLog;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.validator.ValidatorUtils;
import com.jl.modules.sys.entity.QdDeviceSoakEntity;
import com.jl.modules.sys.service.QdDeviceSoakService;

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
 * 设备水浸信息
 *
 */
@Api(tags="设备水浸接口")
@RestController
@RequestMapping("sys/qdDeviceSoak")
public class QdDeviceSoakController {
    @Autowired
    private QdDeviceSoakService qdDeviceSoakService;

    /**
     * 设备水浸分页列表
     */
    @ApiOperation(value = "获取设备水浸列表", notes = "获取设备水浸分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // The raw query-string map goes unchanged to queryPage, which decides how paging and
        // filters are read.
        PageUtils page = qdDeviceSoakService.queryPage(params);

        return R.ok().put("page", page);
    }

    /**
     * 根据id获取设备水浸信息
     */
    @ApiOperation(value = "获取设备水浸信息", notes = "根据id获取设备水浸信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
        // A missing id still yields ok, with qdDeviceSoak set to null.
        QdDeviceSoakEntity qdDeviceSoak = qdDeviceSoakService.selectById(id);

        return R.ok().put("qdDeviceSoak", qdDeviceSoak);
    }

    /**
     * 保存设备水浸信息
     */
    @SysLog("保存水浸信息")
    @ApiOperation(value = "新增水浸信息", notes = "新增水浸信息")
    @PostMapping("/save")
    public R save(@RequestBody QdDeviceSoakEntity qdDeviceSoak){
        // Inserts the posted body with no ValidatorUtils check; only the update path validates.
        qdDeviceSoakService.insert(qdDeviceSoak);

        return R.ok();
    }

    /**
     * 修改设备水浸信息
     */
    @SysLog("修改水浸信息")
    @ApiOperation(value = "修改水浸信息", notes = "修改水浸信息")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceSoakEntity qdDeviceSoak){
        // Validation comes first, so an invalid body never reaches updateAllColumnById.
        ValidatorUtils.validateEntity(qdDeviceSoak);
        qdDeviceSoakService.updateAllColumnById(qdDeviceSoak);//全部更新

        return R.ok();
    }

    /**
     * 删除设备水浸信息
     */
    @SysLog("删除水浸信息")
    @ApiOperation(value = "删除水浸信息", notes = "根据id批量删除水浸信息")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids){
        // The posted id array is wrapped with Arrays.asList and removed in one batch call.
        qdDeviceSoakService.deleteBatchIds(Arrays.asList(ids));

        return R.ok();
    }

}
