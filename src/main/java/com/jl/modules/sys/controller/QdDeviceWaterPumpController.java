/*
 * Serves the pump and fan records of a device under sys/qdDeviceWaterPump through a paged list,
 * three commands and an update. The list is filtered by the deviceId and type query parameters,
 * where type 0 means pump and 1 means fan. Each command passes a record id and a numeric code to a
 * service method, and its boolean result picks an ok or an error reply. The code is forwarded
 * without any range check here. The update handler writes through updateWaterPump and returns ok
 * without looking at any outcome.
 */
package com.jl.modules.sys.controller;

import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.entity.QdDeviceWaterPumpEntity;
import com.jl.modules.sys.service.QdDeviceWaterPumpService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * <p>
 * 设备水泵  前端控制器
 * </p>
 */
@Api(tags = "设备水泵和风机信息接口")
@RestController
@RequestMapping("sys/qdDeviceWaterPump")
public class QdDeviceWaterPumpController {
    @Autowired
    private QdDeviceWaterPumpService qdDeviceWaterPumpService;

    @ApiOperation(value = "获取水泵列表", notes = "获取水泵分页列表数据")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "deviceId", value = "设备Id唯一标识", required = true, dataType = "Long",paramType = "query"),
            @ApiImplicitParam(name = "type", value = "类型 0==水泵 1==风机", required = true, dataType = "Long",paramType = "query")
    })
    @GetMapping("/list")
    public R list(@ApiIgnore @RequestParam Map<String, Object> params) {
        PageUtils page = qdDeviceWaterPumpService.queryPage(params);
        return R.ok().put("page", page);
    }

    @ApiOperation(value = "操作设备水泵开关", notes = "通过水泵id来操作设备水泵开关（id:水泵Id;type: 1==开 2==关 3==复位）")
    @GetMapping("/setWaterPumpStatus/{id}/{type}")
    public R setWaterPumpStatus(@PathVariable Long id,@PathVariable int type) {
        // Codes follow the operation notes, where 1 is on, 2 is off and 3 is reset; a false from
        // the service becomes an error reply that carries no message.
        if (qdDeviceWaterPumpService.nettySetWaterPumpStatus(id,type)){
            return R.ok();
        }else {
            return R.error();
        }
    }

    @ApiOperation(value = "操作设备风机开关", notes = "通过风机id来操作设备水泵开关（id:风机Id;type: 1==开(默认) 2==关）")
    @GetMapping("/setWindMachineStatus/{id}/{type}")
    public R setWindMachineStatus(@PathVariable Long id,@PathVariable int type) {
        // Fan codes are 1 for on and 2 for off, and the boolean result is mapped to the reply the
        // same way as for the pump switch.
        if (qdDeviceWaterPumpService.nettySetWindMachineStatus(id,type)){
            return R.ok();
        }else {
            return R.error();
        }
    }

    @ApiOperation(value = "切换设备水泵模式", notes = "通过水泵id来切换模式类型 (id:水泵Id;mode:1==手动模式 2==自动模式)")
    @GetMapping("/setWaterPumpMode/{id}/{mode}")
    public R setWaterPumpMode(@PathVariable Long id,@PathVariable int mode) {
        // Mode 1 selects manual and 2 selects automatic, and a false from the service gives an
        // error reply.
        if (qdDeviceWaterPumpService.nettySetWaterPumpMode(id,mode)){
            return R.ok();
        }else {
            return R.error();
        }
    }

    @ApiOperation(value = "修改设备水泵信息", notes = "修改设备水泵信息")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceWaterPumpEntity qdDeviceWaterPumpEntity) {
        qdDeviceWaterPumpService.updateWaterPump(qdDeviceWaterPumpEntity);
        return R.ok();
    }

}
