/*
 * Provides a single read-only endpoint that returns a page of device rain records, with paging and
 * filtering left to QdDeviceRainService.queryPage.
 */
package com.jl.modules.sys.controller;

import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.service.QdDeviceRainService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 设备雨量信息
 */
@Api(tags="设备雨量信息接口")
@RestController
@RequestMapping("/sys/qdDeviceRain")
public class QdDeviceRainController {
	@Autowired
	private QdDeviceRainService qdDeviceRainService;

	/**
	 * 获取设备雨量检测列表
	 */
	@ApiOperation(value = "获取设备雨量检测列表", notes = "获取设备雨量检测分页列表数据")
	@GetMapping("/list")
	public R list(@RequestParam Map<String, Object> params){
		// All request parameters go to the service unchanged, and the result is returned under the
		// key "page".
		PageUtils page = qdDeviceRainService.queryPage(params);
		return R.ok().put("page", page);
	}

}
