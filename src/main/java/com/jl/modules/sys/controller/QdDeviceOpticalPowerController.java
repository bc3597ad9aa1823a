/*
 * Serves a device's optical power reading and its four thresholds over REST: a paged list, a
 * single record by id, and an update. The info method runs each stored value through
 * ConvertCode.hexString2web before returning it. The update checks that the device is online and
 * that all four thresholds are present. It then calls the service's netty update and stores the
 * values only if that call returns true. The edit and save endpoints do no work.
 */
package com.jl.modules.sys.controller;

import com.alibaba.fastjson.JSONObject;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.sys.entity.QdDeviceOpticalPowerEntity;
import com.jl.modules.sys.service.QdDeviceOpticalPowerService;
import com.jl.modules.sys.service.QdDeviceService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "设备光功率接口")
@RestController
@RequestMapping("sys/qddeviceOpticalPower")
public class QdDeviceOpticalPowerController {
	/**
	 * Pages, loads and writes optical power rows, and pushes updates to the device through
	 * nettyUpdateOpticalPower.
	 */
	@Autowired
	private QdDeviceOpticalPowerService qdDeviceOpticalPowerService;
	/**
	 * Used only to read the device status before an update.
	 */
	@Autowired
	private QdDeviceService qdDeviceService;

    /**
     * 列表
     */
	@ApiOperation(value = "获取设备光功率列表",notes = "获取设备光功率分页列表数据")
    @GetMapping("/list")
	public R list(@RequestParam Map<String, Object> params){
		// Query-string parameters go to queryPage unchanged, and rows come back as stored, without
		// the conversion that info applies.
		PageUtils page = qdDeviceOpticalPowerService.queryPage(params);
        return R.ok().put("page", page);
    }

	@ApiOperation(value = "获取设备光功率信息",notes = "根据id获取设备光功率信息")
	@GetMapping("/info/{id}")
	public R info(@PathVariable("id") Long id){
		QdDeviceOpticalPowerEntity opticalPower = qdDeviceOpticalPowerService.selectById(id);
		// An unknown id still returns success, just without a qdDeviceOpp key in the response.
		if(opticalPower == null){
			return R.ok();
		}
		// Each of the five fields is converted separately on the loaded entity, and only for the
		// response; nothing here writes it back.
		opticalPower.setNowValue(opticalPower.getNowValue() == null ? "" : ConvertCode.hexString2web(opticalPower.getNowValue()));
		// A missing value or threshold is returned as an empty string instead of being converted.
		opticalPower.setEarlyWarningValueMax(opticalPower.getEarlyWarningValueMax() == null ? "" : ConvertCode.hexString2web(opticalPower.getEarlyWarningValueMax()));
		opticalPower.setEarlyWarningValueMin(opticalPower.getEarlyWarningValueMin() == null ? "" : ConvertCode.hexString2web(opticalPower.getEarlyWarningValueMin()));
		opticalPower.setAlarmValueMax(opticalPower.getAlarmValueMax() == null ? "" : ConvertCode.hexString2web(opticalPower.getAlarmValueMax()));
		opticalPower.setAlarmValueMin(opticalPower.getAlarmValueMin() == null ? "" : ConvertCode.hexString2web(opticalPower.getAlarmValueMin()));
		return R.ok().put("qdDeviceOpp", opticalPower);
	}

	/**
	 * 编辑页面
	 */
	@RequestMapping(value = "/edit", method = RequestMethod.GET)
	public R edit(@RequestParam Map<String, Object> params){
		// Parameters are ignored and success is always returned, as in save below.
		return R.ok();
	}

	/**
	 * 设备光功率编辑
	 */
	@RequestMapping(value = "/save", method = RequestMethod.POST)
	public R save(@RequestBody JSONObject jsonObject){
		return R.ok();
	}

	/**
	 * 更新光功率
	 */
	@SysLog("更新光功率")
	@ApiOperation(value = "更新光功率",notes = "更新光功率")
	@PostMapping("/update")
	public R update(@RequestBody QdDeviceOpticalPowerEntity qdDeviceOpticalPowerEntity){
		//状态为"2"时设备不在线，直接返回
		if(qdDeviceService.selectById(qdDeviceOpticalPowerEntity.getDeviceId()).getStatus().equals(2)){
			// This check runs before the thresholds are validated, so an offline device gets this
			// message even when a threshold is blank.
			return R.error(I18nUtil.getMessage("device.not.online"));
		}
		// The device takes all four thresholds, so an empty one is refused before it is contacted.
		if(StringUtils.isBlank(qdDeviceOpticalPowerEntity.getEarlyWarningValueMax()) || StringUtils.isBlank(qdDeviceOpticalPowerEntity.getEarlyWarningValueMin())
				|| StringUtils.isBlank(qdDeviceOpticalPowerEntity.getAlarmValueMax()) || StringUtils.isBlank(qdDeviceOpticalPowerEntity.getAlarmValueMin())){
			return R.error(I18nUtil.getMessage("param.error"));
		}
		//调用netty进行更新
		if(qdDeviceOpticalPowerService.nettyUpdateOpticalPower(qdDeviceOpticalPowerEntity)){

			// Conversion runs only after the device accepted the update, so the device gets the
			// values in web form while the database stores hex strings. An empty current value
			// is not written, so the stored one stays.
			qdDeviceOpticalPowerEntity.setNowValue(StringUtils.isBlank(qdDeviceOpticalPowerEntity.getNowValue()) ? null : ConvertCode.web2hexString(Double.parseDouble(qdDeviceOpticalPowerEntity.getNowValue())));
			// Each threshold is parsed as a double before conversion, so "-3.5" becomes -3.5 and
			// is then passed to web2hexString. Non-numeric text throws NumberFormatException here,
			// after the device call has already returned true, so updateById is not reached.
			qdDeviceOpticalPowerEntity.setAlarmValueMin(ConvertCode.web2hexString(Double.parseDouble(qdDeviceOpticalPowerEntity.getAlarmValueMin())));
			qdDeviceOpticalPowerEntity.setAlarmValueMax(ConvertCode.web2hexString(Double.parseDouble(qdDeviceOpticalPowerEntity.getAlarmValueMax())));
			qdDeviceOpticalPowerEntity.setEarlyWarningValueMin(ConvertCode.web2hexString(Double.parseDouble(qdDeviceOpticalPowerEntity.getEarlyWarningValueMin())));
			qdDeviceOpticalPowerEntity.setEarlyWarningValueMax(ConvertCode.web2hexString(Double.parseDouble(qdDeviceOpticalPowerEntity.getEarlyWarningValueMax())));
			// The row is written by the entity's id with the converted values set above.
			qdDeviceOpticalPowerService.updateById(qdDeviceOpticalPowerEntity);
			return  R.ok();
		}else {
			// A false result from the netty call means nothing was converted or stored.
			return  R.error(I18nUtil.getMessage("update.failed"));
		}
	}



}
