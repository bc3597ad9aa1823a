/*
 * Serves the REST endpoints under sys/qddevice for field devices: paged lists, dashboard figures,
 * remote commands, Excel export and import, start-up configuration and cascading deletion. Most
 * command handlers load the device by id and reject it when its status is null or 2. They then
 * call a QdDeviceService method with the serial number and record the change only when that call
 * returns true. The record goes to the database, to the Redis copy under RedisKeys.getDeviceKey,
 * or to both, and several handlers rewrite the Redis copy only when the key already exists.
 * File-based endpoints build a path under the working directory and refuse any path that
 * isInsideWorkDir rejects.
 */
package com.jl.modules.sys.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.exportEntitys.QdDeviceExportEntity;
import com.jl.common.utils.DateUtils;
import com.jl.common.utils.ExcelRead;
import com.jl.common.utils.ExportExcelUtils;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.common.utils.RegexUtils;
import com.jl.modules.job.task.DeviceRateTask;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceDao;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceIpEntity;
import com.jl.modules.sys.entity.QdRegionEntity;
import com.jl.modules.sys.entity.QdTerminalEntity;
import com.jl.modules.sys.entity.SysOperationLog;
import com.jl.modules.sys.service.FixedAssetsService;
import com.jl.modules.sys.service.QdAlertService;
import com.jl.modules.sys.service.QdDeviceAcService;
import com.jl.modules.sys.service.QdDeviceAirService;
import com.jl.modules.sys.service.QdDeviceAlertInService;
import com.jl.modules.sys.service.QdDeviceAlertLinkageService;
import com.jl.modules.sys.service.QdDeviceAlertOutService;
import com.jl.modules.sys.service.QdDeviceCameraService;
import com.jl.modules.sys.service.QdDeviceCircuitBreakerService;
import com.jl.modules.sys.service.QdDeviceDoorService;
import com.jl.modules.sys.service.QdDeviceElectricService;
import com.jl.modules.sys.service.QdDeviceFanService;
import com.jl.modules.sys.service.QdDeviceHjjcService;
import com.jl.modules.sys.service.QdDeviceIpService;
import com.jl.modules.sys.service.QdDeviceKwhService;
import com.jl.modules.sys.service.QdDeviceLeakageService;
import com.jl.modules.sys.service.QdDeviceMacService;
import com.jl.modules.sys.service.QdDeviceMeterService;
import com.jl.modules.sys.service.QdDeviceMeterTwoService;
import com.jl.modules.sys.service.QdDeviceOpticalPowerService;
import com.jl.modules.sys.service.QdDeviceOutService;
import com.jl.modules.sys.service.QdDeviceOutSetService;
import com.jl.modules.sys.service.QdDevicePbxManagedService;
import com.jl.modules.sys.service.QdDevicePbxQuarantineService;
import com.jl.modules.sys.service.QdDevicePbxService;
import com.jl.modules.sys.service.QdDeviceRainService;
import com.jl.modules.sys.service.QdDeviceRateService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.QdDeviceSmokeService;
import com.jl.modules.sys.service.QdDeviceSoakService;
import com.jl.modules.sys.service.QdDeviceSolarEnergyService;
import com.jl.modules.sys.service.QdDeviceThunderService;
import com.jl.modules.sys.service.QdDeviceUpsService;
import com.jl.modules.sys.service.QdDeviceWaterPumpService;
import com.jl.modules.sys.service.QdDeviceZchService;
import com.jl.modules.sys.service.QdEcHistoryService;
import com.jl.modules.sys.service.QdRegionService;
import com.jl.modules.sys.service.QdTerminalService;
import com.jl.modules.sys.service.QdTimeSwitchService;
import com.jl.modules.sys.service.QdWorkOrderService;
import com.jl.modules.sys.service.SysOperationLogService;
import com.jl.modules.utils.BasicOpenConfigUtil;
import com.jl.modules.utils.ByteUtil;
import com.jl.modules.utils.GetAlarmI18nData;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 设备表
 *
 */
@Api(tags = "设备接口")
@RestController
@RequestMapping("sys/qddevice")
public class QdDeviceController {
    /**
     * Core device service. It queries the device table and exposes the nettySet..., updateShield
     * and restartDevice calls, and their boolean results decide whether a handler records a
     * change.
     */
    @Autowired
    private QdDeviceService qdDeviceService;
    /**
     * Many of the services declared from here down are used in this controller only by delete,
     * which removes each one's rows for the device's serial number.
     */
    @Autowired
    private QdDevicePbxService qdDevicePbxService;
    @Autowired
    private QdDeviceOutService qdDeviceOutService;
    @Autowired
    private QdDeviceIpService qdDeviceIpService;
    @Autowired
    private QdDeviceFanService qdDeviceFanService;
    @Autowired
    private QdDeviceAlertOutService qdDeviceAlertOutService;
    @Autowired
    private QdDeviceAlertLinkageService qdDeviceAlertLinkageService;
    @Autowired
    private QdDeviceAlertInService qdDeviceAlertInService;
    @Autowired
    private QdDeviceAcService qdDeviceAcService;
    @Autowired
    private QdDeviceDoorService qdDeviceDoorService;
    @Autowired
    private QdAlertService qdAlertService;
    @Autowired
    private QdWorkOrderService qdWorkOrderService;
    @Autowired
    private QdDeviceZchService qdDeviceZchService;
    @Autowired
    private QdDeviceCameraService qdDeviceCameraService;
    @Autowired
    private QdDeviceUpsService qdDeviceUpsService;
    @Autowired
    private QdDeviceElectricService qdDeviceElectricService;
    @Autowired
    private QdDeviceOpticalPowerService qdDeviceOpticalPowerService;
    @Autowired
    private QdTimeSwitchService qdTimeSwitchService;
    /**
     * Redis cache keyed by serial number: device entities sit under RedisKeys.getDeviceKey and IP
     * settings under RedisKeys.getDeviceIpKey, so every cache write here must use the serial
     * number, not the id.
     */
    @Autowired
    private RedisUtils redisUtils;
    /**
     * Used only by upgrade, to send a fixed command string to a device by serial number.
     */
    @Autowired
    private NettyUtils nettyUtils;
    @Autowired
    private QdRegionService qdRegionService;
    @Autowired
    private SysOperationLogService sysOperationLogService;
    @Autowired
    private QdEcHistoryService qdEcHistoryService;
    @Autowired
    private QdDeviceMacService qdDeviceMacService;
    @Autowired
    private QdDeviceHjjcService qdDeviceHjjcService;
    @Autowired
    private QdDeviceAirService qdDeviceAirService;
    @Autowired
    private QdDevicePbxQuarantineService qdDevicePbxQuarantineService;
    @Autowired
    private QdDeviceOutSetService qdDeviceOutSetService;
    @Autowired
    private QdDeviceLeakageService qdDeviceLeakageService;
    @Autowired
    private QdDeviceSoakService qdDeviceSoakService;
    @Autowired
    private QdDeviceThunderService qdDeviceThunderService;
    @Autowired
    private QdDeviceSmokeService qdDeviceSmokeService;
    @Autowired
    private QdDeviceRateService qdDeviceRateService;
    @Autowired
    private QdDeviceMeterService qdDeviceMeterService;
    @Autowired
    private QdDeviceCircuitBreakerService qdDeviceCircuitBreakerService;
    @Autowired
    private QdDeviceRainService qdDeviceRainService;
    @Autowired
    private QdDeviceSolarEnergyService qdDeviceSolarEnergyService;
    @Autowired
    private FixedAssetsService fixedAssetsService;
    @Autowired
    private QdDeviceMeterTwoService qdDeviceMeterTwoService;
    @Autowired
    private QdDeviceWaterPumpService qdDeviceWaterPumpService;
    @Autowired
    private QdDevicePbxManagedService qdDevicePbxManagedService;
    @Autowired
    private QdTerminalService qdTerminalService;
    /**
     * Used by getHomeThreeDate to pass the full alert list through formAlert before it is counted
     * and returned.
     */
    @Autowired
    private GetAlarmI18nData getAlarmI18nData;
    @Autowired
    private QdDeviceKwhService qdDeviceKwhService;
    /**
     * Mapper called directly, without the service, and only by getAllDeviceIdAndSN.
     */
    @Resource
    private QdDeviceDao qdDeviceDao;
    /**
     * Receives operation-log insert failures; those failures are logged and swallowed, so the
     * command result already obtained still stands.
     */
    private Logger              log = LoggerFactory.getLogger(getClass());
    /**
     * 列表
     */
    @ApiOperation(value = "获取设备列表",notes = "获取设备分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // The raw query-string map goes straight to queryPage, which interprets the paging and
        // filter keys.
        PageUtils page = qdDeviceService.queryPage(params);
        return R.ok().put("page", page);
    }
    /**
     * 列表
     */
    @ApiOperation(value = "获取筛选后的设备告警列表",notes = "获取筛选后的设备告警分页列表数据")
    @PostMapping("/queryList")
    public R queryList(@RequestBody Map<String, Object> params){
        // Same paging query as list, with the filter map read from a JSON request body instead of
        // the query string.
        PageUtils page = qdDeviceService.queryPage(params);
        return R.ok().put("page", page);
    }
    /**
     * 获取所有设备的id和SN
     */
    @ApiOperation(value = "获取所有设备的id和SN",notes = "获取所有设备的id和SN")
    @GetMapping("/getAllDeviceIdAndSN")
    public R getAllDeviceIdAndSN(){
        // Unpaged: every row the DAO query returns is sent in one response.
        List<QdDeviceEntity> eList=qdDeviceDao.getAllDeviceIdAndSN();
        return R.ok().put("list", eList);
    }
    @SysLog("设置GPRS上报服务器IP端口")
    @ApiOperation(value = "设置GPRS上报服务器IP端口",notes = "根据设备id设置GPRS上报服务器IP端口")
    @GetMapping("/setGprsAddress/{deviceId}/{address}")
    public R setGprsAddress(@PathVariable("deviceId") Long deviceId,@PathVariable("address") String address){
        // Status is taken from the database row, not the Redis copy, so a device the cache shows
        // as online can still be refused here.
        QdDeviceEntity deviceEntity = qdDeviceService.selectById(deviceId);
        // Offline test shared by the command handlers: a null status or status 2 counts as
        // offline, and any other value lets the command through.
        if(deviceEntity.getStatus() == null || deviceEntity.getStatus() == 2){
            return R.error(I18nUtil.getMessage("device.not.online"));
        }
        String[] strs = address.split(":");
        if(strs.length != 2){
            return R.error(I18nUtil.getMessage("param.format.error"));
        }
        // The dot is escaped because split takes a regex. Each octet, such as 192, 168, 1 and 10,
        // passes through ByteUtil.decimal2fitHex and is appended in order. The number of octets is
        // not checked here, and a non-numeric octet makes Long.valueOf throw
        // NumberFormatException.
        String[] ips = strs[0].split("\\.");
        String ip = "";
        for (String s : ips) {
            ip += ByteUtil.decimal2fitHex(Long.valueOf(s));
        }
        // The port is converted the same way and appended after the octets, so the device receives
        // ip+port as one string.
        String port = ByteUtil.decimal2fitHex(Long.valueOf(strs[1]));

        // Only a true result changes the address on the entity; this handler itself writes no
        // database row.
        if(qdDeviceService.nettySetGprsAddress(deviceEntity.getSerialNumber(),ip+port)){
            deviceEntity.setGprsAddress(address);
            // The hasKey guard refreshes an existing cache entry but never creates one.
            if(redisUtils.hasKey(RedisKeys.getDeviceKey(deviceEntity.getSerialNumber()))){
                redisUtils.set(RedisKeys.getDeviceKey(deviceEntity.getSerialNumber()),deviceEntity);
            }
            return R.ok();
        }
        return R.error(I18nUtil.getMessage("server.address.failed"));
    }
    @SysLog("操作GPRS开关")
    @ApiOperation(value = "操作GPRS开关",notes = "根据设备id操作GPRS开关（1、开 2、关）")
    @GetMapping("/updateGPRS/{deviceId}/{type}")
    public R updateGPRS(@PathVariable("deviceId") Long deviceId,@PathVariable("type") Integer type){
        QdDeviceEntity deviceEntity = qdDeviceService.selectById(deviceId);
        if(deviceEntity.getStatus() == null || deviceEntity.getStatus() == 2){
            return R.error(I18nUtil.getMessage("device.not.online"));
        }
        // type is forwarded unchecked. The API notes give 1 as on and 2 as off, but any other
        // integer reaches nettySetGprs as it is.
        if(qdDeviceService.nettySetGprs(deviceEntity.getSerialNumber(),type)){
            deviceEntity.setGprsType(type);
            if(redisUtils.hasKey(RedisKeys.getDeviceKey(deviceEntity.getSerialNumber()))){
                redisUtils.set(RedisKeys.getDeviceKey(deviceEntity.getSerialNumber()),deviceEntity);
            }
            // The operation log is written only after a successful command and inside its own try,
            // so a failing insert goes to the application log and the handler still returns ok.
            try {
                SysOperationLog sysOperationLog = new SysOperationLog();
                sysOperationLog.setDeviceId(deviceEntity.getDeviceId());
                sysOperationLog.setSerialNumber(deviceEntity.getSerialNumber());
                sysOperationLog.setOperationModule("GPRS开关");
                sysOperationLog.setModuleNo("");
                // For a type other than 1 or 2, the operation mode on the log entry is left unset.
                if (type.intValue() == 1) {
                    sysOperationLog.setOperationMode("开启");
                }else if (type.intValue() == 2) {
                    sysOperationLog.setOperationMode("关闭");
                }
                sysOperationLogService.insertLog(sysOperationLog);
            }catch (Exception e){
                log.error(e.getMessage()+"添加操作日志失败！");
            }
            return R.ok();
        }
        return R.error(I18nUtil.getMessage("all.error"));
    }

    @SysLog("操作GPS开关")
    @ApiOperation(value = "操作GPS开关",notes = "根据设备id操作GPS开关（1、开 2、关）")
    @GetMapping("/updateGPS/{deviceId}/{type}")
    public R updateGPS(@PathVariable("deviceId") Long deviceId,@PathVariable("type") Integer type){
        QdDeviceEntity deviceEntity = qdDeviceService.selectById(deviceId);
        if(deviceEntity.getStatus() == null || deviceEntity.getStatus() == 2){
            return R.error(I18nUtil.getMessage("device.not.online"));
        }
        // Same flow as updateGPRS, but no operation log is written.
        if(qdDeviceService.nettySetGps(deviceEntity.getSerialNumber(),type)){
            deviceEntity.setGpsType(type);
            if(redisUtils.hasKey(RedisKeys.getDeviceKey(deviceEntity.getSerialNumber()))){
                redisUtils.set(RedisKeys.getDeviceKey(deviceEntity.getSerialNumber()),deviceEntity);
            }
            return R.ok();
        }
        return R.error(I18nUtil.getMessage("all.error"));
    }
    @SysLog("操作所有设备布防撤防")
    @ApiOperation(value = "批量操作设备布防撤防",notes = "根据id批量操作设备布防撤防（1、布防 2、撤防）")
    @PostMapping("/oneKeyShield/{type}")
    @Transactional
    public R oneKeyShield(@RequestBody Long[] deviceIds,@PathVariable("type") Integer type){
        // Holds only devices whose arm command succeeded, so the batch write below touches just
        // those rows.
        List<QdDeviceEntity> entities = new ArrayList<>();
        // An empty id array means every device in the table; otherwise only the listed ids are
        // handled.
        if (deviceIds.length == 0){
            List<QdDeviceEntity> list = qdDeviceService.selectList(new EntityWrapper<>());
            for (QdDeviceEntity device : list) {
                // Devices with status 2 are skipped silently. The response is success however many
                // devices changed, including none.
                if(device.getStatus().equals(2)){
                    continue;
                }
                // The device is commanded first, and isShield changes in memory only on success,
                // so the stored state follows what the device accepted.
                if(qdDeviceService.updateShield(device,type)){
                    device.setIsShield(type);
                    entities.add(device);
                }
            }
        }else {
            for (Long deviceId : deviceIds) {
                QdDeviceEntity deviceEntity = qdDeviceService.selectById(deviceId);
                if(deviceEntity.getStatus() == 2){
                    continue;
                }
                if(qdDeviceService.updateShield(deviceEntity,type)){
                    deviceEntity.setIsShield(type);
                    entities.add(deviceEntity);
                }
            }
        }
        // One batch update covers every changed row inside the @Transactional boundary. The Redis
        // writes that follow are outside it and are not undone by a rollback.
        if(entities.size() > 0){
            qdDeviceService.updateBatchById(entities);
            for (QdDeviceEntity entity : entities) {
                if(redisUtils.hasKey(RedisKeys.getDeviceKey(entity.getSerialNumber()))) {
                    redisUtils.set(RedisKeys.getDeviceKey(entity.getSerialNumber()), entity);
                }
            }
        }
        return R.ok().put("str","success!");
    }
    @SysLog("操作单个设备布防撤防")
    @ApiOperation(value = "操作单个设备布防撤防",notes = "根据id操作单个设备布防撤防（1、布防 2、撤防）")
    @GetMapping("/updateShield/{deviceId}/{type}")
    public R updateShield(@PathVariable("deviceId") Long deviceId,@PathVariable("type") Integer type){
        QdDeviceEntity deviceEntity = qdDeviceService.selectById(deviceId);
        if(deviceEntity.getStatus() == null || deviceEntity.getStatus() == 2){
            return R.error(I18nUtil.getMessage("device.not.online"));
        }
        // On success the database row is written at once. Unlike oneKeyShield, this handler leaves
        // the Redis copy untouched.
        if(qdDeviceService.updateShield(deviceEntity,type)){
            deviceEntity.setIsShield(type);
            qdDeviceService.updateById(deviceEntity);
            return R.ok();
        }
        return R.error(I18nUtil.getMessage("all.error"));
    }
    @SysLog("设备重启或恢复出厂设置")
    @ApiOperation(value = "设备重启或恢复出厂设置",notes = "根据设备id重启或恢复出厂设置（3、重启  0、恢复出厂设置）")
    @GetMapping("/restartDevice/{deviceId}/{type}")
    public R restartDevice(@PathVariable("deviceId") Long deviceId,@PathVariable("type") Integer type){
        // The online check and the choice between restart (3) and factory reset (0) both happen
        // inside restartDevice, and its R is returned unchanged.
        return qdDeviceService.restartDevice(deviceId,type);
    }
    @SysLog("导出设备配置文件")
    @ApiOperation(value = "导出设备配置文件",notes = "根据设备id导出设备配置文件")
    @GetMapping("/exportFile/{deviceId}")
    public R exportFile(@PathVariable("deviceId") String deviceId){
        QdDeviceEntity deviceEntity = qdDeviceService.selectById(deviceId);
        if(deviceEntity.getStatus() == null || deviceEntity.getStatus() == 2){
            return R.error(I18nUtil.getMessage("device.not.online"));
        }
        // The id arrives as a String, which selectById accepts as well as a Long; success rests
        // only on nettyExportFile's boolean.
        if(qdDeviceService.nettyExportFile(deviceEntity.getSerialNumber())){
            return R.ok().put("path","");
        }
        return R.error(I18nUtil.getMessage("all.error"));
    }
    @SysLog("导出设备列表")
    @ApiOperation(value = "导出设备列表",notes = "导出设备分页列表数据")
    @GetMapping("/deviceExport")
    public void deviceExport(HttpServletResponse response){
        // selectList(null) applies no filter, so the export holds every device and is not paged.
        List<QdDeviceEntity> deviceList = qdDeviceService.selectList(null);
        List<QdDeviceExportEntity> exportList = new LinkedList<>();
        String fileName = I18nUtil.getMessage("export.device") + DateUtils.format(new Date(),"yyyyMMddHHmmsss");
        deviceList.forEach(device -> {
            //query the ip settings for each device
            List<QdDeviceIpEntity> ipList = qdDeviceIpService.selectList(new EntityWrapper<QdDeviceIpEntity>().eq("device_id",device.getDeviceId()));
            // These defaults leave the cells blank when a device has no IP row. When a device has
            // several IP rows, only the first one returned is exported.
            String ipAddress = "";
            String subnetMask = "";
            String gateway = "";
            String port = "";
            if(ipList.size() > 0){
                QdDeviceIpEntity ipEntity = ipList.get(0);
                ipAddress = ipEntity.getIp();
                subnetMask = ipEntity.getNetmask();
                // The gateway column is filled from the broadcast field, and deviceImport writes
                // that same column back into broadcast.
                gateway = ipEntity.getBroadcast();
                port = ipEntity.getPort();
            }
            //query the names for region_id
            String levelOne = "";
            String levelTwo = "";
            String levelThree = "";
            // One region lookup runs per device and returns names keyed level_one to level_three.
            // A null map or a missing key leaves that level blank.
            if(device.getRegionId() != null){
                Map<String,String> regionName = qdRegionService.queryAllNameByRegionId(device.getRegionId());
                if(regionName != null){
                    levelOne = regionName.getOrDefault("level_one","");
                    levelTwo = regionName.getOrDefault("level_two","");
                    levelThree = regionName.getOrDefault("level_three","");
                }
            }
            //set the device entity
            QdDeviceExportEntity exportEntity = QdDeviceExportEntity.builder()
                    .serialNumber(device.getSerialNumber())
                    .ipAddress(ipAddress)
                    .subnetMask(subnetMask)
                    .gateway(gateway)
                    .port(port)
                    .state(device.getStatus() == 1 ? I18nUtil.getMessage("online"):I18nUtil.getMessage("offline"))
                    .brand(device.getBrand())
                    .supplier(device.getSupplier())
                    .groupOne(levelOne)
                    .groupTwo(levelTwo)
                    .groupThree(levelThree)
                    .locationMode(device.isPositionMode()?"Y":"N")
                    .installLocationOne(device.getProvince())
                    .installLocationTwo(device.getCity())
                    .installLocationThree(device.getArea())
                    .detailsAddress(device.getAddress())
                    .longitude(device.getLon())
                    .latitude(device.getLat())
                    .temperature(String.valueOf(device.getTemp()))
                    .humidity(device.getHumidity())
                    .version(device.getVersions())
                    .armStatus(device.getIsShield() == 1?"Y":"N")
                    .build();
            // In the entity built above, status 1 exports as the online text and anything else as
            // offline. isShield 1 becomes Y and any other value N, matching the import, which maps
            // Y back to 1 and everything else to 2.
            exportList.add(exportEntity);
        });
        // Headers and column order come from QdDeviceExportEntity. deviceImport uses the same
        // EXCEL_FIELDS to drop short rows, and downloadTemplate uses them for the blank sheet.
        ExportExcelUtils.export(response, exportList,fileName,QdDeviceExportEntity.getExcelHeaders(),QdDeviceExportEntity.EXCEL_FIELDS);
    }
    @SysLog("导入设备列表")
    @ApiOperation(value = "导入设备列表",notes = "导入设备分页列表数据")
    @PostMapping ("/deviceImport")
    public R deviceImport(@RequestParam Map<String,Object> map) throws IOException {
        // The url parameter is appended to the working directory as it stands. For example, with
        // working dir /srv/app and url "/upload/a.xls", the file is /srv/app/upload/a.xls. The
        // next check rejects anything whose canonical path leaves that directory.
        File file = new File(System.getProperty("user.dir") + map.get("url"));
        if(!isInsideWorkDir(file)){
            return R.error(I18nUtil.getMessage("the.import.failed"));
        }
        // The local file is wrapped as a MultipartFile so that ExcelRead can read it through its
        // upload path.
        MultipartFile multipartFile = ExcelRead.getMultipartFile(file);
        String name = multipartFile.getOriginalFilename();
        long size = multipartFile.getSize();
        // A missing name or a zero-byte file is rejected before any parsing.
        if(name == null || "".equals(name) || size==0){
            return R.error(I18nUtil.getMessage("the.file.content.is.empty"));
        }
        // The extension only has to contain ".xls", so both .xls and .xlsx pass. Any other
        // extension falls through to the.import.failed at the end.
        if(name.substring(name.lastIndexOf(".")).contains(".xls")){
            ExcelRead excelRead = new ExcelRead();
            List<ArrayList<String>> list = excelRead.readExcel(multipartFile);
            // A null result means ExcelRead could not parse the workbook.
            if(list == null){
                return R.error(I18nUtil.getMessage("the.file.format.is.incorrect"));
            }
            // Rows with fewer cells than EXCEL_FIELDS are dropped without being reported, so blank
            // or truncated lines never reach validation.
            list = list.stream().filter(subList -> subList.size() >= QdDeviceExportEntity.EXCEL_FIELDS.length).collect(Collectors.toList());
            // Each set collects serial numbers for one kind of failure. Because they are sets, a
            // serial number repeated across rows is reported once.
            Set<String> errorSn = new HashSet<>();
            Set<String> errorIp = new HashSet<>();
            Set<String> errorRegion = new HashSet<>();
            Set<String> errorLonAndLat = new HashSet<>();
            Set<String> failIp = new HashSet<>();
            Set<String> failArm = new HashSet<>();
            // updateList and updateArmList can hold the same entity object, so changing isShield
            // through one changes what the other writes.
            List<QdDeviceEntity> updateList = new LinkedList<>();
            List<QdDeviceIpEntity> updateIpList = new LinkedList<>();
            List<QdDeviceEntity> updateArmList = new LinkedList<>();
            StringBuilder errorMsg = new StringBuilder();
            // Each return leaves only this lambda and skips the current row. Checks run in the
            // order serial number, IP format, IP record, region, coordinates, so a row lands in
            // the first set whose check fails and later fields are never looked at.
            list.forEach(e->{
                QdDeviceExportEntity row = new QdDeviceExportEntity(e);
                try {
                    //the device must exist for the serial number
                    QdDeviceEntity qdDeviceEntity = qdDeviceService.getDeviceBySN(row.getSerialNumber());
                    if(qdDeviceEntity == null){
                        errorSn.add(row.getSerialNumber());
                        return;
                    }
                    //check the ip format
                    if(RegexUtils.isNotIP(row.getIpAddress()) || RegexUtils.isNotIP(row.getSubnetMask()) || RegexUtils.isNotIP(row.getGateway())){
                        errorIp.add(row.getSerialNumber());
                        return;
                    }
                    //collect the changed ip settings
                    boolean ipFlag = false;
                    // The device must already have an IP row, so a device that never received IP
                    // settings cannot be imported.
                    QdDeviceIpEntity qdDeviceIpEntity = qdDeviceIpService.selectOne(new EntityWrapper<QdDeviceIpEntity>().eq("device_id",qdDeviceEntity.getDeviceId()));
                    if(qdDeviceIpEntity == null){
                        errorIp.add(row.getSerialNumber());
                        return;
                    }
                    // Each changed field sets ipFlag, so a row identical to the stored settings
                    // queues nothing to send. A null stored field throws here, and the catch files
                    // the row under errorSn.
                    if(!qdDeviceIpEntity.getIp().equals(row.getIpAddress())){
                        ipFlag = true;
                        qdDeviceIpEntity.setIp(row.getIpAddress());
                    }
                    if(!qdDeviceIpEntity.getNetmask().equals(row.getSubnetMask())){
                        ipFlag = true;
                        qdDeviceIpEntity.setNetmask(row.getSubnetMask());
                    }
                    if(!qdDeviceIpEntity.getBroadcast().equals(row.getGateway())){
                        ipFlag = true;
                        qdDeviceIpEntity.setBroadcast(row.getGateway());
                    }
                    if(!qdDeviceIpEntity.getPort().equals(row.getPort())){
                        ipFlag = true;
                        qdDeviceIpEntity.setPort(row.getPort());
                    }
                    if(ipFlag){
                        updateIpList.add(qdDeviceIpEntity);
                    }
                    //set the brand supplier
                    if(StringUtils.isNotBlank(qdDeviceEntity.getBrand())){
                        if(!qdDeviceEntity.getBrand().equals(row.getBrand())){
                            qdDeviceEntity.setBrand(row.getBrand());
                        }
                    }else {
                        if(StringUtils.isNotBlank(row.getBrand())){
                            qdDeviceEntity.setBrand(row.getBrand());
                        }
                    }
                    // Supplier follows the same rule as brand.
                    if(StringUtils.isNotBlank(qdDeviceEntity.getSupplier())){
                        if(!qdDeviceEntity.getSupplier().equals(row.getSupplier())){
                            qdDeviceEntity.setSupplier(row.getSupplier());
                        }
                    }else {
                        if(StringUtils.isNotBlank(row.getSupplier())){
                            qdDeviceEntity.setSupplier(row.getSupplier());
                        }
                    }
                    //find the region_id by region_name and set the region_id
                    String regionName = StringUtils.isNotBlank(row.getGroupThree()) ? row.getGroupThree()
                            : StringUtils.isNotBlank(row.getGroupTwo()) ? row.getGroupTwo()
                            : StringUtils.isNotBlank(row.getGroupOne()) ? row.getGroupOne() : "";
                    // The most specific non-blank group wins. With groups A, B and an empty third,
                    // B is looked up; with all three blank, the region is cleared.
                    if(StringUtils.isNotBlank(regionName)){
                        // The lookup matches region_name exactly. A name with no matching region
                        // rejects the row.
                        QdRegionEntity regionEntity = qdRegionService.selectOne(new EntityWrapper<QdRegionEntity>().eq("region_name",regionName));
                        if(regionEntity == null){
                            errorRegion.add(row.getSerialNumber());
                            return;
                        }
                        // Both branches assign the looked-up id, so the device ends with that
                        // region whether or not it had one before.
                        if(qdDeviceEntity.getRegionId() == null){
                            qdDeviceEntity.setRegionId(regionEntity.getRegionId());
                        }else if(!qdDeviceEntity.getRegionId().equals(regionEntity.getRegionId())){
                            qdDeviceEntity.setRegionId(regionEntity.getRegionId());
                        }
                    }else {
                        qdDeviceEntity.setRegionId(null);
                    }
                    // Y in any case turns position mode on and any other non-blank value turns it
                    // off; a blank cell leaves the stored mode as it is.
                    if(StringUtils.isNotBlank(row.getLocationMode())){
                        boolean positionMode = row.getLocationMode().equalsIgnoreCase("Y");
                        qdDeviceEntity.setPositionMode(positionMode);
                    }
                    // The install-location columns overwrite the stored values even when the cells
                    // are blank.
                    qdDeviceEntity.setProvince(row.getInstallLocationOne());
                    qdDeviceEntity.setCity(row.getInstallLocationTwo());
                    qdDeviceEntity.setArea(row.getInstallLocationThree());
                    //longitude and latitude set
                    if((StringUtils.isNotBlank(row.getLongitude()) && RegexUtils.isNotNumber(row.getLongitude())) || (StringUtils.isNotBlank(row.getLatitude()) && RegexUtils.isNotNumber(row.getLatitude()))){
                        errorLonAndLat.add(row.getSerialNumber());
                        return;
                    }
                    qdDeviceEntity.setLon(row.getLongitude());
                    qdDeviceEntity.setLat(row.getLatitude());
                    //arm status update
                    Integer isBf = row.getArmStatus().equalsIgnoreCase("Y") ? 1 : 2;
                    // Only online devices get an arm change queued. For any other device the
                    // sheet's arm column is ignored and isShield keeps its stored value.
                    if(qdDeviceEntity.getStatus() != null && qdDeviceEntity.getStatus() == 1){
                        if(!isBf.equals(qdDeviceEntity.getIsShield())){
                            qdDeviceEntity.setIsShield(isBf);
                            updateArmList.add(qdDeviceEntity);
                        }
                    }
                    // A row reaching this point passed every check; its whole entity is queued and
                    // later written with every column.
                    updateList.add(qdDeviceEntity);
                }catch (Exception exception){
                    // Any unexpected exception is treated as a serial-number error, which blocks
                    // the entire import below.
                    errorSn.add(row.getSerialNumber());
                }
            });
            // All-or-nothing on serial-number errors: if any row had an unknown serial number or
            // threw, nothing is sent or written. Rows rejected for IP, region or coordinates do
            // not block the other rows.
            if(errorSn.size() == 0){
                // IP changes go to the device first, and the Redis IP copy is set only on success.
                // This method writes no IP row to the database itself.
                updateIpList.forEach(e->{
                    if(!qdDeviceIpService.nettyUpdateIpAddress(e)){
                        failIp.add(e.getSerialNumber());
                    }else{
                        redisUtils.set(RedisKeys.getDeviceIpKey(e.getSerialNumber()), e);
                    }
                });
                // Arm commands run before the device rows are saved, so a refused command can
                // still be reverted on the entity that updateList will write.
                updateArmList.forEach(e-> {
                    if(!qdDeviceService.updateShield(e, e.getIsShield())){
                        failArm.add(e.getSerialNumber());
                        //the device keeps its arm state, so the record keeps it too
                        e.setIsShield(e.getIsShield() == 1 ? 2 : 1);
                    }
                });
                // updateAllColumnById writes every column, so nulls set above, such as a cleared
                // region, reach the database. Redis is refreshed only for devices that already
                // have a cache entry.
                if(!updateList.isEmpty()){
                    updateList.forEach(device -> {
                        qdDeviceService.updateAllColumnById(device);
                        if(redisUtils.hasKey(RedisKeys.getDeviceKey(device.getSerialNumber()))){
                            redisUtils.set(RedisKeys.getDeviceKey(device.getSerialNumber()),device);
                        }
                    });
                }
                // Command failures are listed first, then the rows skipped during validation. Each
                // list is a localized heading followed by serial numbers, each ending in a comma.
                if(failIp.size() > 0){
                    errorMsg.append(I18nUtil.getMessage("import.device.error.1"));
                    failIp.forEach(e-> errorMsg.append(e).append(","));
                }
                if(failArm.size() > 0){
                    errorMsg.append(I18nUtil.getMessage("import.device.error.2"));
                    failArm.forEach(e-> errorMsg.append(e).append(","));
                }
                //the skipped rows are listed too
                if(errorIp.size() > 0){
                    errorMsg.append(I18nUtil.getMessage("import.device.error.5"));
                    errorIp.forEach(e-> errorMsg.append(e).append(","));
                }
                if(errorRegion.size() > 0){
                    errorMsg.append(I18nUtil.getMessage("import.device.error.6"));
                    errorRegion.forEach(e-> errorMsg.append(e).append(","));
                }
                if(errorLonAndLat.size() > 0){
                    errorMsg.append(I18nUtil.getMessage("import.device.error.7"));
                    errorLonAndLat.forEach(e-> errorMsg.append(e).append(","));
                }
                // Partial success still returns ok, with the collected problems placed after a
                // newline.
                return R.ok(I18nUtil.getMessage("import.success") + "，" +I18nUtil.getMessage("import.device.error.3")+ "\n" +  errorMsg);
            }
            // Failure report: serial-number errors come first, then the other sets, separated by
            // newlines whether or not a set is empty.
            errorMsg.append(I18nUtil.getMessage("import.failed")).append(I18nUtil.getMessage("import.device.error.4"));
            errorSn.forEach(e-> errorMsg.append(e).append(","));
            errorMsg.append("\n");
            if(errorIp.size() > 0){
                errorMsg.append(I18nUtil.getMessage("import.device.error.5"));
                errorIp.forEach(e-> errorMsg.append(e).append(","));
            }
            errorMsg.append("\n");
            if(errorRegion.size() > 0){
                errorMsg.append(I18nUtil.getMessage("import.device.error.6"));
                errorRegion.forEach(e-> errorMsg.append(e).append(","));
            }
            errorMsg.append("\n");
            if(errorLonAndLat.size() > 0){
                errorMsg.append(I18nUtil.getMessage("import.device.error.7"));
                errorLonAndLat.forEach(e-> errorMsg.append(e).append(","));
            }
            return R.error(errorMsg.toString());
        }
        // Reached when the file name's extension does not contain .xls.
        return R.error(I18nUtil.getMessage("the.import.failed"));
    }
    /**
     * 设备升级
     *
     */
    @SysLog("设备升级")
    @ApiOperation(value = "设备升级",notes = "设备升级")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "deviceIds",value = "设备id",required = true),
            @ApiImplicitParam(name = "url",value = "url",required = true)
    })
    @PostMapping("/upgrade")
    public R upgrade(@RequestBody Map<String, Object> map){
        // The body value is turned into a string and parsed again, so a JSON array sent in the
        // body arrives here as a JSONArray.
        JSONArray ja = JSON.parseArray(map.get("deviceIds").toString());
        if(ja.size() > 0){
            for (Object o : ja) {
                // Ids are parsed with Integer.parseInt, so an id outside the int range throws
                // NumberFormatException.
                QdDeviceEntity deviceEntity = qdDeviceService.selectById(Integer.parseInt(o+""));
                QdDeviceIpEntity deviceIpEntity=qdDeviceIpService.selectOne(new EntityWrapper<QdDeviceIpEntity>().eq("serial_number",deviceEntity.getSerialNumber()));
                // The first offline or uninitialised device ends the loop with an error. Devices
                // earlier in the array have already been sent the command by then.
                if(deviceEntity.getStatus() == null || deviceEntity.getStatus() == 2){
                    return R.error(I18nUtil.getMessage("device.not.online"));
                }
                // A device without an IP row counts as not initialised and is not sent the
                // upgrade.
                if (deviceIpEntity == null){
                    return R.error(I18nUtil.getMessage("device.not.initialized"));
                }
                String cmd = "FEF2000700FFFF00";
                // The upgrade url is stored under upgrade_url plus the serial number before the
                // command is sent.
                redisUtils.set("upgrade_url"+deviceEntity.getSerialNumber(),map.get("url"));
                // The fixed command is sent and its reply is not checked, so ok only means every
                // command was dispatched.
                nettyUtils.sendCommandAndIgnore(cmd,deviceEntity.getSerialNumber());
            }
        }
        return R.ok();
    }

    /**
     * 进度条查询升级状态
     */
    @ApiOperation(value = "进度条查询升级状态",notes = "根据设备id查询升级状态")
    @ApiImplicitParam(name = "deviceIds",value = "设备id",required = true)
    @PostMapping("/selectVersionsType")
    public R selectVersionsType(@RequestParam Map<String,Object> map){
        // deviceIds arrives as a request parameter holding a JSON array string, for example
        // "[5,7]".
        JSONArray deviceIds = JSON.parseArray(map.get("deviceIds").toString());
        if (deviceIds == null || deviceIds.size() < 1){
            return R.error("参数不能为空!");
        }
        List<Map<String,Object>> list = new ArrayList<>();
        for (int i = 0; i < deviceIds.size(); i++) {
            Map<String,Object> m = new HashMap<>();
            m.put("deviceId", deviceIds.get(i));
            QdDeviceEntity entity = qdDeviceService.selectById(new Long(deviceIds.get(i).toString()));
            if (entity == null){
                // A single unknown id fails the whole request and discards the statuses already
                // gathered.
                return R.error("设备ID:"+deviceIds.get(i)+"错误,设备不存在!");
            }
            if ("T".equals(redisUtils.get("upgrade_code" + entity.getSerialNumber()))){
                redisUtils.delete("upgrade_code" + entity.getSerialNumber());
                m.put("type",1);
            }else if ("F".equals(redisUtils.get("upgrade_code" + entity.getSerialNumber()))){
                m.put("type",2);
            }else if ("I".equals(redisUtils.get("upgrade_code" + entity.getSerialNumber()))){
                m.put("type",3);
            }else {
                m.put("type",4);
            }
            list.add(m);
        }
        return R.ok().put("list", list);
    }

    /**
     * 大屏数据
     */
    @ApiOperation(value = "大屏数据",notes = "大屏数据")
    @GetMapping("/getHomeTwoDate")
    public R getHomeTwoDate(){
        // Counts are doubles so the rate divisions below are floating-point. For example, 2 online
        // of 3 gives 66.67, which intValue later cuts to 66.
        List<QdDeviceEntity>list = qdDeviceService.selectList(new EntityWrapper<>());
        double deviceCount = list.size();
        double deviceOnCount  = 0;
        double deviceOffCount = 0;
        Double deviceRate = 0d;
        //终端
        List<QdTerminalEntity>terminalList = qdTerminalService.selectList(new EntityWrapper<>());
        double terminalCount = terminalList.size();
        double terminalOnCount  = 0;
        double terminalOffCount = 0;
        Double terminalRate = 0d;
        List<Map<String,Object>> mapDeviceList = new ArrayList<>();
        Map<String,Object>data = new HashMap<>();
        for (QdDeviceEntity entity: list
        ) {
            // Status 1 counts as online; any other value, 2 included, counts as offline.
            if (entity.getStatus() == 1){
                deviceOnCount ++;
            }else {
                deviceOffCount ++;
            }
            Double alertNotRate = 0d;
            Double alertOnRate  = 0d;
            // Only devices with both coordinates non-null get an alert breakdown, and each one
            // costs its own alert query.
            if (entity.getLat() != null && entity.getLon()!= null ){
                Map<String,Object>map = new HashMap<>();
                //设备告警数量
                double alertNotCount = 0,alertOnCount = 0;
                List<QdAlertEntity>deviceAlertList  = qdAlertService.selectList(new EntityWrapper<QdAlertEntity>().eq("device_id",entity.getDeviceId()));
                for (QdAlertEntity alertEntity: deviceAlertList
                ) {
                    // Status 1 counts as unhandled and everything else as handled. With 1 of 4
                    // alerts unhandled, alertNotRate is 25.0 and alertOnRate is 75.0.
                    if (alertEntity.getStatus() == 1){
                        alertNotCount++;
                    }else {
                        alertOnCount++;
                    }
                }
                // With no alerts, both divisions are 0.0/0.0, which gives NaN. NaN.intValue()
                // yields 0, so such a device shows 0%.
                alertNotRate = alertNotCount / (deviceAlertList.size()) * 100;
                alertOnRate = alertOnCount / (deviceAlertList.size()) * 100;
                // Only a non-blank longitude puts the device on the map, even though its alerts
                // were already counted.
                if (entity.getLon() != null  && !entity.getLon().trim().isEmpty()){
                    //设备位置整理
                    map.put("name",entity.getSerialNumber());
                    //告警数量
                    map.put("alertNotCount",alertNotCount);//未处理
                    map.put("alertOnCount",alertOnCount);//已处理
                    //百分比
                    map.put("alertNotRate",alertNotRate.intValue() + "%");//未处理
                    map.put("alertOnRate",alertOnRate.intValue() + "%");//已处理
                    map.put("lng",entity.getLon());
                    map.put("lat",entity.getLat());
                    mapDeviceList.add(map);
                }
            }


        }
        // With no devices this is 0/0, NaN, which reports as 0 after intValue; terminalRate below
        // behaves the same way.
        deviceRate = deviceOnCount/deviceCount * 100;
        for (QdTerminalEntity terminalEntity: terminalList
        ) {
            if (terminalEntity.getStatus() == 1){
                terminalOnCount++;
            }else {
                terminalOffCount++;
            }
        }
        terminalRate = terminalOnCount/terminalCount * 100;
        //当日告警数量
        List<QdAlertEntity> alertToDayList = qdAlertService.selectTuDay();
        int alertToDayCount = alertToDayList.size();
        int untreatedAlertCount = qdAlertService.selectCount(new EntityWrapper<QdAlertEntity>().eq("status",1));
        //工单数量
        int orderCount = qdWorkOrderService.selectCount(new EntityWrapper().eq("status",1));

        //当日告警top
        List<Map<String,Object>> dayTopList = qdAlertService.selectTopDay();
        //当月告警top
        List<Map<String,Object>> mTopList = qdAlertService.selectTopMoon();
        //设备告警top
        List<Map<String,Object>> alertDeviceTop = qdAlertService.selectTopDevice();


        // Counts go out as doubles, such as 3.0, and rates as truncated ints.
        data.put("deviceCount",deviceCount);
        data.put("deviceOnCount",deviceOnCount);
        data.put("deviceOffCount",deviceOffCount);
        data.put("deviceRate",deviceRate.intValue());
        data.put("terminalCount",terminalCount);
        data.put("terminalOnCount",terminalOnCount);
        data.put("terminalOffCount",terminalOffCount);
        data.put("terminalRate",terminalRate.intValue());
        data.put("alertToDayCount",alertToDayCount);
        data.put("untreatedAlertCount",untreatedAlertCount);
        data.put("orderCount",orderCount);
        data.put("dayTopList",dayTopList);
        data.put("mTopList",mTopList);
        data.put("alertDeviceTop",alertDeviceTop);
        data.put("mapDeviceList",mapDeviceList);
        return R.ok().put("data",data);
    }

    /*
    * 大屏数据
    * */
    @ApiOperation(value = "大屏数据",notes = "大屏数据")
    @GetMapping("/getHomeThreeDate")
    public R getHomeThreeDate(){
        // Only online totals are kept here, unlike getHomeTwoDate, which also counts offline
        // devices and terminals.
        List<QdDeviceEntity>list = qdDeviceService.selectList(new EntityWrapper<>());
        double deviceCount = list.size();
        double deviceOnCount  = 0;
        //终端
        List<QdTerminalEntity>terminalList = qdTerminalService.selectList(new EntityWrapper<>());
        double terminalCount = terminalList.size();
        double terminalOnCount  = 0;

        Map<String,Object>data = new HashMap<>();
        for (QdDeviceEntity entity: list) {
            if (entity.getStatus() == 1){
                deviceOnCount ++;
            }
        }
        for (QdTerminalEntity terminalEntity: terminalList) {
            if (terminalEntity.getStatus() == 1){
                terminalOnCount++;
            }
        }
        // Every alert is loaded and localized; alertCount in the response is the size of this full
        // list.
        List<QdAlertEntity> alertList = qdAlertService.selectList(new EntityWrapper<>());
        alertList = getAlarmI18nData.formAlert(alertList);
        List<QdAlertEntity> deviceAlertList = new ArrayList<>();
        List<QdAlertEntity> terminalAlertList = new ArrayList<>();

        int alertOfCount = 0;
        for (QdAlertEntity alertEntity: alertList) {
            QdDeviceIpEntity qdDeviceIpEntity;
            // alertOfCount counts alerts whose type is 1, independently of the alertType used for
            // the split below.
            if (alertEntity.getType() == 1 ){
                alertOfCount++;
            }
            // IP settings come from Redis first. On a miss, the database row is fetched and
            // cached, so a serial number repeated in the alert list hits the database once.
            if (!redisUtils.hasKey(RedisKeys.getDeviceIpKey(alertEntity.getDeviceSn()))){
                qdDeviceIpEntity = qdDeviceIpService.selectOne(new EntityWrapper<QdDeviceIpEntity>().eq("serial_number", alertEntity.getDeviceSn()));
                if (qdDeviceIpEntity != null){
                    redisUtils.set(RedisKeys.getDeviceIpKey(alertEntity.getDeviceSn()),qdDeviceIpEntity);
                }
            }else {
                qdDeviceIpEntity = redisUtils.get(RedisKeys.getDeviceIpKey(alertEntity.getDeviceSn()), QdDeviceIpEntity.class);
            }
            if (qdDeviceIpEntity != null){
                alertEntity.setIp(qdDeviceIpEntity.getIp());
            }
            // alertType 5 goes to the terminal list without limit. All other alerts fill the
            // device list up to the first 200 in query order.
            if (alertEntity.getAlertType() == 5){
                terminalAlertList.add(alertEntity);
            }else {
                if (deviceAlertList.size() < 200){
                    deviceAlertList.add(alertEntity);
                }
            }
        }
        List<Map<String,Object>> mapDeviceList = new ArrayList<>();
        for (QdDeviceEntity entity: list
        ) {
            Double alertNotRate = 0d;
            Double alertOnRate  = 0d;
            // Same per-device breakdown as getHomeTwoDate, gated only on a non-blank longitude and
            // also returning deviceId.
            if (entity.getLon() != null  && !entity.getLon().trim().isEmpty()){
                Map<String,Object>map = new HashMap<>();
                //设备告警数量
                double alertNotCount = 0,alertOnCount = 0;
                List<QdAlertEntity>alertsOfDevice  = qdAlertService.selectList(new EntityWrapper<QdAlertEntity>().eq("device_id",entity.getDeviceId()));
                for (QdAlertEntity alertEntity: alertsOfDevice
                ) {
                    if (alertEntity.getStatus() == 1){
                        alertNotCount++;
                    }else {
                        alertOnCount++;
                    }
                }
                // Zero alerts again give NaN here, which intValue reports as 0%.
                alertNotRate = alertNotCount / (alertsOfDevice.size()) * 100;
                alertOnRate = alertOnCount / (alertsOfDevice.size()) * 100;
                //设备位置整理
                map.put("name",entity.getSerialNumber());
                map.put("deviceId",entity.getDeviceId());
                //告警数量
                map.put("alertNotCount",alertNotCount);//未处理
                map.put("alertOnCount",alertOnCount);//已处理
                //百分比
                map.put("alertNotRate",alertNotRate.intValue() + "%");//未处理
                map.put("alertOnRate",alertOnRate.intValue() + "%");//已处理
                map.put("lng",entity.getLon());
                map.put("lat",entity.getLat());
                mapDeviceList.add(map);
            }
        }
        // null passes no filter to alertStatistics; each returned row then gets value copied from
        // count.
        List<Map<String, Object>> alertType = qdAlertService.alertStatistics(null);

        for (Map<String,Object>map : alertType ) {
            map.put("value",map.get("count"));
        }
        data.put("deviceCount",deviceCount);
        data.put("deviceOnCount",deviceOnCount);
        data.put("terminalCount",terminalCount);
        data.put("terminalOnCount",terminalOnCount);
        data.put("deviceAlertList",deviceAlertList);
        data.put("terminalAlertList",terminalAlertList);
        data.put("alertType",alertType);
        data.put("alertCount",alertList.size());
        data.put("alertOfCount",alertOfCount);
        data.put("mapDeviceList",mapDeviceList);
        // deviceRate is read from a static field on DeviceRateTask, so it is the value that task
        // last stored, not one computed from this request's device list.
        data.put("deviceRate",DeviceRateTask.deviceRate);
        data.put("orderMap",qdWorkOrderService.getOrderDataHome());
        return R.ok().put("data",data);
    }

    /**
     * 大屏数据
     */
    @ApiOperation(value = "大屏数据",notes = "大屏数据")
    @GetMapping("/getHomeDate")
    public R getHomeDate(){
        // Integer counters here, so the response carries whole numbers rather than the doubles of
        // getHomeTwoDate.
        List<QdDeviceEntity>list = qdDeviceService.selectList(new EntityWrapper<>());
        Integer deviceCount = list.size();
        Integer deviceOnCount  = 0;
        Integer deviceOffCount = 0;
        Integer deviceDefenceCount = 0;
        Integer deviceNoDefenceCount = 0;
        Integer deviceAlertCount = qdAlertService.selectCountByDevice();
        // Two full alert loads: every alert, for alertCount and handleCount, and the status-1
        // alerts, returned whole as alertEntities.
        List<QdAlertEntity>alertEntities = qdAlertService.selectList(new EntityWrapper<QdAlertEntity>().orderBy("create_time"));
        List<QdAlertEntity>untreatedAlertList = qdAlertService.selectList(new EntityWrapper<QdAlertEntity>().eq("status",1).orderBy("create_time"));
        Integer alertCount = alertEntities.size();
        List<Map<String,Object>> maps = qdDeviceService.selectListMap();
        Integer handleCount = 0;
        for (QdDeviceEntity entity: list
        ) {
            if (entity.getStatus() == 1){
                deviceOnCount ++;
            }else {
                deviceOffCount ++;
            }
            // isShield 1 counts as armed; any other value counts as disarmed.
            if (entity.getIsShield() == 1){
                deviceDefenceCount ++;
            }else {
                deviceNoDefenceCount ++;
            }
        }
        for (QdAlertEntity entity: alertEntities
        ) {

            // handleCount counts status 1, the same status the untreated list filters on, so it
            // matches that list's size when both queries see the same rows.
            if (entity.getStatus() == 1){
                handleCount ++;
            }
        }
        // An empty map asks deviceStatistics for its unfiltered result, the same call
        // statisticsmap makes.
        List <Map<String,Object>> mapList = qdDeviceService.deviceStatistics(new HashMap<>());
        Map<String,Object> map = qdDeviceService.selectOnlineRate();
        List<Map<String,Object>> alertCountsByDay = new ArrayList<>();
        // selectByDate is called with offsets 0 to 6, one query per day, and the results keep that
        // order.
        for (int i = 0; i < 7; i++) {
            Map<String,Object>m = qdAlertService.selectByDate(i);
            alertCountsByDay.add(m);
        }
        Map<String,Object>data = new HashMap<>();
        data.put("deviceCount",deviceCount);
        data.put("deviceOnCount",deviceOnCount);
        data.put("deviceOffCount",deviceOffCount);
        data.put("deviceDefenceCount",deviceDefenceCount);
        data.put("deviceNoDefenceCount",deviceNoDefenceCount);
        //设备的告警数量
        data.put("deviceAlertCount",deviceAlertCount);
        //告警数量
        data.put("alertCount",alertCount);
        //待处理的告警数量
        data.put("handleCount",handleCount);
        //在线率
        data.put("dataMap",map);
        //七天告警
        data.put("dataList",alertCountsByDay);
        //未处理的告警
        data.put("alertEntities",untreatedAlertList);
        //设备所在地图
        data.put("map",maps);
        data.put("count",mapList);
        return R.ok().put("data",data);
    }



    /**
     * 导入
     */
    @ApiOperation(value = "导入",notes = "导入")
    @PostMapping("/leadFile")
    public R leadFile(@RequestParam Map<String,Object> map){
        QdDeviceEntity deviceEntity = qdDeviceService.selectById(map.get("deviceId")+"");
        String url = "";
        if(deviceEntity.getStatus() == null || deviceEntity.getStatus() == 2){
            return R.error(I18nUtil.getMessage("device.not.online"));
        }
        // Same online check as the other command handlers; success rests only on nettyLeadFile's
        // boolean.
        if(qdDeviceService.nettyLeadFile(deviceEntity.getSerialNumber(),url)){
            return R.ok();
        }
        return R.error(I18nUtil.getMessage("the.import.failed"));
    }

    @ApiOperation(value = "设备统计",notes = "设备统计")
    @PostMapping("/statistics")
    public R statistics(@RequestParam Map<String,Object> params){
        // params pass straight through, and deviceStatistics interprets their keys.
        List <Map<String,Object>> list = qdDeviceService.deviceStatistics(params);
        return R.ok().put("data",list);
    }

    @ApiOperation(value = "首页地图 设备统计",notes = "首页地图 设备统计")
    @GetMapping("/statisticsmap")
    public R statisticsmap(){
        // With an empty parameter map, this returns the same statistics as /statistics without
        // filters.
        Map<String,Object> params = new HashMap<>();
        List <Map<String,Object>> list = qdDeviceService.deviceStatistics(params);
        return R.ok().put("data",list);
    }

    @ApiOperation(value = "首页地图 获取所有设备地址经纬度",notes = "首页地图 获取所有设备地址经纬度")
    @GetMapping("/getDeviceAll")
    public R getDeviceAll(){
        // Both coordinates must be non-null and non-empty; values made only of spaces still pass
        // this filter.
        List<QdDeviceEntity> list = qdDeviceService.selectList(new EntityWrapper<QdDeviceEntity>()
                .ne("lon","").ne("lat","").isNotNull("lon").isNotNull("lat"));
        return R.ok().put("data",list);
    }
    /**
     * 信息
     */
    @ApiOperation(value = "获取设备信息",notes = "根据设备id获取设备信息")
    @GetMapping("/info/{deviceId}")
    @RequiresPermissions("sys:qddevice:info")
    public R info(@PathVariable("deviceId") Long deviceId){
        // The database row is loaded to learn the serial number. A Redis copy under that serial
        // number that parses to an entity is returned in its place.
        QdDeviceEntity qdDevice = qdDeviceService.selectById(deviceId);
        QdDeviceEntity redisDevice = JSON.parseObject(redisUtils.get(RedisKeys.getDeviceKey(qdDevice.getSerialNumber())), QdDeviceEntity.class);
        if(redisDevice != null){
            return R.ok().put("qdDevice", redisDevice);
        }
        return R.ok().put("qdDevice", qdDevice);
    }

    /**
     * 修改
     */
    @SysLog("修改设备信息")
    @ApiOperation(value = "修改设备信息",notes = "修改设备信息")
    @PostMapping("/update")
    @RequiresPermissions("sys:qddevice:update")
    public R update(@RequestBody QdDeviceEntity qdDevice){
        // The stored row is used only to detect threshold changes; the request body is what gets
        // written.
        QdDeviceEntity entity = qdDeviceService.selectById(qdDevice.getDeviceId());
        // A threshold pair is pushed only when both bounds are present and either one differs from
        // the stored value. For example, changing only the maximum from 40 to 45 still sends both
        // bounds.
        if(qdDevice.getTempMax() != null && qdDevice.getTempMin() != null && (!qdDevice.getTempMax().equals(entity.getTempMax()) || !qdDevice.getTempMin().equals(entity.getTempMin()))){
            // Each push must succeed before the next step. A failure returns an error before any
            // database write, but pushes already accepted earlier in this call stay in effect on
            // the device.
            if(!qdDeviceService.nettySendDeviceTemp(qdDevice.getSerialNumber(),qdDevice.getTempMin(),qdDevice.getTempMax(),3,1)){
                return R.error(I18nUtil.getMessage("update.device.alert2"));
            }
        }
        if(qdDevice.getHumidityMax() != null && qdDevice.getHumidityMin() != null && (!qdDevice.getHumidityMax().equals(entity.getHumidityMax()) || !qdDevice.getHumidityMin().equals(entity.getHumidityMin()))){
            if(!qdDeviceService.nettySendDeviceTemp(qdDevice.getSerialNumber(),qdDevice.getHumidityMin(),qdDevice.getHumidityMax(),6,1)){
                return R.error(I18nUtil.getMessage("update.device.alert3"));
            }
        }
        if(qdDevice.getLightMax() != null && qdDevice.getLightMin() != null && (!qdDevice.getLightMax().equals(entity.getLightMax()) || !qdDevice.getLightMin().equals(entity.getLightMin()))){
            // Light bounds are cut to int and then widened to double, so 12.7 is sent as 12.0.
            if(!qdDeviceService.nettySendDeviceTemp(qdDevice.getSerialNumber(),qdDevice.getLightMin().intValue() * 1.0,qdDevice.getLightMax().intValue() * 1.0,4,1)){
                return R.error(I18nUtil.getMessage("update.device.alert4"));
            }
        }
        // updateAllColumnById writes every column from the request body, so fields the client
        // leaves out are stored as null.
        qdDeviceService.updateAllColumnById(qdDevice);
        // A blank linkIp removes the device's managed-switch rows, matched by device_id, and their
        // cached list.
        if(qdDevice.getLinkIp() == null || qdDevice.getLinkIp().trim().isEmpty()){
            qdDevicePbxManagedService.delete(new EntityWrapper().eq("device_id",qdDevice.getDeviceId()));
            redisUtils.delete(RedisKeys.getManagedSwitchListKey(qdDevice.getSerialNumber()));
        }
        // The Redis copy is replaced by the request body without a hasKey guard, which creates the
        // key if it is absent.
        redisUtils.set(RedisKeys.getDeviceKey(qdDevice.getSerialNumber()),qdDevice);
        return R.ok();
    }

    /**
     * 删除
     */
    @SysLog("删除设备信息")
    @ApiOperation(value = "删除设备信息",notes = "根据id批量删除设备的所有信息")
    @PostMapping("/delete")
    @RequiresPermissions("sys:qddevice:delete")
    @Transactional
    public R delete(@RequestBody Long[] deviceIds){
        // Dependent rows are found by serial number, with alerts and work orders matched on
        // device_sn. Redis keys are removed first and are not restored if the transaction rolls
        // back.
        for (Long id : deviceIds) {
            QdDeviceEntity entity = qdDeviceService.selectById(id);
            //删除redis信息
            deleteRedisKeys(entity);
            //删除所有设备信息
            qdDevicePbxService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceOutService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceIpService.delete(new EntityWrapper<QdDeviceIpEntity>().eq("serial_number",entity.getSerialNumber()));
            qdDeviceFanService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceAlertOutService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceAlertLinkageService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceAlertInService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceAcService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceDoorService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdAlertService.delete(new EntityWrapper<QdAlertEntity>().eq("device_sn",entity.getSerialNumber()));
            qdWorkOrderService.delete(new EntityWrapper().eq("device_sn",entity.getSerialNumber()));
            qdDeviceZchService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceCameraService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceUpsService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceElectricService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceOpticalPowerService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdTimeSwitchService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdEcHistoryService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceMacService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceHjjcService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceAirService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDevicePbxQuarantineService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceOutSetService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceLeakageService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceSoakService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceThunderService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceSmokeService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceRateService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceMeterService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceCircuitBreakerService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceRainService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceSolarEnergyService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            sysOperationLogService.delete(new EntityWrapper<SysOperationLog>().eq("serial_number",entity.getSerialNumber()));
            qdDeviceMeterTwoService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceWaterPumpService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDevicePbxManagedService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
            qdDeviceKwhService.delete(new EntityWrapper().eq("serial_number",entity.getSerialNumber()));
        }
        // The device rows go last, in one batch by id, after their dependants; the same id list is
        // then used to unbind fixed assets.
        qdDeviceService.deleteBatchIds(Arrays.asList(deviceIds));
        //解绑资产
        fixedAssetsService.unbindDevice(Arrays.asList(deviceIds));
        return R.ok();
    }

    /**
     * Deletes each listed per-serial-number cache key, including history keys 1 to 3 and the
     * open-configuration key; delete calls it on this same instance.
     */
    @Async
    public void deleteRedisKeys(QdDeviceEntity entity){
            redisUtils.delete(RedisKeys.getDeviceKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getDeviceIpKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getDeviceAcListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getDeviceOutListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getDeviceFanListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getDeviceDoorListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getDeviceSwitchListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getDeviceLeakageListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getDeviceCircuitBreakerListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getDeviceZchListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getDeviceUpsListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getDeviceAirListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getDeviceMeterListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getDeviceMeterTwoListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getDeviceElectricListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getLiangQingListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getDeviceSensorVolListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getDeviceSensorCurrentListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getManagedSwitchListKey(entity.getSerialNumber()));
            redisUtils.delete(RedisKeys.getHistoryKey(entity.getSerialNumber(),1));
            redisUtils.delete(RedisKeys.getHistoryKey(entity.getSerialNumber(),2));
            redisUtils.delete(RedisKeys.getHistoryKey(entity.getSerialNumber(),3));
            redisUtils.delete(RedisKeys.getDeviceOpenConfigKey(entity.getSerialNumber()));
    }
    @SysLog("操作设备警灯开关")
    @ApiOperation(value = "操作设备警灯开关",notes = "根据设备id操作设备警灯开关（1、开启 2、关闭）")
    @PostMapping("/updateLamp/{deviceId}/{type}")
    public R updateLamp(@PathVariable("deviceId") Long deviceId,@PathVariable("type") Integer type){
        QdDeviceEntity deviceEntity = qdDeviceService.selectById(deviceId);
        if(deviceEntity.getStatus() == null || deviceEntity.getStatus() == 2){
            return R.error(I18nUtil.getMessage("device.not.online"));
        }
        // Same online check and guarded cache refresh as updateGPRS; the operation log entry uses
        // module number 1.
        if(qdDeviceService.nettySetAlarmLamp(deviceEntity.getSerialNumber(),type)){
            deviceEntity.setAlarmLamp(type);
            if(redisUtils.hasKey(RedisKeys.getDeviceKey(deviceEntity.getSerialNumber()))){
                redisUtils.set(RedisKeys.getDeviceKey(deviceEntity.getSerialNumber()),deviceEntity);
            }
            try {
                SysOperationLog sysOperationLog = new SysOperationLog();
                sysOperationLog.setDeviceId(deviceEntity.getDeviceId());
                sysOperationLog.setSerialNumber(deviceEntity.getSerialNumber());
                sysOperationLog.setOperationModule("警灯开关");
                sysOperationLog.setModuleNo("1");
                if (type.intValue() == 1) {
                    sysOperationLog.setOperationMode("开启");
                }else if (type.intValue() == 2) {
                    sysOperationLog.setOperationMode("关闭");
                }
                sysOperationLogService.insertLog(sysOperationLog);
            }catch (Exception e){
                log.error(e.getMessage()+"添加警灯开关操作日志失败！");
            }
            return R.ok();
        }
        return R.error(I18nUtil.getMessage("all.error"));
    }
    @ApiOperation(value = "获取设备警灯开关",notes = "根据设备id获取设备警灯开关")
    @GetMapping("/queryLamp/{deviceId}")
    public R queryLamp(@PathVariable("deviceId") Long deviceId){
        QdDeviceEntity deviceEntity = qdDeviceService.selectById(deviceId);
        // Reads the stored database row, not the Redis copy.
        Integer alarmLamp = deviceEntity.getAlarmLamp();
        return R.ok().put("alarmLamp",alarmLamp);
    }
    @ApiOperation(value = "下载空模板",notes = "下载空模板")
    @GetMapping("/downloadTemplate")
    public void downloadTemplate(HttpServletResponse response){
        // An empty row list yields a sheet containing only the headers that deviceImport expects.
        ExportExcelUtils.export(response, new ArrayList<>(), I18nUtil.getMessage("export.device"),
                QdDeviceExportEntity.getExcelHeaders(),QdDeviceExportEntity.EXCEL_FIELDS);
    }

    /**
     * 设备开局
     *
     */
    @SysLog("设备开局")
    @ApiOperation(value = "设备开局",notes = "设备开局")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "deviceIds",value = "设备id",required = true),
            @ApiImplicitParam(name = "url",value = "url",required = true)
    })
    @PostMapping("/addOpenConfig")
    public R addOpenConfig(@RequestBody Map<String, Object> map){
        // deviceIds is parsed as in upgrade, and the file path is built the same way as in
        // deviceImport.
        JSONArray ja = JSON.parseArray(map.get("deviceIds").toString());
        File openFile;
        String filePath = System.getProperty("user.dir") + map.get("url");
        openFile = new File(filePath);
        // A rejected path returns before the file is touched, so it is never deleted.
        if(!isInsideWorkDir(openFile)){
            return R.error("开局失败1");
        }
        String config;
        try {
            FileReader fileReader = new FileReader(openFile);
            // The file is read as UTF-8, one char at a time, into a buffer that becomes the whole
            // configuration string.
            Reader reader = new InputStreamReader(new FileInputStream(openFile),"utf-8");
            int ch = 0;
            StringBuffer sb = new StringBuffer();
            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }
            config=  sb.toString();
            fileReader.close();
            reader.close();
        } catch (IOException e) {
            return R.error("开局失败1");
        }finally {
            // The finally block deletes the file after the read attempt, whether the read
            // succeeded or threw, so a failed attempt needs a fresh upload.
            openFile.delete();
        }
        List<Long> ids = new ArrayList<>();
        // Each device gets the same config in its row, in its cached entity and under a separate
        // open-config key; the ids are collected for the alert-output step.
        for (Object o : ja) {
            QdDeviceEntity entity = qdDeviceService.selectById(o.toString());
            entity.setOpenConfig(config);
            qdDeviceService.updateById(entity);
            redisUtils.set(RedisKeys.getDeviceKey(entity.getSerialNumber()),entity);
            redisUtils.set(RedisKeys.getDeviceOpenConfigKey(entity.getSerialNumber()),config);
            ids.add(entity.getDeviceId());
        }
        // This runs after every device is saved, so a failure here returns an error while the
        // stored configs remain.
        if(!qdDeviceAlertOutService.initAlertOutNameByConfig(ids,config)){
            return R.error("开局失败3");
        }
        return R.ok();
    }


    /**
     * Both paths are canonicalised, which resolves .. segments and symbolic links, and
     * Path.startsWith compares whole name elements. With working dir /srv/app, /srv/app/up/a.xls
     * passes, /srv/app/../etc/x becomes /srv/etc/x and fails, and /srv/app2/x also fails. Any
     * IOException counts as outside.
     */
    private static boolean isInsideWorkDir(File file) {
        try {
            File base = new File(System.getProperty("user.dir")).getCanonicalFile();
            return file.getCanonicalFile().toPath().startsWith(base.toPath());
        } catch (IOException e) {
            return false;
        }
    }

    @ApiOperation(value = "获取设备开局配置",notes = "获取设备开局配置")
    @GetMapping("/getOpenConfig/{deviceId}")
    public R getOpenConfig(@PathVariable Long deviceId){
        // A null config falls back to BasicOpenConfigUtil.getBasicAll, so the response always
        // contains a configuration.
        JSONObject openConfig = qdDeviceService.getOpenConfigByID(deviceId);
        if(openConfig == null){
            return R.ok().put("openConfig",BasicOpenConfigUtil.getBasicAll());
        }
        return R.ok().put("openConfig",openConfig);
    }
}
