/*
 * Serves UPS records over HTTP under sys/qdDeviceUps with paged listing, lookup by id, insert,
 * update and batch delete. Each handler is a thin pass-through to the injected service, and the
 * three write handlers carry SysLog annotations. No per-request state is kept in the controller,
 * so the calls are independent of one another.
 */
package com.jl.modules.sys.controller;

import com.jl.common.annotation.SysLog;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.validator.ValidatorUtils;
import com.jl.modules.sys.entity.QdDeviceUpsEntity;
import com.jl.modules.sys.service.QdDeviceUpsService;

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
 * <p>
 * UPS 前端控制器
 * </p>
 */
@Api(tags = "设备UPS接口")
@RestController
@RequestMapping("sys/qdDeviceUps")
public class QdDeviceUpsController {
    @Autowired
    private QdDeviceUpsService qdDeviceUpsService;

    @ApiOperation(value = "获取UPS列表", notes = "获取UPS分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params) {
        // The whole query-parameter map goes to queryPage unchanged, and its result is placed
        // under the key page in the reply.
        PageUtils page = qdDeviceUpsService.queryPage(params);
        return R.ok().put("page", page);
    }

    @ApiOperation(value = "获取UPS信息", notes = "获取UPS信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id) {
        // A missing id does not produce an error reply; the selectById result is returned as is
        // under qdDeviceUps.
        QdDeviceUpsEntity qdDeviceUps = qdDeviceUpsService.selectById(id);
        return R.ok().put("qdDeviceUps", qdDeviceUps);
    }

    @SysLog("保存UPS")
    @ApiOperation(value = "新增UPS", notes = "新增UPS")
    @PostMapping("/save")
    public R save(@RequestBody QdDeviceUpsEntity qdDeviceUps) {
        qdDeviceUpsService.insert(qdDeviceUps);
        return R.ok();
    }

    @SysLog("修改UPS")
    @ApiOperation(value = "修改UPS", notes = "修改UPS")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceUpsEntity qdDeviceUps) {
        // Validation of the posted entity comes before updateAllColumnById, which writes it by its
        // id.
        ValidatorUtils.validateEntity(qdDeviceUps);
        qdDeviceUpsService.updateAllColumnById(qdDeviceUps);
        return R.ok();
    }

    @SysLog("删除UPS")
    @ApiOperation(value = "删除UPS", notes = "根据id批量删除UPS")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids) {
        // All ids in the posted array are removed by one deleteBatchIds call on the list view of
        // that array.
        qdDeviceUpsService.deleteBatchIds(Arrays.asList(ids));
        return R.ok();
    }
}
