/*
 * REST endpoints under sys/qdDeviceCamera that manage camera records and their links to devices
 * and terminals. Save and update reject a request unless it has an IP and a name and the IP
 * answers a ping. When the CAMERA_CONFIG setting has hkSdkStatus "1", they also need a username
 * and password, register the camera through HcNetInit and arm its alarm channel before writing the
 * row. Delete logs out the SDK sessions it can find by IP and then removes the rows. The bind and
 * unbind endpoints create or delete a camera row and set or clear the terminal's device id and
 * serial number to match.
 */
package com.jl.modules.sys.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.job.task.CameraTask;
import com.jl.modules.netSDK.HcNetInit;
import com.jl.modules.sys.entity.QdDeviceCameraEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceIpEntity;
import com.jl.modules.sys.entity.QdTerminalEntity;
import com.jl.modules.sys.entity.SysConfigEntity;
import com.jl.modules.sys.service.QdDeviceCameraService;
import com.jl.modules.sys.service.QdDeviceIpService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.QdTerminalService;
import com.jl.modules.sys.service.SysConfigService;
import com.jl.modules.utils.Ping;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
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
 * 设备摄像机信息
 */
@Api(tags="设备摄像机接口")
@RestController
@RequestMapping("sys/qdDeviceCamera")
public class QdDeviceCameraController  {
    @Autowired
    private QdDeviceCameraService qdDeviceCameraService;
    @Autowired
    private QdDeviceService qdDeviceService;
    @Autowired
    private QdDeviceIpService qdDeviceIpService;
    @Autowired
    private SysConfigService sysConfigService;
    /**
     * Used only by the terminal bind and unbind endpoints.
     */
    @Autowired
    private QdTerminalService qdTerminalService;

    /**
     * 列表
     */
    @ApiOperation(value = "获取摄像机列表", notes = "获取摄像机分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // The request parameters go to queryPage unchanged, and the page result is returned under
        // the "page" key.
        PageUtils page = qdDeviceCameraService.queryPage(params);
        return R.ok().put("page",page);
    }


    /**
     * 信息
     */
    @ApiOperation(value ="获取摄像机信息", notes = "根据id获取摄像机信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
		// If no row has this id, selectById gives null and the response carries a null
		// qdDeviceCamera rather than an error.
		QdDeviceCameraEntity qdDeviceCamera = qdDeviceCameraService.selectById(id);
        return R.ok().put("qdDeviceCamera", qdDeviceCamera);
    }

    /**
     * 保存
     */
    @SysLog("保存摄像机信息")
    @ApiOperation(value ="新增摄像机信息", notes = "新增摄像机信息")
    @PostMapping("/save")
    public R save(@RequestBody QdDeviceCameraEntity qdDeviceCamera){
        // A value made only of whitespace counts as missing. The address is checked before the
        // name, so a request lacking both reports the address message.
        if (qdDeviceCamera.getIp()==null||qdDeviceCamera.getIp().trim().isEmpty()){
            return R.error(I18nUtil.getMessage("camera.address.enter"));
        }
        if (qdDeviceCamera.getCameraName()==null||qdDeviceCamera.getCameraName().trim().isEmpty()){
            return R.error(I18nUtil.getMessage("camera.name.enter"));
        }
        // The host must answer before any SDK or database work, so an unreachable camera is never
        // saved.
        boolean ping = Ping.ping(qdDeviceCamera.getIp(), 1, 500);
        if (!ping){
            return R.error(I18nUtil.getMessage("camera.impassability"));
        }
        // The config row is read again on every request, so a change to the SDK switch takes
        // effect without a restart.
        SysConfigEntity entity = sysConfigService.selectOne(new EntityWrapper().eq("param_key", "CAMERA_CONFIG"));
        JSONObject jsonObject = JSONObject.parseObject(entity.getParamValue());
        // Appending "" turns the value into text. A stored number 1 and a stored string "1" both
        // give "1", while a missing key gives "null", which skips the SDK branch.
        String hkSdkStatus = jsonObject.get("hkSdkStatus")+"";
        if (hkSdkStatus !=null && "1".equals(hkSdkStatus)){//启动状态
            // Credentials are required only while the SDK switch is on; otherwise they may be
            // absent.
            if (qdDeviceCamera.getUserName() == null || qdDeviceCamera.getUserName().trim().isEmpty()) {
                return R.error(I18nUtil.getMessage("camera.username.enter"));
            }
            if (qdDeviceCamera.getPassWord() == null || qdDeviceCamera.getPassWord().trim().isEmpty()) {
                return R.error(I18nUtil.getMessage("camera.password.enter"));
            }
            // A negative result means registration failed and is reported as a credential error.
            // The fixed argument 8000 is passed unchanged.
            int logId = HcNetInit.deviceRegister(qdDeviceCamera.getIp(), qdDeviceCamera.getUserName(), qdDeviceCamera.getPassWord(), 8000);
            if (logId < 0) {//注册失败
                return R.error(I18nUtil.getMessage("camera.password.correct"));
            }
            // If arming fails, the session just opened is logged out before the error is returned.
            // On success the session is kept, and delete later finds it again by IP.
            int alertId = HcNetInit.setupAlarmChan(logId, qdDeviceCamera.getIp());
            if (alertId < 0) {//布防失败
                HcNetInit.logout(logId);
                return R.error(I18nUtil.getMessage("camera.procedure"));
            }
        }
        // The serial number is copied from the owning device so the camera row carries it. If
        // deviceId is null or no device matches, the serial number stays as sent.
        if (qdDeviceCamera!=null&&qdDeviceCamera.getDeviceId()!=null){
            QdDeviceEntity deviceEntity = qdDeviceService.selectById(qdDeviceCamera.getDeviceId());
            if (deviceEntity!=null){
                qdDeviceCamera.setSerialNumber(deviceEntity.getSerialNumber());
            }
        }
		// The insert runs only after every check and SDK step above has passed.
		qdDeviceCameraService.insert(qdDeviceCamera);
        return R.ok();
    }

    /**
     * 修改
     */
    @SysLog("修改摄像机信息")
    @ApiOperation(value ="修改摄像机信息", notes = "修改摄像机信息")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceCameraEntity qdDeviceCamera){
        // The same validation, ping and SDK sequence as save runs here, so each update registers
        // and arms the camera again.
        if (qdDeviceCamera.getIp()==null||qdDeviceCamera.getIp().trim().isEmpty()){
            return R.error(I18nUtil.getMessage("camera.address.enter"));
        }
        if (qdDeviceCamera.getCameraName()==null||qdDeviceCamera.getCameraName().trim().isEmpty()){
            return R.error(I18nUtil.getMessage("camera.name.enter"));
        }
        boolean ping = Ping.ping(qdDeviceCamera.getIp(), 1, 500);
        if (!ping){
            return R.error(I18nUtil.getMessage("camera.impassability"));
        }
        SysConfigEntity entity = sysConfigService.selectOne(new EntityWrapper().eq("param_key", "CAMERA_CONFIG"));
        JSONObject jsonObject = JSONObject.parseObject(entity.getParamValue());
        String hkSdkStatus = jsonObject.get("hkSdkStatus")+"";
        if (hkSdkStatus !=null && "1".equals(hkSdkStatus)){//启动状态
            if (qdDeviceCamera.getUserName() == null || qdDeviceCamera.getUserName().trim().isEmpty()) {
                return R.error(I18nUtil.getMessage("camera.username.enter"));
            }
            if (qdDeviceCamera.getPassWord() == null ||qdDeviceCamera.getPassWord().trim().isEmpty()) {
                return R.error(I18nUtil.getMessage("camera.password.enter"));
            }
            int logId = HcNetInit.deviceRegister(qdDeviceCamera.getIp(), qdDeviceCamera.getUserName(), qdDeviceCamera.getPassWord(), 8000);
            if (logId < 0) {//注册失败
                return R.error(I18nUtil.getMessage("camera.password.correct"));
            }
            int alertId = HcNetInit.setupAlarmChan(logId, qdDeviceCamera.getIp());
            if (alertId < 0) {//布防失败
                HcNetInit.logout(logId);
                return R.error(I18nUtil.getMessage("camera.procedure"));
            }
        }
		// updateAllColumnById writes every column, including null ones, so fields left out of the
		// body are cleared. The serial number is not refreshed from the device here.
		qdDeviceCameraService.updateAllColumnById(qdDeviceCamera);
        return R.ok();
    }

    /**
     * 删除
     */
    @SysLog("删除摄像机信息")
    @ApiOperation(value ="删除摄像机信息", notes = "根据id批量删除摄像机信息")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids){
        // SDK logout happens only while the switch is "1", but the rows are deleted in either
        // case.
        SysConfigEntity sysConfigEntity = sysConfigService.selectOne(new EntityWrapper().eq("param_key", "CAMERA_CONFIG"));
        JSONObject jsonObject = JSONObject.parseObject(sysConfigEntity.getParamValue());
        String hkSdkStatus = jsonObject.get("hkSdkStatus") + "";
        if (hkSdkStatus !=null && "1".equals(hkSdkStatus)) {//启动状态
            for (Long id : ids) {
                QdDeviceCameraEntity entity = qdDeviceCameraService.selectById(id);
                // A stored password is taken as the sign that the camera was registered with the
                // SDK.
                if (entity.getPassWord() != null) {//注销账户
                    try {
                        // The session id is looked up in HcNetInit's map by the camera's IP. Any
                        // exception here is caught and printed, so the other cameras and the batch
                        // delete still go ahead.
                        Integer logId = Integer.parseInt(HcNetInit.getMap().get(entity.getIp()) + "");
                        if (logId != null) {
                            HcNetInit.logout(logId);//注销
                        }
                    } catch (Exception e) {
                        System.out.println("海康SDK注销失败!");
                    }
                }
            }
        }
        // Rows are removed only after the logout loop has finished.
        qdDeviceCameraService.deleteBatchIds(Arrays.asList(ids));
        return R.ok();
    }

    /**
     * 绑定装置
     */
    @SysLog("摄像头绑定")
    @ApiOperation(value ="摄像头绑定终端", notes = "摄像头绑定终端（id:终端Id;deviceId:设备id）")
    @GetMapping("/bangTerminal/{id}/{deviceId}")
    public R bangTerminal(@PathVariable("id") Long id,@PathVariable("deviceId") int deviceId) {
        QdDeviceEntity entity = qdDeviceService.selectById(deviceId);
        if (entity==null){
            return R.error();
        }
        QdTerminalEntity terminalEntity = qdTerminalService.selectById(id);
        if (terminalEntity==null){
            return R.error();
        }
        // A terminal that already has a device is rejected, so it has to be unbound first.
        if (terminalEntity.getDeviceId()!=null){
            return R.error(I18nUtil.getMessage("terminal.unbound"));
        }
        // The new camera row takes its device id and serial number from the device and its IP and
        // name from the terminal. No ping or SDK registration is done on this path.
        QdDeviceCameraEntity cameraEntity = new QdDeviceCameraEntity();
        cameraEntity.setDeviceId(entity.getDeviceId());
        cameraEntity.setSerialNumber(entity.getSerialNumber());
        cameraEntity.setIp(terminalEntity.getIpAddress());
        cameraEntity.setCameraName(terminalEntity.getName());
        cameraEntity.setCreateTime(new Date());
        qdDeviceCameraService.insert(cameraEntity);
        // The terminal gets the same device id and serial number, which links both sides.
        // updateById skips null fields, so the terminal's other columns are kept.
        terminalEntity.setDeviceId(entity.getDeviceId());
        terminalEntity.setSerialNumber(entity.getSerialNumber());
        qdTerminalService.updateById(terminalEntity);
        return R.ok();
    }
    /**
     * 解除绑定终端
     */
    @SysLog("摄像头解除绑定")
    @ApiOperation(value ="摄像头解除绑定终端", notes = "摄像头解除绑定终端（id:终端Id;deviceId:设备id）")
    @GetMapping("/secureTerminal/{id}/{deviceId}")
    public R secureTerminal(@PathVariable("id") Long id,@PathVariable("deviceId") int deviceId) {
        QdDeviceEntity entity = qdDeviceService.selectById(deviceId);
        if (entity==null){
            return R.error();
        }
        QdTerminalEntity terminalEntity = qdTerminalService.selectById(id);
        if (terminalEntity==null){
            return R.error();
        }
        // The link fields are nulled, and updateAllColumnById is needed so the nulls reach the
        // database; updateById would skip them.
        terminalEntity.setSerialNumber(null);
        terminalEntity.setDeviceId(null);
        qdTerminalService.updateAllColumnById(terminalEntity);
        // Only camera rows that match both the device id and the terminal's IP are deleted, which
        // is the row that bangTerminal created.
        qdDeviceCameraService.delete(new EntityWrapper().eq("device_id",entity.getDeviceId()).eq("ip",terminalEntity.getIpAddress()));
        return R.ok();
    }
    @ApiOperation(value ="统计摄像机在线率", notes = "统计摄像机在线率")
    @PostMapping("/getCameraStatistics")
    public R getCameraStatistics(){
        // Returns whatever statistics CameraTask currently holds; nothing is computed in this
        // request.
        return R.ok().put("json", CameraTask.getJsonObject());
    }


    @ApiOperation(value ="返回一条数据自带摄像机", notes = "返回一条数据自带摄像机")
    @GetMapping("/getOneOwnCamera")
    public R getOneOwnCamera(@RequestParam Map<String, Object> params){
        // The device's IP record is found through the deviceId request parameter. If none exists,
        // ipEntity is null and reading its IP fails.
        QdDeviceIpEntity ipEntity = qdDeviceIpService.selectOne(new EntityWrapper().eq("device_id",params.get("deviceId")));
        Map map = new HashMap<>();
        map.put("name", I18nUtil.getMessage("camera.snapped"));
        map.put("ip", ipEntity.getIp());
        List<Map> list = new ArrayList<>();
        list.add(map);
        // The single entry, with its localized name and the device IP, is wrapped in a one-record
        // page so the client can read it in the same format as /list.
        PageUtils page = new PageUtils(new Page().setRecords(list));
        return R.ok().put("page",page);
    }

    @SysLog("摄像机下发拍照指令")
    @ApiOperation(value ="摄像机下发拍照指令", notes = "摄像机下发拍照指令")
    @GetMapping("/photograph/{ip}")
    public R photograph(@PathVariable("ip") String ip){
        // The serial number is found through the device IP table rather than the camera table, so
        // an IP that is not on record gives an error.
        QdDeviceIpEntity ipEntity = qdDeviceIpService.selectOne(new EntityWrapper().eq("ip", ip));
        if (ipEntity == null){
            return R.error();
        }
        // The service reports whether the photograph command was sent, and false becomes a generic
        // error.
        boolean sent = qdDeviceCameraService.nettyPhotograph(ipEntity.getSerialNumber());
        if (sent){
            return R.ok();
        }
        return R.error();
    }






}
