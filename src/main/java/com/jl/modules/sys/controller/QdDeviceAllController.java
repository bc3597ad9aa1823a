/*
 * Manages devices found by a network search under sys/qddeviceall and promotes them into the
 * registered device tables. A search request hands an IP to the search service, and list, query
 * and info endpoints then read the found records. The two add endpoints copy a found record into a
 * new QdDeviceEntity and a linked QdDeviceIpEntity, then mark the found record as saved. The
 * update endpoints read the UDP_UPDATE_DEVICE config value and pass it to the service; when it is
 * "1", a single update needs a password and is followed by a nettyUtils call. The delete endpoints
 * remove found records only, either by id or all at once.
 */
package com.jl.modules.sys.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.exception.RRException;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.entity.QdDeviceAllEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceIpEntity;
import com.jl.modules.sys.service.QdDeviceAllService;
import com.jl.modules.sys.service.QdDeviceIpService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.SysConfigService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 搜机
 *
 */
@Api(tags = "搜机接口")
@RestController
@RequestMapping("sys/qddeviceall")
@EnableAsync
public class QdDeviceAllController {
    private static final Logger log = LoggerFactory.getLogger(QdDeviceAllController.class);
    @Autowired
    private QdDeviceAllService qdDeviceAllService;
    @Autowired
    private QdDeviceService qdDeviceService;
    @Autowired
    private QdDeviceIpService qdDeviceIpService;
    @Autowired
    private SysConfigService sysConfigService;
    /**
     * After a successful single update or password change, getRedisCode is called on this with the
     * device serial number and a code string.
     */
    @Autowired
    private NettyUtils nettyUtils;


    /**
     * 根据IP搜索所有设备
     */
    @SysLog("搜索设备")
    @ApiOperation(value = "搜索设备", notes = "搜索设备")
    @GetMapping("/selectDeviceAll/{selectDeviceIp}")
    public R selectDeviceAll(@PathVariable("selectDeviceIp") String selectDeviceIp) throws DecoderException {
        // Nothing from the search comes back in this response, which is always ok once the call
        // returns; found devices are read afterwards through /list or /queryList.
        qdDeviceAllService.searchDevice(selectDeviceIp);
        return R.ok();
    }

    /**
     * 列表
     */
    @ApiOperation(value = "获取搜到的所有设备列表", notes = "获取搜到的所有设备分页列表数据")
    @GetMapping("/list")
    @RequiresPermissions("sys:qddeviceall:list")
    public R list(@RequestParam Map<String, Object> params) {
        // The request parameters go to queryPage unchanged, and the service decides which keys
        // control paging and filtering.
        PageUtils page = qdDeviceAllService.queryPage(params);

        return R.ok().put("page", page);
    }

    /**
     * Runs the same paged query as list, but the parameters come from a JSON body instead of the
     * query string.
     */
    @PostMapping("/queryList")
    public R queryList(@RequestBody Map<String, Object> params) {
        PageUtils page = qdDeviceAllService.queryPage(params);
        return R.ok().put("page", page);
    }

    /**
     * 信息
     */
    @ApiOperation(value = "获取搜到的单个设备信息", notes = "根据设备id获取搜到的单个设备信息")
    @GetMapping("/info/{deviceId}")
    @RequiresPermissions("sys:qddeviceall:info")
    public R info(@PathVariable("deviceId") Long deviceId) {
        // An id with no row gives null, which is still returned under the qdDeviceAll key with an
        // ok status.
        QdDeviceAllEntity qdDeviceAll = qdDeviceAllService.selectById(deviceId);

        return R.ok().put("qdDeviceAll", qdDeviceAll);
    }

    /**
     * 信息
     */
    @ApiOperation(value = "获取搜到的多个设备信息", notes = "根据设备id获取搜到的多个设备信息")
    @GetMapping("/infos/{deviceIds}")
    @RequiresPermissions("sys:qddeviceall:info")
    public R infos(@PathVariable("deviceIds") String deviceIds) {
        // The ids arrive as one comma-separated path segment, so "3,7,9" becomes the strings "3",
        // "7" and "9"; ids with no row are simply absent from the result.
        List<QdDeviceAllEntity> qdDevices = qdDeviceAllService.selectBatchIds(Arrays.asList(deviceIds.split(",")));

        return R.ok().put("qdDevices", qdDevices);
    }

    /**
     * 保存
     */
    @SysLog("保存搜索设备信息")
    @ApiOperation(value = "新增搜索设备信息", notes = "新增搜索设备信息")
    @PostMapping("/save")
    @RequiresPermissions("sys:qddeviceall:save")
    public R save(@RequestBody QdDeviceAllEntity qdDeviceAll) {
        qdDeviceAllService.insert(qdDeviceAll);
        return R.ok();
    }

    /**
     * 添加所有搜索设备
     */
    @SysLog("添加所有搜索设备")
    @ApiOperation(value = "批量添加搜索设备", notes = "根据id批量添加搜索设备")
    @PostMapping("/addDeviceAllList")
    @Transactional
    public R addDeviceAllList(@RequestBody Long[] deviceIds) {
        // The whole loop runs in one transaction, so if ids [5, 8] are sent and 8 has no row, the
        // exception thrown for 8 also undoes the device, IP record and saved flag written for 5.
        for (Long deviceId : deviceIds) {
            QdDeviceAllEntity qdDeviceAll = qdDeviceAllService.selectById(deviceId);
            if (qdDeviceAll == null) {
                //回滚之前添加的设备
                throw new RRException(I18nUtil.getMessage("add.failed"));
            }
            //判断机器是否已经添加
            QdDeviceEntity selectOne = qdDeviceService.selectOne(new EntityWrapper<QdDeviceEntity>().eq("serial_number", qdDeviceAll.getSerialNumber()));
            // A device counts as already registered when any row has the same serial number; it is
            // skipped without setting its saved flag. If the same id is sent twice, the second
            // pass finds the device inserted by the first and skips it.
            if (selectOne != null) {
                continue;
            }

            //添加设备
            QdDeviceEntity qdDevice = new QdDeviceEntity();
            // Hardware counts and GPRS/GPS values are copied from the found record, while the
            // type, status, shield, password and map fields below get fixed values whatever the
            // found record holds.
            qdDevice.setSerialNumber(qdDeviceAll.getSerialNumber());
            qdDevice.setAcInCount(qdDeviceAll.getAcInCount());
            qdDevice.setAcBackInCount(qdDeviceAll.getAcBackInCount());
            qdDevice.setAcOutCount(qdDeviceAll.getAcOutCount());
            qdDevice.setDcOutCount(qdDeviceAll.getDcOutCount());
            qdDevice.setWarnInCount(qdDeviceAll.getWarnInCount());
            qdDevice.setWarnOutCount(qdDeviceAll.getWarnOutCount());
            qdDevice.setWarnPutCount(qdDeviceAll.getWarnPutCount());
            qdDevice.setDoorNumsCount(qdDeviceAll.getDoorNumsCount());
            qdDevice.setRs485Count(qdDeviceAll.getRs485Count());
            qdDevice.setRs232Count(qdDeviceAll.getRs232Count());
            qdDevice.setFanCount(qdDeviceAll.getFanCount());
            qdDevice.setGprs(qdDeviceAll.getGprs());
            qdDevice.setGprsType(1);
            qdDevice.setGps(qdDeviceAll.getGps());
            qdDevice.setGpsType(1);
            qdDevice.setLinkCount(qdDeviceAll.getLinkCount());
            qdDevice.setStatus(2);
            qdDevice.setIsShield(1);
            qdDevice.setPassWord("8888");
            qdDevice.setCreateTime(new Date());
            qdDevice.setUpdateTime(new Date());
            qdDevice.setMapType(1);
            // This insert must come before the IP record is built, because setDeviceId below reads
            // the id that the insert gives qdDevice.
            qdDeviceService.insert(qdDevice);

            //添加成功修改已保存状态
            qdDeviceAll.setIsSave(2);
            // The found record stays in its table; only its saved flag changes to 2.
            qdDeviceAllService.updateById(qdDeviceAll);

            //添加设备的IP信息
            QdDeviceIpEntity qdDeviceIp = new QdDeviceIpEntity();
            qdDeviceIp.setSerialNumber(qdDeviceAll.getSerialNumber());
            qdDeviceIp.setDeviceId(qdDevice.getDeviceId());
            // The found record's client IP and client port become the device's own IP and port,
            // while the server IP and port are copied unchanged.
            qdDeviceIp.setIp(qdDeviceAll.getClientIp());
            qdDeviceIp.setNetmask(qdDeviceAll.getNetmask());
            qdDeviceIp.setBroadcast(qdDeviceAll.getBroadcast());
            qdDeviceIp.setPort(qdDeviceAll.getClientPort());
            qdDeviceIp.setServerIp(qdDeviceAll.getServerIp());
            qdDeviceIp.setServerPort(qdDeviceAll.getServerPort());
            qdDeviceIpService.insert(qdDeviceIp);

        }
        // The result is ok even when every id was skipped as already registered.
        return R.ok();
    }

    /**
     * 添加搜索设备
     */
    @SysLog("添加搜索设备")
    @ApiOperation(value = "添加搜索设备", notes = "根据id添加搜索设备")
    @GetMapping("/addDeviceAll/{deviceId}")
    @Transactional
    public R addDeviceAll(@PathVariable("deviceId") Long deviceId) {
        // Unlike the batch endpoint, a missing id returns an error instead of throwing, since
        // nothing has been written yet at this point.
        QdDeviceAllEntity qdDeviceAll = qdDeviceAllService.selectById(deviceId);
        if (qdDeviceAll == null) {
            return R.error(I18nUtil.getMessage("add.failed"));
        }
        //判断机器是否已经添加
        QdDeviceEntity selectOne = qdDeviceService.selectOne(new EntityWrapper<QdDeviceEntity>().eq("serial_number", qdDeviceAll.getSerialNumber()));
        if (selectOne != null) {
            // Reports success for a device that is already registered, leaving the found record's
            // saved flag as it was.
            return R.ok();
        }

        //添加设备
        QdDeviceEntity qdDevice = new QdDeviceEntity();
        qdDevice.setSerialNumber(qdDeviceAll.getSerialNumber());
        qdDevice.setAcInCount(qdDeviceAll.getAcInCount());
        qdDevice.setAcBackInCount(qdDeviceAll.getAcBackInCount());
        qdDevice.setAcOutCount(qdDeviceAll.getAcOutCount());
        qdDevice.setDcOutCount(qdDeviceAll.getDcOutCount());
        qdDevice.setWarnInCount(qdDeviceAll.getWarnInCount());
        qdDevice.setWarnOutCount(qdDeviceAll.getWarnOutCount());
        qdDevice.setWarnPutCount(qdDeviceAll.getWarnPutCount());
        qdDevice.setDoorNumsCount(qdDeviceAll.getDoorNumsCount());
        qdDevice.setRs485Count(qdDeviceAll.getRs485Count());
        qdDevice.setRs232Count(qdDeviceAll.getRs232Count());
        qdDevice.setFanCount(qdDeviceAll.getFanCount());
        qdDevice.setGprs(qdDeviceAll.getGprs());
        qdDevice.setGprsType(1);
        qdDevice.setGps(qdDeviceAll.getGps());
        qdDevice.setGpsType(1);
        qdDevice.setLinkCount(qdDeviceAll.getLinkCount());
        qdDevice.setStatus(2);
        qdDevice.setIsShield(1);
        qdDevice.setPassWord("8888");
        qdDevice.setCreateTime(new Date());
        qdDevice.setUpdateTime(new Date());
        qdDevice.setMapType(1);
        qdDeviceService.insert(qdDevice);

        //添加成功修改已保存状态
        qdDeviceAll.setIsSave(2);
        qdDeviceAllService.updateById(qdDeviceAll);

        //添加设备的IP信息
        QdDeviceIpEntity qdDeviceIp = new QdDeviceIpEntity();
        qdDeviceIp.setSerialNumber(qdDeviceAll.getSerialNumber());
        // The new device's id links this IP record to the row inserted above.
        qdDeviceIp.setDeviceId(qdDevice.getDeviceId());
        qdDeviceIp.setIp(qdDeviceAll.getClientIp());
        qdDeviceIp.setNetmask(qdDeviceAll.getNetmask());
        qdDeviceIp.setBroadcast(qdDeviceAll.getBroadcast());
        qdDeviceIp.setPort(qdDeviceAll.getClientPort());
        qdDeviceIp.setServerIp(qdDeviceAll.getServerIp());
        qdDeviceIp.setServerPort(qdDeviceAll.getServerPort());
        qdDeviceIpService.insert(qdDeviceIp);
        return R.ok();
    }

    /**
     * 修改
     */
    @SysLog("修改搜索设备")
    @ApiOperation(value = "修改搜索设备", notes = "修改搜索设备")
    @PostMapping("/update")
    @RequiresPermissions("sys:qddeviceall:update")
    public R update(@RequestBody QdDeviceAllEntity qdDeviceAll) throws IOException, InterruptedException {
        // The config value decides both whether a password is required here and whether the device
        // is contacted afterwards. For example, with type "1" and a password of spaces only, trim
        // leaves it empty and validate.error.2 is returned before any update.
        String type = sysConfigService.getValue("UDP_UPDATE_DEVICE");
        if ("1".equals(type)) {
            if (qdDeviceAll.getPassWord() == null || qdDeviceAll.getPassWord().trim().isEmpty()) {
                return R.error(I18nUtil.getMessage("validate.error.2"));
            }
        }
        // The config value is passed on so the service can choose how to apply the update.
        boolean success = qdDeviceAllService.updateDevice(qdDeviceAll, type);
        if (success) {
            if ("1".equals(type)) {
                try {
                    // The service update has already succeeded here, but an RRException from this
                    // call still turns the response into a generic error.
                    nettyUtils.getRedisCode(qdDeviceAll.getSerialNumber(), "91");
                    return R.ok();
                } catch (RRException e) {
                    return R.error();
                }
            }
            return R.ok();
        }
        return R.error();
    }

    /**
     * 修改
     */
    @SysLog("修改搜索设备")
    @ApiOperation(value = "修改搜索设备", notes = "修改搜索设备")
    @PostMapping("/updateBatch")
    @RequiresPermissions("sys:qddeviceall:update")
    public R updateBatch(@RequestBody List<QdDeviceAllEntity> list) {
        // The config value is read once and used for every item, and no password check is made
        // here.
        String type = sysConfigService.getValue("UDP_UPDATE_DEVICE");
        list.forEach(qdDeviceAll -> {
            try {
                // The boolean result of each update is ignored, and each item is followed by a 200
                // ms pause, so five items take at least one second.
                qdDeviceAllService.updateDevice(qdDeviceAll, type);
                Thread.sleep(200);
            } catch (IOException | InterruptedException e) {
                // A checked exception cannot leave the lambda, so it is wrapped. This stops the
                // remaining items, while earlier updates stay in place because this method has no
                // transaction.
                throw new RuntimeException(e);
            }
        });
        return R.ok();
    }

    /**
     * 修改设备密码
     */
    @SysLog("修改设备密码")
    @ApiOperation(value = "修改设备密码", notes = "修改设备UPD密码")
    @PostMapping("/updateDevicePassword")
    public R updateDevicePassword(@RequestParam Map<String, String> map) {
        // The record is looked up by the newPasswordId parameter before either password is
        // checked.
        QdDeviceAllEntity qdDeviceAll = qdDeviceAllService.selectById(map.get("newPasswordId"));
        String password = map.get("devicePassword");
        if (password == null || password.trim().isEmpty()) {
            return R.error(I18nUtil.getMessage("validate.error.2"));
        }

        String newPassword = map.get("newDevicePassword");
        if (newPassword == null || newPassword.trim().isEmpty()) {
            return R.error(I18nUtil.getMessage("new.pwd.not.blank"));
        }

        // The current password goes first and the new one second. Only on success is getRedisCode
        // called with code "9A", and any exception it throws is not caught here.
        boolean success = qdDeviceAllService.updateDevicePassword(qdDeviceAll.getSerialNumber(), password, newPassword);
        if (success) {
            nettyUtils.getRedisCode(qdDeviceAll.getSerialNumber(), "9A");
            return R.ok();
        }
        return R.error();
    }

    /**
     * 删除
     */
    @SysLog("删除搜索设备信息")
    @ApiOperation(value = "删除搜索设备信息", notes = "根据id批量删除搜索设备信息")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] deviceIds) {
        // Deletes found records by id without checking whether they were saved as devices;
        // registered devices and IP records are not touched.
        qdDeviceAllService.deleteBatchIds(Arrays.asList(deviceIds));

        return R.ok();
    }

    /**
     * 删除全部
     */
    @SysLog("删除搜索设备信息")
    @ApiOperation(value = "删除搜索设备信息", notes = "根据id批量删除搜索设备信息")
    @GetMapping("/delAll")
    public R deleteAll() {
        // With a null wrapper the delete has no condition, so every found record is removed.
        qdDeviceAllService.delete(null);

        return R.ok();
    }
}
