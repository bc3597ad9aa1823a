/*
 * Serves REST endpoints for a device's output ports: paging, reading, inserting, updating and
 * batch-deleting rows through QdDeviceOutSetService, plus one endpoint that switches a single port
 * on or off. The switch endpoint loads the stored row and sends the command through the service's
 * netty call, using the row's serial number and port number. Only when that call returns true does
 * it store the new state and write an operation log entry. Every response is wrapped in R.
 */
package com.jl.modules.sys.controller;

import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.entity.QdDeviceOutSetEntity;
import com.jl.modules.sys.entity.SysOperationLog;
import com.jl.modules.sys.service.QdDeviceIpService;
import com.jl.modules.sys.service.QdDeviceOutSetService;
import com.jl.modules.sys.service.SysOperationLogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 设备输出设置接口
 */
@Api(tags="设备输出设置接口")
@RestController
@RequestMapping("sys/qddeviceoutset")
public class QdDeviceOutSetController {
    @Autowired
    private QdDeviceOutSetService qdDeviceOutSetService;

    @Autowired
    private QdDeviceIpService qdDeviceIpService;

    @Autowired
    private SysOperationLogService sysOperationLogService;

    private Logger log = LoggerFactory.getLogger(getClass());

    /**
     * 列表
     */
    @ApiOperation(value = "获取设备输出设置信息列表", notes = "获取设备输出设置信息分页列表数据")
    @ApiImplicitParams({@ApiImplicitParam(name = "deviceId", value = "设备id", required = false)})
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // The raw query map is handed to the service unchanged, and the service builds the page.
        PageUtils page = qdDeviceOutSetService.queryPage(params);
        return R.ok().put("page", page);
    }
	
	
	/**
	 * 操作设备输出端口状态
	 * @param id 输出端口id
	 * @param status 1、开 2、关
	 */
    @SysLog("操作设备输出端口")
	@ApiOperation(value = "操作设备单个输出端口", notes = "根据id操作设备单个输出端口（1、开 2、关）")
	@GetMapping("/updateOutSetStatus/{id}/{status}")
	public R updateOutSetStatus(@PathVariable("id") Long id, @PathVariable("status") int status){
		// The caller passes only the row id; the stored row supplies the serial number and pno
		// that the device command needs.
		QdDeviceOutSetEntity deviceOutSetEntity = qdDeviceOutSetService.selectById(id);
		// The database changes only when the device command reports success; on false the update
		// and log are skipped and the localized "failure" error is returned.
		if(qdDeviceOutSetService.nettyUpdateDeviceOutSetStatus(deviceOutSetEntity.getSerialNumber(),deviceOutSetEntity.getPno(),status)){
			// The stored state follows the requested status: 2 is stored as 2, and any other
			// value, including 1 or an unexpected 5, is stored as 1 even though it was sent to the
			// device as given.
			deviceOutSetEntity.setState(1);
			if(status==2){
				deviceOutSetEntity.setState(2);
			}
			//更新数据库
			qdDeviceOutSetService.updateById(deviceOutSetEntity);
			//保存操作日志
            try {
            	// Logging sits in its own try block so that a logging failure, after the port was
            	// already switched and saved, still returns ok and is only written to the error
            	// log.
            	SysOperationLog sysOperationLog = new SysOperationLog();
				sysOperationLog.setDeviceId(deviceOutSetEntity.getDeviceId());
				sysOperationLog.setSerialNumber(deviceOutSetEntity.getSerialNumber());
				sysOperationLog.setOperationModule("输出控制");
				sysOperationLog.setModuleNo(deviceOutSetEntity.getPno()+"");
				// A status other than 1 or 2 leaves the operation mode unset on the log entry.
				if(status==1){
					sysOperationLog.setOperationMode("开启");
				}else if(status==2){
					sysOperationLog.setOperationMode("关闭");
				}
				sysOperationLogService.insertLog(sysOperationLog);
    		}catch (Exception e){
    			log.error(e.getMessage()+"添加操作日志失败！");
    		}
			return R.ok();
		}
		return R.error(I18nUtil.getMessage("failure"));
	}
    

	/**
	 * 信息
	 */
    @ApiOperation(value = "获取设备单个输出端口信息", notes = "根据id获取设备单个输出端口信息")
	@GetMapping("/info/{id}")
	public R info(@PathVariable("id") Long id){
		QdDeviceOutSetEntity qdDeviceOutSetEntity = qdDeviceOutSetService.selectById(id);
        return R.ok().put("qdDeviceOutSetEntity", qdDeviceOutSetEntity);
    }

    /**
     * 保存
     */
    @SysLog("保存输出信息")
    @ApiOperation(value = "新增输出信息", notes = "新增输出信息")
    @PostMapping("/save")
    public R save(@RequestBody QdDeviceOutSetEntity qdDeviceOutSetEntity){
        qdDeviceOutSetService.insert(qdDeviceOutSetEntity);
        return R.ok();
    }


    /**
     * 修改
     */
    @SysLog("修改输出信息")
    @ApiOperation(value = "修改输出信息", notes = "修改输出信息")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceOutSetEntity qdDeviceOutSetEntity){
        // updateById writes only the non-null fields of the body, so a partial body keeps the
        // other stored values.
        qdDeviceOutSetService.updateById(qdDeviceOutSetEntity);
        return R.ok();
    }
    

    /**
     * 删除
     */
    @SysLog("删除输出信息")
    @ApiOperation(value = "删除输出信息", notes = "根据id批量删除输出信息")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids){
    	// The id array becomes a list for the batch delete; an empty array still returns ok.
    	qdDeviceOutSetService.deleteBatchIds(Arrays.asList(ids));
        return R.ok();
    }

}
