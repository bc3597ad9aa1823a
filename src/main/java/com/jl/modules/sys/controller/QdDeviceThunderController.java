/*
 * Serves lightning protector records over HTTP under sys/qdDeviceThunder. Each handler passes its
 * input straight to the injected service and replies with an ok result. Reads take query
 * parameters or a path id, and writes take a JSON body. The only state held is the service
 * reference, so the endpoints can be called in any order.
 */
package com.jl.modules.sys.controller;

import com.jl.common.annotation.SysLog;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.validator.ValidatorUtils;
import com.jl.modules.sys.entity.QdDeviceThunderEntity;
import com.jl.modules.sys.service.QdDeviceThunderService;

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
 * 防雷器 前端控制器
 * </p>
 */
@Api(tags = "设备防雷接口")
@RestController
@RequestMapping("sys/qdDeviceThunder")
public class QdDeviceThunderController {
    @Autowired
    private QdDeviceThunderService qdDeviceThunderService;

    @ApiOperation(value = "获取防雷列表", notes = "获取防雷分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params) {
        // Every query parameter is handed unchanged to queryPage, which decides the paging and
        // filtering; the page it builds is returned under the key page.
        PageUtils page = qdDeviceThunderService.queryPage(params);
        return R.ok().put("page", page);
    }

    @ApiOperation(value = "获取防雷信息", notes = "获取防雷信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id) {
        // An unknown id is not turned into an error here; whatever selectById yields is returned
        // under the key qdDeviceThunder.
        QdDeviceThunderEntity qdDeviceThunder = qdDeviceThunderService.selectById(id);
        return R.ok().put("qdDeviceThunder", qdDeviceThunder);
    }

    @SysLog("保存防雷信息")
    @ApiOperation(value = "新增防雷", notes = "新增防雷")
    @PostMapping("/save")
    public R save(@RequestBody QdDeviceThunderEntity qdDeviceThunder) {
        qdDeviceThunderService.insert(qdDeviceThunder);
        return R.ok();
    }

    @SysLog("修改防雷信息")
    @ApiOperation(value = "修改防雷信息", notes = "修改防雷信息")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceThunderEntity qdDeviceThunder) {
        // The body is checked by ValidatorUtils first, and only then does updateAllColumnById
        // write it to the row with the matching id.
        ValidatorUtils.validateEntity(qdDeviceThunder);
        qdDeviceThunderService.updateAllColumnById(qdDeviceThunder);
        return R.ok();
    }

    @SysLog("删除防雷信息")
    @ApiOperation(value = "删除防雷信息", notes = "根据id批量删除防雷信息")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids) {
        // The posted id array is wrapped as a list so that all rows are removed through a single
        // deleteBatchIds call.
        qdDeviceThunderService.deleteBatchIds(Arrays.asList(ids));
        return R.ok();
    }
}
