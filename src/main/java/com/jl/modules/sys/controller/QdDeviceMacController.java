/*
 * Manages per-port MAC binding rows for a device. Listing, lookup and update work only on the
 * table. Two commands reach the device through the service, and both first require that the device
 * exists and that its status is not 2. searchMac sends only the serial number. setMac builds a hex
 * payload from every stored MAC row of the device, then sends it.
 */
package com.jl.modules.sys.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceMacEntity;
import com.jl.modules.sys.service.QdDeviceMacService;
import com.jl.modules.sys.service.QdDeviceService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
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
 * 设备MAC接口
 *
 */
@Api(tags="设备MAC接口")
@RestController
@RequestMapping("/sys/qdDeviceMac")
public class QdDeviceMacController {
    /**
     * Reads and updates MAC rows and sends the search and set commands.
     */
    @Autowired
    private QdDeviceMacService qdDeviceMacService;
    /**
     * Used to load the device and check its status before a command is sent.
     */
    @Autowired
    private QdDeviceService qdDeviceService;

    /**
     * 列表
     */
    @ApiOperation(value="获取设备MAC列表",notes="获取设备MAC分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // Parameters pass unchanged to queryPage.
        PageUtils page = qdDeviceMacService.queryPage(params);
        return R.ok().put("page", page);
    }


    /**
     * 信息
     */
    @ApiOperation(value = "获取设备MAC信息",notes = "根据id获取设备MAC信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
			QdDeviceMacEntity qdDeviceMacEntity = qdDeviceMacService.selectById(id);

        return R.ok().put("macInfo", qdDeviceMacEntity);
    }

    /**
     * 修改MAC信息
     * @param qdDeviceMacEntity 更新信息
     * @return 更新信息
     */
    @SysLog("修改MAC信息")
    @ApiOperation(value = "更新MAC信息",notes = "更新MAC信息")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceMacEntity qdDeviceMacEntity){
        // Unlike the other plain updates, a false result here becomes an error response.
        if(qdDeviceMacService.updateById(qdDeviceMacEntity)){
            return R.ok();
        }
        return R.error();
    }

    /**
     * 查询MAC信息
     * @param deviceId 设备ID
     * @return 操作信息
     */
    @SysLog("查询MAC信息")
    @ApiOperation(value = "查询MAC信息",notes = "根据设备id查询MAC信息")
    @GetMapping("/searchMac/{deviceId}")
    public R searchMac(@PathVariable("deviceId") String deviceId){
        // The device id arrives as a String and is given to selectById as is.
        QdDeviceEntity qdDeviceEntity = qdDeviceService.selectById(deviceId);
        if(qdDeviceEntity == null){
            return R.error(I18nUtil.getMessage("device.not.initialized"));
        }
        // Status 2 is treated as offline, as in the IP controller.
        if(qdDeviceEntity.getStatus() == 2){
            return R.error(I18nUtil.getMessage("device.not.online"));
        }
        // The command is addressed by the device's serial number, not by its id.
        if(qdDeviceMacService.nettySearchMac(qdDeviceEntity.getSerialNumber())){
            return R.ok();
        }else{
            return R.error();
        }
    }


    /**
     * 设置MAC信息
     * @param deviceId 设备id
     * @param type 解绑类型
     * @return 操作信息
     */
    @SysLog("设置MAC信息")
    @ApiOperation(value = "设置MAC信息",notes = "设置MAC信息（1、绑定 2、解绑）")
    @GetMapping("/setMac/{deviceId}/{type}")
    public R setMac(@PathVariable("deviceId") String deviceId, @PathVariable("type") int type){
        QdDeviceEntity qdDeviceEntity = qdDeviceService.selectById(deviceId);
        if(qdDeviceEntity == null){
            return R.error(I18nUtil.getMessage("device.not.initialized"));
        }
        if(qdDeviceEntity.getStatus() == 2){
            return R.error(I18nUtil.getMessage("device.not.online"));
        }
        // Ordering by port puts the payload entries in ascending port order.
        List<QdDeviceMacEntity> list = qdDeviceMacService.selectList(new EntityWrapper<QdDeviceMacEntity>()
                .eq("device_id", deviceId).orderBy("port"));
        // With no rows there would be no port entries to send, so the request is rejected with
        // param.error.
        if(list.isEmpty()){
            return R.error(I18nUtil.getMessage("param.error"));
        }
        StringBuilder data = new StringBuilder();
        //数据长度（每个端口12字节）
        data.append(ConvertCode.intToHexString(list.size() * 12, 2));
        list.forEach(e -> {
            // A null or empty IP is sent as four zero bytes.
            String ipHex = "00000000";
            if(e.getIpAddress() != null && !"".equals(e.getIpAddress())){
                StringBuilder sbd = new StringBuilder();
                // The dotted address is split on dots, and each part is parsed as a decimal number
                // into one byte, so four parts give the 8 hex characters. A part that is not a
                // number throws NumberFormatException.
                String[] strings = e.getIpAddress().split("\\.");
                for (String s : strings) {
                    sbd.append(ConvertCode.intToHexString(Integer.parseInt(s), 1));
                }
                ipHex = sbd.toString();
            }
            //端口
            data.append(ConvertCode.intToHexString(e.getPort(), 1));
            // A MAC of "-" or all zeros is sent as six zero bytes with flag 00, whatever the type.
            if(e.getMacAddress().equals("-") || e.getMacAddress().equals("00-00-00-00-00-00")){
                data.append("000000000000");
                //IP地址
                data.append(ipHex);
                data.append("00");
            }else{
                //mac
                data.append(e.getMacAddress().replace("-", ""));
                //IP地址
                data.append(ipHex);
                // Type 2 sets flag 00; any other value, including 1, sets flag 01.
                if(type == 2){
                    //解绑
                    data.append("00");
                }else{
                    data.append("01");
                }
            }
        });
        // The finished hex string goes to the device identified by its serial number.
        if(qdDeviceMacService.nettySetMac(qdDeviceEntity.getSerialNumber(), data.toString())){
            return R.ok();
        }else{
            return R.error();
        }
    }

}
