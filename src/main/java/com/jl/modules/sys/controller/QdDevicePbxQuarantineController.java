/*
 * Exposes REST endpoints that keep a table of port isolation rows for each device and push
 * isolation settings to the device through the netty* service calls. When a device with no rows is
 * listed, it is first seeded with 16 rows: links 1 to 8 for type 1 (upstream) and type 2
 * (downstream). Later updates find rows by device, type and link, so they rely on this seeding.
 * Protocol-port isolation builds a hex frame from the request and sends it; only when the send
 * reports success does it write the new status and port text onto type 1 rows. Physical isolation
 * sends a frame built by the caller and then updates the rows by mode, marking type 2 rows in
 * fault-point mode.
 */
package com.jl.modules.sys.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.validator.ValidatorUtils;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDevicePbxQuarantineEntity;
import com.jl.modules.sys.entity.SysOperationLog;
import com.jl.modules.sys.service.QdDeviceIpService;
import com.jl.modules.sys.service.QdDevicePbxQuarantineService;
import com.jl.modules.sys.service.QdDevicePbxService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.SysOperationLogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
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
 * 协议端口隔离表
 */
@Api(tags = "协议端口隔离接口")
@RestController
@RequestMapping("sys/qddevicepbxquarantine")
public class QdDevicePbxQuarantineController {
    /**
     * Handles the isolation rows and the protocol-port netty calls (set, query, cancel).
     */
    @Autowired
    private QdDevicePbxQuarantineService qdDevicePbxQuarantineService;

    /**
     * Used here only for the physical-isolation set and query calls.
     */
    @Autowired
    private QdDevicePbxService qdDevicePbxService;

    @Autowired
    private QdDeviceIpService qdDeviceIpService;

    @Autowired
    private SysOperationLogService sysOperationLogService;
    @Autowired
    private QdDeviceService qdDeviceService;
    /**
     * Written to only when inserting the operation log in setQuarantine fails.
     */
    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * 获取协议端口列表
     */
    @ApiOperation(value = "获取协议端口列表", notes = "根据设备id获取协议端口分页列表数据")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "deviceId", value = "设备id", required = true),
    })
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // An empty result means this device has never been seeded, which triggers the seeding
        // below, so seeding happens at most once while any row exists.
        List<QdDevicePbxQuarantineEntity> qdDevicePbxQuarantineEntities = qdDevicePbxQuarantineService.selectList(new EntityWrapper<QdDevicePbxQuarantineEntity>()
                .eq("device_id", params.get("deviceId")));
        if (qdDevicePbxQuarantineEntities.size() == 0){//初始化
            // Query parameters arrive as Strings, so a non-numeric deviceId throws
            // NumberFormatException here.
            Long deviceId = Long.parseLong((String) params.get("deviceId"));
            QdDeviceEntity qdDeviceEntity = qdDeviceService.selectById(deviceId);
            if (qdDeviceEntity == null){
                return R.error(I18nUtil.getMessage("device.not.initialized"));
            }
            // Creates two rows per link with link = i + 1, giving links 1 to 8; status 0 and
            // linkInfo "-" are the same defaults setAgreement writes when no ports remain.
            for (int i = 0; i < 8; i++) {//初始化上联口
                QdDevicePbxQuarantineEntity upstreamRow = new QdDevicePbxQuarantineEntity();
                upstreamRow.setDeviceId(qdDeviceEntity.getDeviceId());
                upstreamRow.setSerialNumber(qdDeviceEntity.getSerialNumber());
                upstreamRow.setLink(i +1);
                upstreamRow.setLinkInfo("-");
                upstreamRow.setStatus(0);
                upstreamRow.setType(1);
                upstreamRow.setCreateTime(new Date());
                qdDevicePbxQuarantineService.insert(upstreamRow);
                //初始化下联口
                QdDevicePbxQuarantineEntity downstreamRow = new QdDevicePbxQuarantineEntity();
                downstreamRow.setDeviceId(qdDeviceEntity.getDeviceId());
                downstreamRow.setSerialNumber(qdDeviceEntity.getSerialNumber());
                downstreamRow.setLink(i +1);
                downstreamRow.setLinkInfo("-");
                downstreamRow.setStatus(0);
                // Type 2 marks downstream rows, which setQuarantine's fault-point mode looks up;
                // setAgreement updates only type 1 rows.
                downstreamRow.setType(2);
                downstreamRow.setCreateTime(new Date());
                qdDevicePbxQuarantineService.insert(downstreamRow);
            }
        }
        // Paging and filtering are done by the service from the same params map, after any seeding
        // has been inserted.
        PageUtils page = qdDevicePbxQuarantineService.queryPage(params);
        return R.ok().put("page", page);
    }

    /**
     * 获取协议端口信息
     */
    @ApiOperation(value = "获取协议端口信息", notes = "根据id获取协议端口信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
		// When no row has this id the null is returned as-is under the key.
		QdDevicePbxQuarantineEntity qdDevicePbxQuarantineEntity = qdDevicePbxQuarantineService.selectById(id);
        return R.ok().put("qdDevicePbxQuarantineEntity",qdDevicePbxQuarantineEntity);
    }

    /**
     * 保存端口隔离信息
     */
    @SysLog("保存协议端口隔离信息")
    @ApiOperation(value = "新增协议端口隔离信息", notes = "新增协议端口隔离信息")
    @PostMapping("/save")
    public R save(@RequestBody QdDevicePbxQuarantineEntity qdDevicePbxQuarantineEntity){
		// The entity is inserted without the ValidatorUtils check that update applies.
		qdDevicePbxQuarantineService.insert(qdDevicePbxQuarantineEntity);
        return R.ok();
    }

    /**
     * 修改端口隔离信息
     */
    @SysLog("修改协议端口隔离信息")
    @ApiOperation(value = "修改协议端口隔离信息", notes = "修改协议端口隔离信息")
    @PostMapping("/update")
    public R update(@RequestBody QdDevicePbxQuarantineEntity qdDevicePbxQuarantineEntity){
        ValidatorUtils.validateEntity(qdDevicePbxQuarantineEntity);
		// updateAllColumnById writes every column, so fields left out of the request body are
		// stored as null instead of being kept.
		qdDevicePbxQuarantineService.updateAllColumnById(qdDevicePbxQuarantineEntity);//全部更新
        return R.ok();
    }

    /**
     * 删除端口隔离信息
     */
    @SysLog("删除协议端口隔离信息")
    @ApiOperation(value = "删除协议端口隔离信息", notes = "删除协议端口隔离信息")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids){
		qdDevicePbxQuarantineService.deleteBatchIds(Arrays.asList(ids));
        return R.ok();
    }

    /**
     * 下发协议端口隔离
     */
    @SysLog("下发协议端口隔离")
    @ApiOperation(value = "下发协议端口隔离", notes = "下发协议端口隔离")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "type", value = "操作类型：0、通过 1、过滤", required = true),
            @ApiImplicitParam(name = "deviceId", value = "设备id", required = true),
            @ApiImplicitParam(name = "selectPortList", value = "选择端口，用,分隔", required = true),
            @ApiImplicitParam(name = "port1", value = "协议端口1", required = true),
            @ApiImplicitParam(name = "port2", value = "协议端口2", required = true),
            @ApiImplicitParam(name = "port3Low", value = "协议端口3起始值", required = true),
            @ApiImplicitParam(name = "port3High", value = "协议端口3结束值", required = true),
            @ApiImplicitParam(name = "port4Low", value = "协议端口4起始值", required = true),
            @ApiImplicitParam(name = "port4High", value = "协议端口4结束值", required = true),
            @ApiImplicitParam(name = "port5Low", value = "协议端口5起始值", required = true),
            @ApiImplicitParam(name = "port5High", value = "协议端口5结束值", required = true),
    })
    @PostMapping("/setAgreement")
    public R setAgreement(@RequestBody Map<String, String> param){
        String type = param.get("type");
        QdDeviceEntity qdDeviceEntity = qdDeviceService.selectById(param.get("deviceId"));
        if (qdDeviceEntity == null){
            return R.error(I18nUtil.getMessage("device.not.initialized"));
        }
        StringBuilder frame = new StringBuilder();
        // Action field: type is parsed as hex and prefixed with "0", so "0" gives "00" and "1"
        // gives "01".
        frame.append("0" + Integer.parseInt(type, 16)); //动作
        // One character per physical port; port n occupies index n - 1.
        StringBuilder binStr = new StringBuilder("00000000");
        if (!"0".equals(param.get("selectPortList"))){
            String[] array = param.get("selectPortList").split(",");
            for (int i = 0; i< array.length; i++){
                // Replaces the single character for port n; entries must be 1 to 8 to stay inside
                // the 8-character mask.
                binStr.replace(Integer.parseInt(array[i])-1, Integer.parseInt(array[i]), "1");
            }
        }
        // Reversing puts port 1 in the least significant bit; for example "1,3" gives "10100000",
        // reversed to "00000101", which is 5.
        binStr = binStr.reverse();
        // The mask is parsed as base 2 and encoded by ConvertCode.intToHexString with width
        // argument 1.
        String portMaskHex = ConvertCode.intToHexString(Integer.parseInt(binStr.toString(), 2), 1);
        frame.append(portMaskHex); //选择
        // An empty port field is sent as 0; every port value is encoded with width argument 2.
        frame.append(ConvertCode.intToHexString(Integer.parseInt(param.get("port1").equals("") ? "0" : param.get("port1")), 2)); //1
        frame.append(ConvertCode.intToHexString(Integer.parseInt(param.get("port2").equals("") ? "0" : param.get("port2")), 2)); //2
        // Each range is written high value first, then low, while the linkInfo stored below uses
        // low-high order.
        frame.append(ConvertCode.intToHexString(Integer.parseInt(param.get("port3High").equals("") ? "0" : param.get("port3High")), 2)); //3
        frame.append(ConvertCode.intToHexString(Integer.parseInt(param.get("port3Low").equals("") ? "0" : param.get("port3Low")), 2)); //3
        frame.append(ConvertCode.intToHexString(Integer.parseInt(param.get("port4High").equals("") ? "0" : param.get("port4High")), 2)); //4
        frame.append(ConvertCode.intToHexString(Integer.parseInt(param.get("port4Low").equals("") ? "0" : param.get("port4Low")), 2)); //4
        frame.append(ConvertCode.intToHexString(Integer.parseInt(param.get("port5High").equals("") ? "0" : param.get("port5High")), 2)); //5
        frame.append(ConvertCode.intToHexString(Integer.parseInt(param.get("port5Low").equals("") ? "0" : param.get("port5Low")), 2)); //5

        // Rows are changed only when nettySetAgreement returns true; on false nothing is stored
        // and a generic error is returned.
        if (qdDevicePbxQuarantineService.nettySetAgreement(qdDeviceEntity.getSerialNumber(), frame.toString())){

            // When selectPortList is "0" this yields the single entry "0", which matches no seeded
            // link, since seeded links start at 1.
            String[] linkArray = param.get("selectPortList").split(",");
            for (int i = 0; i< linkArray.length; i++){
                // Only upstream (type 1) rows of the selected links are updated; selectOne expects
                // at most one row per device, type and link, which the seeding gives.
                QdDevicePbxQuarantineEntity q = qdDevicePbxQuarantineService.selectOne(new EntityWrapper<QdDevicePbxQuarantineEntity>()
                        .eq("device_id", param.get("deviceId")).eq("type", 1).eq("link", linkArray[i]));
                if (q != null){
                    // Status stores the decimal value of type, while the frame parsed it as hex;
                    // the two agree for the digits 0 to 9.
                    q.setStatus(Integer.parseInt(type));
                    List<String> portList = new ArrayList<>();
                    // A single port counts only when it is neither empty nor "0", matching how the
                    // frame sends an empty field as 0.
                    if (!"".equals(param.get("port1")) && !"0".equals(param.get("port1"))){
                        portList.add(param.get("port1"));
                    }
                    if (!"".equals(param.get("port2"))  && !"0".equals(param.get("port2"))){
                        portList.add(param.get("port2"));
                    }
                    // A range is listed only when its high end is set; the low end is copied as
                    // given, even if empty.
                    if (!"".equals(param.get("port3High"))  && !"0".equals(param.get("port3High"))){
                        portList.add(param.get("port3Low")+"-"+param.get("port3High"));
                    }
                    if (!"".equals(param.get("port4High"))  && !"0".equals(param.get("port4High"))){
                        portList.add(param.get("port4Low")+"-"+param.get("port4High"));
                    }
                    if (!"".equals(param.get("port5High"))  && !"0".equals(param.get("port5High"))){
                        portList.add(param.get("port5Low")+"-"+param.get("port5High"));
                    }
                    if (portList.size() == 0){
                        q.setLinkInfo("-");
                    }else {
                        // Strips the brackets from List.toString; for example [80, 1000-2000]
                        // becomes "80, 1000-2000".
                        q.setLinkInfo(portList.toString().substring(1, portList.toString().length() - 1));
                    }
                    qdDevicePbxQuarantineService.updateById(q);
                }
            }
            return R.ok();
        }else {
            return R.error();
        }
    }

    /**
     * 取消协议端口隔离
     */
    @SysLog("取消协议端口隔离")
    @ApiOperation(value = "取消协议端口隔离", notes = "取消协议端口隔离")
    @GetMapping("/cancelAgreement/{deviceId}")
    public R cancelAgreement(@PathVariable("deviceId") String deviceId){
        QdDeviceEntity qdDeviceEntity = qdDeviceService.selectById(deviceId);
        if (qdDeviceEntity == null){
            return R.error(I18nUtil.getMessage("device.not.initialized"));
        }
        // Sends a fixed frame of zeros; only if the device call succeeds are this device's stored
        // rows reset by cancelAgreementBydeviceId.
        String data = "000000000000000000000000000000000000";
        if (qdDevicePbxQuarantineService.nettySetAgreement(qdDeviceEntity.getSerialNumber(),data)){
            qdDevicePbxQuarantineService.cancelAgreementBydeviceId(deviceId);//取消通讯端口表的隔离信息
            return R.ok();
        }else {
            return R.error();
        }
    }

    @ApiOperation(value = "查询协议端口数据", notes = "根据设备id查询协议端口数据")
    @GetMapping("/query/{deviceId}")
    public R query(@PathVariable("deviceId")String deviceId){
        QdDeviceEntity qdDeviceEntity = qdDeviceService.selectById(deviceId);
        if (qdDeviceEntity == null){
            return R.error();
        }
        // Reports only whether the query call succeeded; this response carries no port data.
        if(qdDevicePbxQuarantineService.nettyQueryAgreement(qdDeviceEntity.getSerialNumber())){
            return R.ok();
        }else {
            return R.error(I18nUtil.getMessage("search.failed"));
        }
    }

    /**
     * 设置物理端口隔离
     */
    @SysLog("设置物理端口隔离模式")
    @ApiOperation(value = "设置物理端口隔离模式", notes = "设置物理端口隔离模式")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "deviceId", value = "设备id", required = true),
            @ApiImplicitParam(name = "data", value = "隔离数据", required = true),
            @ApiImplicitParam(name = "inputData", value = "插入数据", required = true),
    })
    @PostMapping("/setQuarantine")
    public R setQuarantine(@RequestBody Map<String, Object> params) {
        // The device is matched on the device_id column instead of through selectById.
        QdDeviceEntity devicePbxEntity = qdDeviceService.selectOne(new EntityWrapper<QdDeviceEntity>()
                .eq("device_id", params.get("deviceId")));
        if (devicePbxEntity == null) {
            return R.error(I18nUtil.getMessage("device.not.initialized"));
        }

        // data is forwarded unchanged; row and log updates happen only after the call succeeds.
        if (qdDevicePbxService.nettySetQuarantine(devicePbxEntity.getSerialNumber(), params.get("data").toString())) {
            // The mode is the second character of data, so data needs at least two characters; for
            // example "02" gives mode "2".
            String mode = params.get("data").toString().substring(1, 2);//模式
            String portData = params.get("inputData").toString();
            // Any mode other than 0, 1 or 2 changes no rows and leaves the log's mode fields
            // unset.
            if (mode.equals("0")){//无隔离
                qdDevicePbxQuarantineService.noQuarantena(String.valueOf(devicePbxEntity.getDeviceId()));
            }else if (mode.equals("1")){//下联口隔离
                qdDevicePbxQuarantineService.downQuarantena(String.valueOf(devicePbxEntity.getDeviceId()));
            }else if (mode.equals("2")){//故障点隔离
                // Clears all isolation first, so afterwards only the links listed in inputData are
                // marked as fault-point isolated.
                qdDevicePbxQuarantineService.noQuarantena(String.valueOf(devicePbxEntity.getDeviceId()));//先取消所有
                String[] portArray = portData.split(","); //数据示例：3,6
                for (int i = 0; i< portArray.length; i++){
                    // Matches downstream (type 2) rows by the link numbers from inputData.
                    QdDevicePbxQuarantineEntity q = qdDevicePbxQuarantineService.selectOne(new EntityWrapper<QdDevicePbxQuarantineEntity>()
                            .eq("device_id", params.get("deviceId").toString()).eq("link", portArray[i])
                        .eq("type", 2));
                    if (q !=null){
                        // linkInfo "2" together with status 2 marks fault-point isolation.
                        q.setLinkInfo("2");
                        q.setStatus(2);//故障点隔离
                        qdDevicePbxQuarantineService.updateById(q);
                    }
                }
            }
            //添加日志
            try {
                // The log is written inside a try block, so a failure here is only logged and the
                // request still returns ok.
                SysOperationLog sysOperationLog = new SysOperationLog();
                sysOperationLog.setDeviceId(devicePbxEntity.getDeviceId());
                sysOperationLog.setSerialNumber(devicePbxEntity.getSerialNumber());
                sysOperationLog.setOperationModule("端口隔离");
                if ("0".equals(mode)){
                    sysOperationLog.setModuleNo("-");
                    sysOperationLog.setOperationMode("无隔离");
                }else if ("1".equals(mode)){
                    sysOperationLog.setModuleNo("-");
                    sysOperationLog.setOperationMode("下联口隔离");
                }else if ("2".equals(mode)){
                    // Only fault-point mode records the affected ports (the raw inputData text) as
                    // the module number.
                    sysOperationLog.setModuleNo(portData);
                    sysOperationLog.setOperationMode("故障点隔离");
                }
                sysOperationLogService.insertLog(sysOperationLog);
            }catch (Exception e){
                log.error(e.getMessage() + "添加操作日志失败！");
            }
            return R.ok();
        } else {
            return R.error(I18nUtil.getMessage("all.error"));
        }
    }

    /**
     * 查询物理端口隔离
     */
    @SysLog("查询物理端口隔离")
    @ApiOperation(value = "查询物理端口隔离", notes = "根据设备id查询物理端口隔离")
    @GetMapping("/queryQuarantine/{deviceId}")
    public R queryQuarantine(@PathVariable("deviceId") String deviceId) {
        QdDeviceEntity device = qdDeviceService.selectById(deviceId);
        if (device == null) {
            return R.error(I18nUtil.getMessage("device.not.initialized"));
        }
        // Reports only whether the query call succeeded; no isolation data is returned here.
        if (qdDevicePbxService.nettyQueryQuarantine(device.getSerialNumber())) {
            return R.ok();
        } else {
            return R.error(I18nUtil.getMessage("all.error"));
        }

    }
}
