/*
 * Serves REST endpoints under sys/qddeviceout that read and change the output ports of devices.
 * The switching endpoints first send a command through the netty methods of qdDeviceOutService,
 * addressed by serial number and port number. Only after that command succeeds do they write the
 * new status to the database. They then patch the per-serial JSON port list cached in Redis and
 * record an operation log. The edit and import endpoints change port names and maximum current and
 * keep that cache in step. The export endpoint writes a spreadsheet of port numbers and names.
 */
package com.jl.modules.sys.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.DateUtils;
import com.jl.common.utils.ExcelRead;
import com.jl.common.utils.ExportExcelUtils;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceOutEntity;
import com.jl.modules.sys.entity.QdTimeSwitchEntity;
import com.jl.modules.sys.entity.SysOperationLog;
import com.jl.modules.sys.service.QdDeviceIpService;
import com.jl.modules.sys.service.QdDeviceOutService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.QdTimeSwitchService;
import com.jl.modules.sys.service.SysOperationLogService;
import com.jl.modules.sys.service.impl.QdDeviceOutServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * @ClassName QdDeviceOutController
 * @Description 设备输出
 */
@Api(tags = "设备输出接口")
@RestController
@RequestMapping("sys/qddeviceout")
public class QdDeviceOutController {

    /**
     * Handles both database access for port rows and the commands sent to the physical device.
     */
    @Autowired
    private QdDeviceOutService qdDeviceOutService;
    @Autowired
    private QdDeviceService qdDeviceService;
    @Autowired
    private QdDeviceIpService qdDeviceIpService;
    @Autowired
    private QdTimeSwitchService qdTimeSwitchService;
    @Autowired
    private SysOperationLogService sysOperationLogService;
    /**
     * Holds, for each serial number, the device's port list as JSON under
     * RedisKeys.getDeviceOutListKey; several endpoints read it, patch it and write it back.
     */
    @Autowired
    private RedisUtils redisUtils;

    /**
     * Used only to record operation-log inserts that failed, so those failures never reach the
     * caller.
     */
    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * 获取设备输出设置信息列表
     */
    @ApiOperation(value = "获取设备输出设置信息列表", notes = "获取设备输出设置信息分页列表数据")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "deviceId", value = "设备id", required = false),
    })
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params) {
        // Passes the raw request parameters straight to the service, which does the paging and any
        // deviceId filtering.
        PageUtils page = qdDeviceOutService.queryPage(params);
        return R.ok().put("page", page);
    }

    @SysLog("操作设备单个输出端口")
    @ApiOperation(value = "操作设备单个输出端口", notes = "根据id操作设备单个输出端口（1、开 2、关 3、复位）")
    @GetMapping("/updateStatus/{id}/{status}")
    public R updateStatus(@PathVariable("id") Long id, @PathVariable("status") int status) {
        // The stored row supplies the serial number and pno that address the physical port.
        QdDeviceOutEntity deviceOutEntity = qdDeviceOutService.selectById(id);

        // The device command goes first; if it does not complete, the method returns an error and
        // changes neither the database nor the cache.
        boolean isCompleted = qdDeviceOutService.nettyUpdateDeviceOutStatus(deviceOutEntity.getSerialNumber(),
                deviceOutEntity.getPno(), status);
        if (!isCompleted) {
            return R.error(I18nUtil.getMessage("all.error"));
        }
        // Any status other than 2 is stored as 1, so reset is recorded as on: status 3 gives 1 and
        // status 2 gives 2.
        deviceOutEntity.setStatus(1);
        if (status == 2) {
            deviceOutEntity.setStatus(2);
        }
        qdDeviceOutService.updateById(deviceOutEntity);
        // If the cached list is absent or empty, the empty check skips the patch and no cache
        // entry is created.
        String redisValue = redisUtils.get(RedisKeys.getDeviceOutListKey(deviceOutEntity.getSerialNumber()));
        List<QdDeviceOutEntity> redisList = JSONObject.parseArray(redisValue, QdDeviceOutEntity.class);
        if (!CollectionUtils.isEmpty(redisList)) {
            for (QdDeviceOutEntity e : redisList) {
                // Comparing intValue() compares port numbers by value rather than by Integer
                // identity.
                if (e.getPno().intValue() == deviceOutEntity.getPno().intValue()) {
                    e.setStatus(deviceOutEntity.getStatus());
                }
            }
            redisUtils.set(RedisKeys.getDeviceOutListKey(deviceOutEntity.getSerialNumber()), redisList);
        }
        // The log insert is wrapped so that a failure is only logged and the response stays ok.
        try {
            SysOperationLog sysOperationLog = new SysOperationLog();
            sysOperationLog.setDeviceId(deviceOutEntity.getDeviceId());
            sysOperationLog.setSerialNumber(deviceOutEntity.getSerialNumber());
            sysOperationLog.setOperationModule("输出");
            sysOperationLog.setModuleNo(deviceOutEntity.getPno() + "");
            // A status outside 1 to 3 leaves the operation mode unset on the log entry.
            if (status == 1) {
                sysOperationLog.setOperationMode("开启");
            } else if (status == 2) {
                sysOperationLog.setOperationMode("关闭");
            } else if (status == 3) {
                sysOperationLog.setOperationMode("复位");
            }
            sysOperationLogService.insertLog(sysOperationLog);
        } catch (Exception e) {
            log.error(e.getMessage() + "添加操作日志失败！");
        }
        return R.ok();
    }

    @ApiOperation(value = "生产测试循环发送端口开关", notes = "生产测试循环发送端口开关")
    @GetMapping("/testUpdateStatusAll/{id}/{status}")
    public R testUpdateStatusAll(@PathVariable("id") Long id, @PathVariable("status") int status) {
        QdDeviceEntity entity = qdDeviceService.selectById(id);
        List<QdDeviceOutEntity> outList;
        // Takes the port list from the database by serial number when no cache key exists, and
        // otherwise from the cached JSON.
        if (!redisUtils.hasKey(RedisKeys.getDeviceOutListKey(entity.getSerialNumber()))) {
            outList = qdDeviceOutService.selectList(new EntityWrapper<QdDeviceOutEntity>().eq("serial_number",entity.getSerialNumber()));
        } else {
            String redisValue = redisUtils.get(RedisKeys.getDeviceOutListKey(entity.getSerialNumber()));
            outList = JSONObject.parseArray(redisValue, QdDeviceOutEntity.class);
        }
        // Each port gets its own command; a port whose command fails keeps its old status and the
        // loop goes on to the next port.
        for (QdDeviceOutEntity e : outList) {
            boolean isCompleted = qdDeviceOutService.nettyUpdateDeviceOutStatus(entity.getSerialNumber(), e.getPno(), status);
            if (isCompleted) {
                e.setStatus(1);
                if (status == 2){
                    e.setStatus(2);
                }
                // When the list came from the cache, the cached copy of the entity is what gets
                // written to the database.
                qdDeviceOutService.updateById(e);
            }
        }
        // The list is written back whatever its source, so this endpoint creates the cache entry
        // if it was missing.
        redisUtils.set(RedisKeys.getDeviceOutListKey(entity.getSerialNumber()), outList);
        return R.ok();
    }

    @SysLog("操作设备所有输出端口")
    @ApiOperation(value = "操作设备所有输出端口", notes = "操作设备所有输出端口（1、开 2、关 3、复位）")
    @GetMapping("/updateStatusAll/{id}/{status}")
    public R updateStatusAll(@PathVariable("id") Long id, @PathVariable("status") String status) {
        QdDeviceEntity entity = qdDeviceService.selectById(id);
        // A non-numeric status makes Integer.valueOf throw before any command is sent; all ports
        // are switched with one command.
        boolean isCompleted = qdDeviceOutService.nettyUpdateDeviceOutStatusAll(entity.getSerialNumber(), Integer.valueOf(status));
        if (!isCompleted) {
            return R.error(I18nUtil.getMessage("all.error"));
        }
        // Uses the same mapping as the single-port endpoint: only "2" is stored as off, and
        // everything else is stored as 1.
        int type = 1;
        if ("2".equals(status)) {
            type = 2;
        }
        // Database rows are updated by device id, while the cache is keyed by the device's serial
        // number.
        qdDeviceOutService.updateStatusByDeviceId(entity.getDeviceId(), type);
        String redisValue = redisUtils.get(RedisKeys.getDeviceOutListKey(entity.getSerialNumber()));
        List<QdDeviceOutEntity> redisList = JSONObject.parseArray(redisValue, QdDeviceOutEntity.class);
        if (!CollectionUtils.isEmpty(redisList)) {
            for (QdDeviceOutEntity e : redisList) {
                e.setStatus(type);
            }
            redisUtils.set(RedisKeys.getDeviceOutListKey(entity.getSerialNumber()), redisList);
        }
        try {
            SysOperationLog sysOperationLog = new SysOperationLog();
            sysOperationLog.setDeviceId(entity.getDeviceId());
            sysOperationLog.setSerialNumber(entity.getSerialNumber());
            sysOperationLog.setOperationModule("输出全部端口");
            // The module number is fixed at "1" because this log entry covers the whole device,
            // not one port.
            sysOperationLog.setModuleNo("1");
            if (status.equals("1")) {
                sysOperationLog.setOperationMode("开启");
            } else if (status.equals("2")) {
                sysOperationLog.setOperationMode("关闭");
            } else if (status.equals("3")) {
                sysOperationLog.setOperationMode("复位");
            }
            sysOperationLogService.insertLog(sysOperationLog);
        } catch (Exception e) {
            log.error(e.getMessage() + "添加操作日志失败！");
        }
        return R.ok();
    }


    /**
     * 信息
     */
    @ApiOperation(value = "获取设备输出信息", notes = "根据id获取设备输出信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id) {
        QdDeviceOutEntity qdDeviceOut = qdDeviceOutService.selectById(id);
        return R.ok().put("qdDeviceOut", qdDeviceOut);
    }

    @ApiOperation(value = "获取设备所有输出端口", notes = "根据设备id获取设备所有输出端口")
    @GetMapping("/getListById/{id}")
    public R getListById(@PathVariable("id") Long deviceId) {
        // Reads straight from the database by device_id, with no cache involved.
        List<QdDeviceOutEntity> list = qdDeviceOutService.selectList(new EntityWrapper<QdDeviceOutEntity>().eq("device_id", deviceId));
        return R.ok().put("list", list);
    }

    @ApiOperation(value = "设备详情页获取数据", notes = "设备详情页获取数据")
    @GetMapping("/getOutInfoList/{deviceId}/{type}")
    public R getOutInfoList(@PathVariable("deviceId") Long deviceId, @PathVariable("type") Integer type) {
        // The device row is loaded only to get the serial number that the port rows are filtered
        // by.
        QdDeviceEntity qdDeviceEntity = qdDeviceService.selectById(deviceId);
        // For type 1 it returns AC-type ports with cella above 150; for any other type it returns
        // ports of any type with cella below 150, so a port with cella exactly 150 appears in
        // neither list.
        if (type == 1) {
            List<QdDeviceOutEntity> list = qdDeviceOutService.selectList(new EntityWrapper<QdDeviceOutEntity>()
                    .eq("serial_number", qdDeviceEntity.getSerialNumber()).eq("type",QdDeviceOutServiceImpl.AC).gt("cella", 150));
            return R.ok().put("list", list);
        } else {
            List<QdDeviceOutEntity> list = qdDeviceOutService.selectList(new EntityWrapper<QdDeviceOutEntity>()
                    .eq("serial_number", qdDeviceEntity.getSerialNumber()).lt("cella", 150));
            return R.ok().put("list", list);
        }

    }

    /**
     * 保存
     */
    @SysLog("保存设备输出信息")
    @ApiOperation(value = "新增设备输出信息", notes = "新增设备输出信息")
    @PostMapping("/save")
    @RequiresPermissions("sys:qddeviceout:save")
    public R save(@RequestBody QdDeviceOutEntity qdDeviceOut) {
        // Stores the entity as sent, with no device command and no cache update.
        qdDeviceOutService.insert(qdDeviceOut);
        return R.ok();
    }


    /**
     * 修改
     */
    @SysLog("修改设备输出信息")
    @ApiOperation(value = "修改设备输出信息", notes = "修改设备输出信息")
    @PostMapping("/update")
    public R update(@RequestBody QdDeviceOutEntity qdDeviceOut) {
        // The pno is taken from the stored row, overwriting whatever the client sent, so an edit
        // cannot move a record to another port.
        QdDeviceOutEntity entity = qdDeviceOutService.selectById(qdDeviceOut.getId());
        qdDeviceOut.setPno(entity.getPno());
        //同步更新定时开关关联的输出名称
        if (qdDeviceOut.getName() != null && entity.getName() != null && !qdDeviceOut.getName().equals(entity.getName())) {
            QdTimeSwitchEntity qdTimeSwitchEntity = qdTimeSwitchService.selectOne(new EntityWrapper<QdTimeSwitchEntity>()
                    .eq("pno", qdDeviceOut.getPno()).eq("device_id", entity.getDeviceId()));
            if (qdTimeSwitchEntity != null) {
                // An empty name falls back to the port number as the switch's object name: pno 3
                // gives "3".
                if (!qdDeviceOut.getName().equals("")) {
                    qdTimeSwitchEntity.setObjectName(qdDeviceOut.getName());
                } else {
                    qdTimeSwitchEntity.setObjectName(qdDeviceOut.getPno().toString());
                }
                qdTimeSwitchService.updateById(qdTimeSwitchEntity);
            }

        }
        // The maximum current is sent to the device only when it is supplied and changed; the
        // call's result is not checked, so the database update goes ahead either way.
        if (qdDeviceOut.getMaxElec() != null && !qdDeviceOut.getMaxElec().equals(entity.getMaxElec())) {
            qdDeviceOutService.nettyUpdateElecMax(entity.getSerialNumber(), qdDeviceOut.getPno(), qdDeviceOut.getMaxElec());
        }

        // The cache is patched only after the database update reports success, and only the name
        // and maxElec of the matching pno are copied.
        if (qdDeviceOutService.updateById(qdDeviceOut)) {
            String redisValue = redisUtils.get(RedisKeys.getDeviceOutListKey(entity.getSerialNumber()));
            List<QdDeviceOutEntity> list = JSONObject.parseArray(redisValue, QdDeviceOutEntity.class);
            if (!CollectionUtils.isEmpty(list)) {
                for (QdDeviceOutEntity e : list) {
                    if (e.getPno().intValue() == qdDeviceOut.getPno().intValue()) {
                        e.setName(qdDeviceOut.getName());
                        e.setMaxElec(qdDeviceOut.getMaxElec());
                    }
                }
                redisUtils.set(RedisKeys.getDeviceOutListKey(entity.getSerialNumber()), list);
            }
            return R.ok();
        }
        return R.error();
    }

    /**
     * 删除
     */
    @SysLog("删除设备输出信息")
    @ApiOperation(value = "删除设备输出信息", notes = "删除设备输出信息")
    @PostMapping("/delete")
    @RequiresPermissions("sys:qddeviceout:delete")
    public R delete(@RequestBody Long[] ids) {
        // Deletes rows by id only; the Redis port list is not touched.
        qdDeviceOutService.deleteBatchIds(Arrays.asList(ids));
        return R.ok();
    }

    /**
     * 导出自定义名称列表
     */
    @SysLog("导出自定义名称列表")
    @ApiOperation(value = "导出自定义名称列表", notes = "导出自定义名称分页列表数据")
    @GetMapping("/exportName/{deviceId}")
    public void exportName(@PathVariable("deviceId") Long deviceId, HttpServletResponse response) throws Exception {
        // Headers and fields pair up by index: column one is pno and column two is name.
        String[] headers = {"编号", "自定义名称"};//导出每一列的表头
        String[] fields = {"pno", "name"};//导出每一列数据的字段
        List<QdDeviceOutEntity> list = qdDeviceOutService.selectList(new EntityWrapper<QdDeviceOutEntity>().eq("device_id", deviceId));
        // The download name is the fixed prefix followed by the current time formatted with the
        // given pattern.
        ExportExcelUtils.export(response, list, "自定义名称" + DateUtils.format(new Date(), "yyyyMMddHHmmsss"), headers, fields);
    }

    /**
     * 导入自定义名称列表
     */
    @SysLog("导入自定义名称列表")
    @ApiOperation(value = "导入自定义名称列表", notes = "导入自定义名称分页列表数据")
    @PostMapping("/importName/{deviceId}")
    public R importName(@PathVariable("deviceId") Long deviceId, HttpServletRequest request) throws Exception {
        // The cast needs a multipart request, and the file must be sent in the form field
        // "excelFile".
        MultipartHttpServletRequest multipartHttpServletRequest = (MultipartHttpServletRequest) request;
        MultipartFile file = multipartHttpServletRequest.getFile("excelFile");
        if (file == null) {
            return R.error(I18nUtil.getMessage("the.file.cannot.be.empty"));
        }
        String name = file.getOriginalFilename();
        // The extension is taken from the last dot: "names.xlsx" gives ".xlsx", which passes
        // contains(".xls"); "names.csv" fails; a name with no dot gives "" and is rejected.
        String originalFileType = name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf("."));
        if (!originalFileType.contains(".xls")) {
            return R.error(I18nUtil.getMessage("the.import.failed"));
        }
        long size = file.getSize();
        // Zero-size uploads are rejected before any parsing.
        if (name == null || ("".equals(name) || size == 0)) {
            return R.error(I18nUtil.getMessage("the.file.content.is.empty"));
        } else {
            ExcelRead excel = new ExcelRead();
            // readExcel gives one list of cell strings per row; a null result is reported as a bad
            // format.
            List<ArrayList<String>> list = excel.readExcel(file);
            if (list == null) {
                return R.error(I18nUtil.getMessage("the.file.format.is.incorrect"));
            }
            // Each row is matched by its first cell as pno within the given device id.
            list.forEach(e -> {
                //根据编号和设备id查询设备输出
                QdDeviceOutEntity o =qdDeviceOutService.selectOne(new EntityWrapper<QdDeviceOutEntity>()
                                .eq("pno",e.get(0)).eq("device_id",deviceId));
                if (o != null) {
                    // A row with two or more cells sets the name from its second cell; a row with
                    // one cell clears any existing name to "".
                    if (e.size() >= 2) {
                        o.setName(e.get(1));
                    }else {
                        if (o.getName() != null && !o.getName().equals("")) {
                            o.setName("");
                        }
                    }
                }
                // A return inside the lambda skips to the next row, so rows that match no port are
                // ignored.
                if (o == null) {
                    return;
                }
                qdDeviceOutService.updateById(o);
                // The cache is read, patched and written again for every imported row rather than
                // once per file.
                String redisValue = redisUtils.get(RedisKeys.getDeviceOutListKey(o.getSerialNumber()));
                List<QdDeviceOutEntity> redisList = JSONObject.parseArray(redisValue, QdDeviceOutEntity.class);
                if (!CollectionUtils.isEmpty(redisList)) {
                    for (QdDeviceOutEntity out : redisList) {
                        if (out.getPno().intValue() == o.getPno().intValue()) {
                            out.setName(o.getName());
                            out.setMaxElec(o.getMaxElec());
                        }
                    }
                    redisUtils.set(RedisKeys.getDeviceOutListKey(o.getSerialNumber()), redisList);
                }
            });
        }
        return R.ok(I18nUtil.getMessage("import.success"));
    }

    @ApiOperation("通过设备id查询告警饼图")
    @GetMapping("/getDeviceOutData/{deviceId}")
    public R getDeviceOutData(@PathVariable Long deviceId) {
        // Returns every port row of the device from the database, without paging or filtering.
        List<QdDeviceOutEntity> list = qdDeviceOutService.selectList(new EntityWrapper<QdDeviceOutEntity>().eq("device_id", deviceId));
        return R.ok().put("data", list);
    }

}
