/*
 * Serves read-only dashboard data under /workbench. Each endpoint asks WorkbenchServiceImpl for
 * one dataset and returns it in R under its own key: summary, pieData, alertChartList or list.
 */
package com.jl.modules.sys.controller;

import com.jl.common.utils.R;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.service.impl.WorkbenchServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 控制台的接口信息
 */
@Api(tags="控制台的接口信息")
@RestController
@RequestMapping("/workbench")
public class WorkbenchController {

    /**
     * Injected as the concrete implementation class rather than through an interface.
     */
    @Autowired
    private WorkbenchServiceImpl workbenchService;

    /**
     * 获取总概览数据
     */
    @ApiOperation(value = "获取总概览数据",notes = "获取总概览数据")
    @GetMapping("/getSummary")
    public R getSummary () {
        // The counts are keyed by name and returned exactly as the service builds them.
        Map<String, Integer> summary = workbenchService.getSummary();
        return R.ok().put("summary", summary);
    }

    /**
     * 获取饼状图数据
     */
    @ApiOperation(value = "获取饼状图数据",notes = "获取饼状图数据")
    @GetMapping("/getPieChart")
    public R getPieChart () {
        // Each map is one pie slice as the service shapes it, passed through without change.
        List<Map<String, Object>> pieChart = workbenchService.getPieChart();
        return R.ok().put("pieData", pieChart);
    }

    /**
     * 获取告警柱状图数据
     */
    @ApiOperation(value = "获取告警柱状图数据",notes = "获取告警柱状图数据")
    @GetMapping("/getAlertChart")
    public R getAlertChart () {
        List<Map<String, Object>> alertChart = workbenchService.getAlertChart();
        return R.ok().put("alertChartList", alertChart);
    }

    /**
     * 获取最新的五条未处理告警数据
     */
    @ApiOperation(value = "获取最新的五条未处理告警数据",notes = "获取最新的五条未处理告警数据")
    @GetMapping("/getAlertByLastFive")
    public R getAlertByLastFive () {
        // Which alerts are chosen, and how many, is decided entirely by the service; this method
        // only wraps the list.
        List<QdAlertEntity> alertByLastFive = workbenchService.getAlertByLastFive();
        return R.ok().put("list", alertByLastFive);
    }
}
