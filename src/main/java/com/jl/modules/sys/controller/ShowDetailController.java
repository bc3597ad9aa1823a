/*
 * Serves a device detail page and its data calls under /showDetail, each keyed by a device serial
 * number, account id or row id taken from the path. Read endpoints fetch one row or a list per
 * table by serial number, cap alerts at the ten newest, and count work orders per alert name. Each
 * control endpoint first rejects a missing account or one whose status is 2, then sends its
 * command through a service call. On success, door, output and switch commands update their stored
 * state and each writes a SysOperationLog entry, whose insert failure is caught and logged.
 */
package com.jl.modules.sys.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.entity.QdAccountEntity;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.entity.QdDeviceAcEntity;
import com.jl.modules.sys.entity.QdDeviceDoorEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceIpEntity;
import com.jl.modules.sys.entity.QdDeviceOutEntity;
import com.jl.modules.sys.entity.QdDevicePbxEntity;
import com.jl.modules.sys.entity.QdWorkOrderEntity;
import com.jl.modules.sys.entity.SysOperationLog;
import com.jl.modules.sys.service.QdAccountService;
import com.jl.modules.sys.service.QdAlertService;
import com.jl.modules.sys.service.QdDeviceAcService;
import com.jl.modules.sys.service.QdDeviceDoorService;
import com.jl.modules.sys.service.QdDeviceIpService;
import com.jl.modules.sys.service.QdDeviceOutService;
import com.jl.modules.sys.service.QdDevicePbxService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.QdWorkOrderService;
import com.jl.modules.sys.service.SysOperationLogService;
import com.jl.modules.utils.GetAlarmI18nData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/showDetail")
public class ShowDetailController {

    @Autowired
    private QdDeviceService qdDeviceService;
    @Autowired
    private QdDeviceIpService qdDeviceIpService;
    @Autowired
    private QdDeviceOutService qdDeviceOutService;
    @Autowired
    private QdDeviceAcService qdDeviceAcService;
    @Autowired
    private QdDevicePbxService qdDevicePbxService;
    @Autowired
    private QdAlertService qdAlertService;
    @Autowired
    private QdDeviceDoorService qdDeviceDoorService;
    @Autowired
    private QdWorkOrderService qdWorkOrderService;
    @Autowired
    private SysOperationLogService sysOperationLogService;
    @Autowired
    private QdAccountService qdAccountService;
    /**
     * Used only by openDoor, to rewrite the cached door list of one device after a successful
     * command.
     */
    @Autowired
    private RedisUtils redisUtils;
    /**
     * Called on alert and work-order lists before they are returned or grouped by alert name.
     */
    @Autowired
    private GetAlarmI18nData getAlarmI18nData;

    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Only puts the path serial number into the model for the showDetail view; nothing is looked
     * up, so an unknown serial number still renders.
     */
    @RequestMapping("/init/{serialNumber}")
    public String init(@PathVariable("serialNumber") String serialNumber, ModelMap model){
        model.addAttribute("serialNumber",serialNumber);
        return "showDetail";
    }

    @RequestMapping("/info/{serialNumber}")
    @ResponseBody
    public R showInfo(@PathVariable("serialNumber") String serialNumber){
        // An unknown serial number takes the error branch with the localized
        // device.not.initialized message.
        QdDeviceEntity qdDeviceEntity = qdDeviceService.selectOne(new EntityWrapper<QdDeviceEntity>().eq("serial_number",serialNumber));
        if (qdDeviceEntity == null){
            return R.error(I18nUtil.getMessage("device.not.initialized"));
        }
        return R.ok().put("qdDevice", qdDeviceEntity);
    }

    @RequestMapping("/door/{serialNumber}")
    @ResponseBody
    public R showDoor(@PathVariable("serialNumber") String serialNumber){
        // Same single-row lookup as showInfo, against the door table.
        QdDeviceDoorEntity qdDeviceDoorEntity = qdDeviceDoorService.selectOne(new EntityWrapper<QdDeviceDoorEntity>().eq("serial_number",serialNumber));
        if (qdDeviceDoorEntity == null){
            return R.error(I18nUtil.getMessage("device.not.initialized"));
        }
        return R.ok().put("qdDeviceDoor", qdDeviceDoorEntity);
    }


    @RequestMapping("/ip/{serialNumber}")
    @ResponseBody
    public R showIp(@PathVariable("serialNumber") String serialNumber){
        QdDeviceIpEntity qdDeviceIpEntity = qdDeviceIpService.selectOne(new EntityWrapper<QdDeviceIpEntity>().eq("serial_number",serialNumber));
        if (qdDeviceIpEntity == null){
            return R.error(I18nUtil.getMessage("device.not.initialized"));
        }
        return R.ok().put("qdDeviceIp", qdDeviceIpEntity);
    }

    @RequestMapping("/out/{serialNumber}")
    @ResponseBody
    public R showOut(@PathVariable("serialNumber") String serialNumber){
        // Returns every output row for the serial number; only a null list takes the error branch,
        // so a device with no outputs yields an empty list.
        List<QdDeviceOutEntity> qdDeviceOutList = qdDeviceOutService.selectList(new EntityWrapper<QdDeviceOutEntity>().eq("serial_number",serialNumber));
        if (qdDeviceOutList == null){
            return R.error(I18nUtil.getMessage("device.not.initialized"));
        }
        return R.ok().put("qdDeviceOutList", qdDeviceOutList);
    }

    @RequestMapping("/ac/{serialNumber}")
    @ResponseBody
    public R showAc(@PathVariable("serialNumber") String serialNumber){
        // Same list pattern as showOut, with a fixed message instead of a localized key.
        List<QdDeviceAcEntity> qdDeviceAcList = qdDeviceAcService.selectList(new EntityWrapper<QdDeviceAcEntity>().eq("serial_number",serialNumber));
        if (qdDeviceAcList == null){
            return R.error("未找到输入输出数据！");
        }
        return R.ok().put("qdDeviceAcList", qdDeviceAcList);
    }

    @RequestMapping("/pbx/{serialNumber}")
    @ResponseBody
    public R showPbx(@PathVariable("serialNumber") String serialNumber){
        List<QdDevicePbxEntity> qdDevicePbxList = qdDevicePbxService.selectList(new EntityWrapper<QdDevicePbxEntity>().eq("serial_number",serialNumber));
        if (qdDevicePbxList == null){
            return R.error("未找到交换机数据！");
        }
        return R.ok().put("qdDevicePbxList", qdDevicePbxList);
    }

    @RequestMapping("/alert/{serialNumber}")
    @ResponseBody
    public R showAlert(@PathVariable("serialNumber") String serialNumber){
        // Alerts match on device_sn rather than serial_number, newest create_time first, capped by
        // the raw SQL limit 10 appended to the query.
        List<QdAlertEntity> qdAlertList = qdAlertService.selectList(new EntityWrapper<QdAlertEntity>().eq("device_sn",serialNumber).orderBy("create_time", false).last("limit 10"));
        // The list handed to formAlert is the same object returned, so whatever formAlert sets on
        // its elements reaches the response; an empty list still succeeds.
        getAlarmI18nData.formAlert(qdAlertList);
        return R.ok().put("qdAlertList", qdAlertList);
    }


    /**
     * Type 1 selects status 1 work orders, type 2 selects statuses 2 and 3 together, and any other
     * type finds nothing.
     */
    @GetMapping("/statistics/{accountId}/{type}")
    @ResponseBody
    public R showStatistics(@PathVariable("accountId") String accountId, @PathVariable("type") String type){
        List<QdWorkOrderEntity> list = new ArrayList<>();
        if("1".equals(type)) {
            // For type 1 the path value itself is used as the status filter.
            list.addAll(qdWorkOrderService.selectList(new EntityWrapper<QdWorkOrderEntity>().eq("account_id", accountId).eq("status", type)));
        }else if("2".equals(type)){
            // The status 2 list replaces the empty list and is then extended with the status 3
            // orders.
            list = qdWorkOrderService.selectList(new EntityWrapper<QdWorkOrderEntity>().eq("account_id", accountId).eq("status", "2"));
            list.addAll(qdWorkOrderService.selectList(new EntityWrapper<QdWorkOrderEntity>().eq("account_id", accountId).eq("status", "3")));
        }
        // Reached by any type other than 1 or 2 as well as by an account with no matching orders.
        if(list.isEmpty()){
            return R.error("未查到工单！");
        }
        getAlarmI18nData.formWorkOrder(list);
        // Counts orders per alert name, e.g. names A, A, B give A=2 and B=1; groupingBy rejects
        // null keys, so each order needs an alert name here.
        Map<String, Long> countByAlertName = list.stream().collect(Collectors.groupingBy(QdWorkOrderEntity::getAlertName, Collectors.counting()));
        JSONArray jsonArray = new JSONArray();
        for(Map.Entry<String, Long> entry : countByAlertName.entrySet()){
            Map<String, String> map = new HashMap<>();
            map.put("name", entry.getKey());
            // Counts are sent as strings, so the example above becomes data
            // [{name:A,value:"2"},{name:B,value:"1"}].
            map.put("value", entry.getValue().toString());
            jsonArray.add(map);
        }
        JSONObject json = new JSONObject();
        json.put("data", jsonArray);
        // count is the total number of orders, equal to the sum of the per-name values.
        json.put("count", list.size());
        // The JSON is serialized to a string first, so the client receives orderList as text to
        // parse.
        return R.ok().put("orderList", json.toJSONString());
    }


    @GetMapping("/openDoor/{accountId}/{sn}/{type}")
    @ResponseBody
    public R openDoor( @PathVariable("sn") String sn, @PathVariable("type") String status,@PathVariable("accountId") String accountId){
        QdAccountEntity qdAccountEntity = qdAccountService.selectById(accountId);
        // A missing account and an account with status 2 both get the same refusal before anything
        // else is read.
        if (qdAccountEntity == null || Integer.valueOf(2).equals(qdAccountEntity.getStatus())) {
            return R.error("无权限操作！");
        }
        QdDeviceDoorEntity deviceDoorEntity = qdDeviceDoorService.selectOne(new EntityWrapper<QdDeviceDoorEntity>().eq("serial_number", sn));
        QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(sn);
        // A device whose status is null or 2 is refused before any command is sent to the door.
        if(deviceEntity.getStatus() == null || deviceEntity.getStatus() == 2) {
            return R.error("设备不在线!");
        }
        // status is parsed with Integer.valueOf, so a non-numeric path value throws
        // NumberFormatException; the door is addressed by its serial number and setno.
        boolean flag = qdDeviceDoorService.nettySetDoor(deviceDoorEntity.getSerialNumber(), deviceDoorEntity.getSetno(),Integer.valueOf(status));
        if(flag){
            // Only the in-memory door and the cached list change; this method writes no database
            // update for the door row.
            deviceDoorEntity.setSwitchs(Integer.valueOf(status));
            // keep the cached door list in sync with the new switch state
            List<QdDeviceDoorEntity> deviceDoorList = JSONObject.parseArray(redisUtils.get(RedisKeys.getDeviceDoorListKey(deviceDoorEntity.getSerialNumber())), QdDeviceDoorEntity.class);
            if(deviceDoorList != null){
                for(QdDeviceDoorEntity entity:deviceDoorList){
                    // Comparing intValue() keeps boxed ids from being compared by reference.
                    if(entity.getId().intValue() == deviceDoorEntity.getId().intValue()){
                        entity.setSwitchs(deviceDoorEntity.getSwitchs());
                    }
                }
                // Written back only when a cached list was parsed, so no new cache entry is
                // created here.
                redisUtils.set(RedisKeys.getDeviceDoorListKey(deviceDoorEntity.getSerialNumber()),deviceDoorList);
            }
            // Wrapped so that a failed log insert is only logged and the door command still
            // reports success.
            try {
                SysOperationLog sysOperationLog = new SysOperationLog();
                sysOperationLog.setDeviceId(deviceDoorEntity.getDeviceId());
                sysOperationLog.setSerialNumber(deviceDoorEntity.getSerialNumber());
                sysOperationLog.setOperationModule("箱门");
                sysOperationLog.setModuleNo(deviceDoorEntity.getSetno() + "");
                // Values other than 1 or 2 leave the operation mode unset.
                if(status.equals("1")){
                    sysOperationLog.setOperationMode("开启");
                }else if(status.equals("2")){
                    sysOperationLog.setOperationMode("关闭");
                }
                sysOperationLog.setOperatorId(qdAccountEntity.getId());
                sysOperationLog.setOperatorName(qdAccountEntity.getName());
                sysOperationLogService.insertLog(sysOperationLog);
            }catch (Exception e){
                log.error(e.getMessage()+"添加操作日志失败！");
            }
            return R.ok("操作成功！");
        }else{
            return R.error(I18nUtil.getMessage("all.error"));
        }
    }


    @GetMapping("/restartDevice/{accountId}/{deviceSn}/{type}")
    @ResponseBody
    public R restartDevice( @PathVariable("deviceSn") String deviceSn, @PathVariable("type") Integer type, @PathVariable("accountId") String accountId){
        QdAccountEntity qdAccountEntity = qdAccountService.selectById(accountId);
        if (qdAccountEntity == null || Integer.valueOf(2).equals(qdAccountEntity.getStatus())) {
            return R.error("无权限操作！");
        }
        QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(deviceSn);
        // Devices with no IP rows are treated as not yet initialized and are refused before the
        // online check.
        List<QdDeviceIpEntity> list = qdDeviceIpService.selectList(new EntityWrapper<QdDeviceIpEntity>().eq("serial_number", deviceEntity.getSerialNumber()));
        if(CollectionUtils.isEmpty(list)){
            return R.error("设备未初始化稍后再试!");
        }
        // A status of null or 2 is refused before restartDeviceApp is called.
        if(deviceEntity.getStatus() == null || deviceEntity.getStatus() == 2) {
            return R.error("设备不在线!");
        }
        boolean flag = qdDeviceService.restartDeviceApp(deviceSn,type);
        if(flag){
            try {
                SysOperationLog sysOperationLog = new SysOperationLog();
                sysOperationLog.setDeviceId(deviceEntity.getDeviceId());
                sysOperationLog.setSerialNumber(deviceEntity.getSerialNumber());
                sysOperationLog.setOperationModule("设备操作");
                sysOperationLog.setModuleNo("1");
                // Type 3 is logged with one mode label; every other type is logged with the other
                // label.
                if(type == 3) {
                    sysOperationLog.setOperationMode("重启");
                }else{
                    sysOperationLog.setOperationMode("恢复出厂");
                }
                sysOperationLog.setOperatorId(qdAccountEntity.getId());
                sysOperationLog.setOperatorName(qdAccountEntity.getName());
                sysOperationLogService.insertLog(sysOperationLog);
                return R.ok("操作成功！");
            }catch (Exception e){
                log.error(e.getMessage()+"添加操作日志失败！");
            }
        }
        // Reached when restartDeviceApp returns false.
        return R.error(I18nUtil.getMessage("all.error"));
    }


    @GetMapping("/deviceList")
    @ResponseBody
    public R deviceList(@RequestParam Map<String, Object> params){
        // All request parameters go to queryPage unchanged; which paging and filter keys apply is
        // decided there.
        PageUtils page = qdDeviceService.queryPage(params);
        return R.ok().put("page", page);
    }

    @SysLog("操作设备单个输出端口")
    @GetMapping("/setOut/{accountId}/{id}/{status}")
    @ResponseBody
    public R setOut( @PathVariable("accountId") String accountId, @PathVariable("id") Long id, @PathVariable("status") int status){
        QdAccountEntity qdAccountEntity = qdAccountService.selectById(accountId);
        if (qdAccountEntity == null || Integer.valueOf(2).equals(qdAccountEntity.getStatus())) {
            return R.error("无权限操作！");
        }
        // The output row is found by its id; its serial number and pno address the command.
        QdDeviceOutEntity deviceOutEntity = qdDeviceOutService.selectById(id);
        boolean updateResult = qdDeviceOutService.nettyUpdateDeviceOutStatus(deviceOutEntity.getSerialNumber(),deviceOutEntity.getPno(),status);
        if (updateResult){
            // Stored status becomes 2 only for status 2; statuses 1 and 3 both store 1, e.g.
            // status 3 stores 1.
            deviceOutEntity.setStatus(1);
            if(status ==2){
                deviceOutEntity.setStatus(2);
            }
            qdDeviceOutService.updateById(deviceOutEntity);
        }else {
            return R.error("操作失败！");
        }
        // This log entry sets no operator id or name, unlike openDoor and restartDevice.
        try {
            SysOperationLog sysOperationLog = new SysOperationLog();
            sysOperationLog.setDeviceId(deviceOutEntity.getDeviceId());
            sysOperationLog.setSerialNumber(deviceOutEntity.getSerialNumber());
            sysOperationLog.setOperationModule("输出");
            sysOperationLog.setModuleNo(deviceOutEntity.getPno() + "");
            // Status 1, 2 and 3 get distinct mode labels; any other value leaves the mode unset.
            if(status ==1){
                sysOperationLog.setOperationMode("开启");
            } else if(status ==2){
                sysOperationLog.setOperationMode("关闭");
            }else if(status ==3){
                sysOperationLog.setOperationMode("复位");
            }
            sysOperationLogService.insertLog(sysOperationLog);
        }catch (Exception e){
            log.error(e.getMessage()+"添加操作日志失败！");
        }
        return R.ok();
    }

    @SysLog(value = "交换机端口操作")
    @GetMapping("/setPbx/{accountId}/{id}/{type}")
    @ResponseBody
    public R setPbx( @PathVariable("accountId") String accountId,@PathVariable("id") Long id, @PathVariable("type") int type){
        QdAccountEntity qdAccountEntity = qdAccountService.selectById(accountId);
        if (qdAccountEntity == null || Integer.valueOf(2).equals(qdAccountEntity.getStatus())) {
            return R.error("无权限操作！");
        }
        // The switch row is found by its id and its port is addressed by link.
        QdDevicePbxEntity devicePbxEntity = qdDevicePbxService.selectById(id);
        boolean updateResult = qdDevicePbxService.nettyUpdateStatus(devicePbxEntity.getSerialNumber(),devicePbxEntity.getLink(),type);
        if (updateResult){
            // As in setOut, only type 2 stores status 2; types 1 and 3 store 1.
            devicePbxEntity.setStatus(1);
            if(type ==2){
                devicePbxEntity.setStatus(2);
            }
            // Unlike setOut, the update time is refreshed before the row is saved.
            devicePbxEntity.setUpdateTime(new Date());
            qdDevicePbxService.updateById(devicePbxEntity);
        }else {
            return R.error("操作失败！");
        }
        try {
            SysOperationLog sysOperationLog = new SysOperationLog();
            sysOperationLog.setDeviceId(devicePbxEntity.getDeviceId());
            sysOperationLog.setSerialNumber(devicePbxEntity.getSerialNumber());
            sysOperationLog.setOperationModule("交换机");
            sysOperationLog.setModuleNo(devicePbxEntity.getLink() + "");
            // Type 3 is logged with its own label, distinct from the one setOut uses for status 3.
            if(type ==1){
                sysOperationLog.setOperationMode("开启");
            } else if(type ==2){
                sysOperationLog.setOperationMode("关闭");
            }else if(type ==3){
                sysOperationLog.setOperationMode("重启");
            }
            sysOperationLogService.insertLog(sysOperationLog);
        }catch (Exception e){
            log.error(e.getMessage()+"添加操作日志失败！");
        }
        return R.ok();
    }

}
