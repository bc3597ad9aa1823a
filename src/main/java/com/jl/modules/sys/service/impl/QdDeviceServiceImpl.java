/*
 * Serves device records and the device side of the hex protocol. Lookups by serial number try the
 * Redis device key first and fall back to the database. Each write path (setStatus, save) updates
 * the database and then rewrites the Redis copy, so the cache follows every stored change.
 * Commands are built by frame and sent through NettyUtils, which reports whether the matching
 * reply arrived. Report handlers parse fixed offsets from the payload at character 16 into the
 * entity. Going offline may first open fiber-link alerts with a popup and a work order.
 */
package com.jl.modules.sys.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.R;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.controller.QdAlertController;
import com.jl.modules.sys.dao.QdAlertDao;
import com.jl.modules.sys.dao.QdDeviceAlertInDao;
import com.jl.modules.sys.dao.QdDeviceDao;
import com.jl.modules.sys.dao.QdDeviceIpDao;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.entity.QdDeviceAlertInEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceIpEntity;
import com.jl.modules.sys.entity.SysOperationLog;
import com.jl.modules.sys.service.QdAlertService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.QdWorkOrderService;
import com.jl.modules.sys.service.SysOperationLogService;
import com.jl.modules.utils.AlarmType;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 设备信息；设备报文均为十六进制文本：FE | 指令码(1) | 4 字节 | 载荷长度(2) | 载荷，载荷从第 16 个字符开始
 */
@Service("qdDeviceService")
public class QdDeviceServiceImpl extends ServiceImpl<QdDeviceDao, QdDeviceEntity> implements QdDeviceService {
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private NettyUtils nettyUtils;
    @Autowired
    private QdDeviceIpDao qdDeviceIpDao;
    @Autowired
    private SysOperationLogService sysOperationLogService;
    @Autowired
    private QdDeviceAlertInDao qdDeviceAlertInDao;
    @Autowired
    private QdAlertDao qdAlertDao;
    @Autowired
    private QdWorkOrderService qdWorkOrderService;
    /**
     * Injected lazily, so the alert service is resolved on first use rather than when this bean is
     * created.
     */
    @Lazy
    @Autowired
    private QdAlertService qdAlertService;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        Query<QdDeviceEntity> query = new Query<>(params);
        // Rows and total count both come from custom mapper queries driven by the same Query, not
        // from MyBatis-Plus paging.
        List<QdDeviceEntity> list = baseMapper.queryPageAllDevice(query);
        return new PageUtils(list, baseMapper.allDeviceCount(query), query.getLimit(), query.getCurrPage());
    }

    @Override
    public QdDeviceEntity getDeviceBySN(String sn) {
        // A blank serial number returns null without touching Redis or the database.
        if (StringUtils.isBlank(sn)) {
            return null;
        }
        QdDeviceEntity device = redisUtils.get(RedisKeys.getDeviceKey(sn), QdDeviceEntity.class);
        // A database hit is returned but not written back to Redis here.
        return device != null ? device : baseMapper.selectByMacNo(sn);
    }

    @Override
    public JSONObject getOpenConfigBySN(String sn) {
        // Redis wins when it holds a non-blank config; otherwise the device's openConfig column is
        // used, and blank or missing config yields null instead of a parse attempt.
        String config = redisUtils.get(RedisKeys.getDeviceOpenConfigKey(sn));
        if (StringUtils.isBlank(config)) {
            QdDeviceEntity device = baseMapper.selectByMacNo(sn);
            config = device == null ? null : device.getOpenConfig();
        }
        return StringUtils.isBlank(config) ? null : JSON.parseObject(config);
    }

    @Override
    public JSONObject getOpenConfigByID(Long deviceId) {
        QdDeviceEntity device = this.selectById(deviceId);
        // Returns null for an unknown id; otherwise the lookup goes through the serial number, so
        // Redis is checked first.
        return device == null ? null : getOpenConfigBySN(device.getSerialNumber());
    }

    @Override
    public List<Map<String, Object>> deviceStatistics(Map<String, Object> params) {
        return baseMapper.deviceStatistics(params);
    }

    @Override
    public Map<String, Object> selectOnlineRate() {
        return baseMapper.selectOnlineRate();
    }

    @Override
    public List<Map<String, Object>> selectListMap() {
        return baseMapper.selectListMap();
    }

    @Override
    public void deviceOnline(String sn) {
        // Status 1 means online; deviceOffline writes 2, which restartDevice treats as not online.
        setStatus(sn, 1);
    }

    @Override
    public void deviceOffline(String sn) {
        // 光缆连接行开关为 1 且没有未处理的告警时开一条（设备重连时结束），弹窗、生成工单并通知；之后设备显示离线
        for (QdDeviceAlertInEntity link : qdDeviceAlertInDao.selectList(new EntityWrapper<QdDeviceAlertInEntity>().eq("serial_number", sn).eq("warnno", AlarmType.FIBER_LINK.getWarnno()))) {
            // The count check stops a second open alert (status 1) for the same link while one is
            // still open.
            if ("1".equals(link.getSwitchs()) && qdAlertDao.selectCount(new EntityWrapper<QdAlertEntity>().eq("alert_type", 1).eq("alert_id", link.getId()).eq("status", 1)) == 0) {
                QdAlertEntity alert = new QdAlertEntity();
                alert.setDeviceId(link.getDeviceId());
                alert.setDeviceSn(sn);
                alert.setAlertType(1);
                alert.setAlertId(link.getId());
                alert.setStatus(1);
                alert.setCreateTime(new Date());
                qdAlertDao.insert(alert);
                qdAlertService.deleteAlert();
                QdAlertController.setPopupList(alert);
                // The work order receives the device as resolved through the cache-first lookup.
                qdWorkOrderService.insertOfflineOrder(alert, getDeviceBySN(sn));
            }
        }
        setStatus(sn, 2);
    }

    /**
     * An unknown serial number is a no-op; otherwise the full entity is stored and then cached
     * under the device key.
     */
    private void setStatus(String sn, int status) {
        QdDeviceEntity device = baseMapper.selectByMacNo(sn);
        if (device != null) {
            device.setStatus(status);
            this.updateById(device);
            redisUtils.set(RedisKeys.getDeviceKey(sn), device);
        }
    }

    /**
     * 组帧：FE + 指令码 + 0007 + 0000 + 载荷字节数(2) + 载荷
     */
    private static String frame(String code, String payload) {
        // The payload must be an even-length hex string, since its byte count is taken as half its
        // length, e.g. "01" counts as 1 byte.
        return "FE" + code + "00070000" + ConvertCode.intToHexString(payload.length() / 2, 2) + payload;
    }

    /**
     * 布防撤防：指令 14，载荷 type(1)：1=布防 2=撤防
     */
    @Override
    public boolean updateShield(QdDeviceEntity device, Integer type) {
        return nettyUtils.sendCommandAndCheck(frame("14", ConvertCode.intToHexString(type, 1)), device.getSerialNumber(), "14");
    }

    /**
     * GPRS上报服务器：指令 10，载荷为 IP 各字节与端口
     */
    @Override
    public boolean nettySetGprsAddress(String sn, String address) {
        // The address is framed as given, so it must already be hex-encoded.
        return nettyUtils.sendCommandAndCheck(frame("10", address), sn, "10");
    }

    /**
     * GPRS开关：指令 11，载荷 type(1)：1=开 2=关
     */
    @Override
    public boolean nettySetGprs(String sn, Integer type) {
        return nettyUtils.sendCommandAndCheck(frame("11", ConvertCode.intToHexString(type, 1)), sn, "11");
    }

    /**
     * GPS开关：指令 12，载荷 type(1)：1=开 2=关
     */
    @Override
    public boolean nettySetGps(String sn, Integer type) {
        return nettyUtils.sendCommandAndCheck(frame("12", ConvertCode.intToHexString(type, 1)), sn, "12");
    }

    /**
     * 警灯开关：指令 13，载荷 type(1)：1=开 2=关
     */
    @Override
    public boolean nettySetAlarmLamp(String sn, Integer type) {
        return nettyUtils.sendCommandAndCheck(frame("13", ConvertCode.intToHexString(type, 1)), sn, "13");
    }

    /**
     * 重启（3）或恢复出厂（0），设备须在线，成功后记录操作日志
     */
    @Override
    public R restartDevice(Long deviceId, Integer type) {
        QdDeviceEntity device = this.selectById(deviceId);
        // A null status counts as offline too, and no command is sent.
        if (device.getStatus() == null || device.getStatus() == 2) {
            return R.error(I18nUtil.getMessage("device.not.online"));
        }
        // The log entry is written only after the device confirms the command.
        if (!restartDeviceApp(device.getSerialNumber(), type)) {
            return R.error(I18nUtil.getMessage("all.error"));
        }
        SysOperationLog sysOperationLog = new SysOperationLog();
        sysOperationLog.setDeviceId(device.getDeviceId());
        sysOperationLog.setSerialNumber(device.getSerialNumber());
        sysOperationLog.setOperationModule("设备操作");
        sysOperationLog.setModuleNo("1");
        // Any type other than 3 is logged as a factory reset.
        sysOperationLog.setOperationMode(type == 3 ? "重启" : "恢复出厂");
        sysOperationLogService.insertLog(sysOperationLog);
        return R.ok();
    }

    /**
     * 重启或恢复出厂：指令 15，载荷 type(1)：3=重启 0=恢复出厂
     */
    @Override
    public boolean restartDeviceApp(String sn, Integer type) {
        return nettyUtils.sendCommandAndCheck(frame("15", ConvertCode.intToHexString(type, 1)), sn, "15");
    }

    /**
     * 导出配置文件：指令 F1，无载荷；设备以 F1 回复配置内容
     */
    @Override
    public boolean nettyExportFile(String sn) {
        return nettyUtils.sendCommandAndCheck(frame("F1", ""), sn, "F1");
    }

    /**
     * 导入配置文件：指令 17，载荷为文件地址（ASCII）
     */
    @Override
    public boolean nettyLeadFile(String sn, String url) {
        return nettyUtils.sendCommandAndCheck(frame("17", ByteBufUtil.hexDump(url.getBytes(StandardCharsets.US_ASCII)).toUpperCase()), sn, "17");
    }

    /**
     * 阈值：指令 42（与太阳能、三相电表的设置同属一类），载荷 type(1) no(1) 下限(2) 上限(2)，值乘 10 取整（有符号）；
     * type 2=电压（空调输入、重合闸） 3=温度 4=光照 5=风扇 6=湿度，no 为序号
     */
    @Override
    public boolean nettySendDeviceTemp(String sn, Double min, Double max, Integer type, Integer no) {
        // Scaling by 10 truncates toward zero, so 25.67 becomes 256 and -5.55 becomes -55.
        String payload = ConvertCode.intToHexString(type, 1) + ConvertCode.intToHexString(no, 1)
                + ConvertCode.intToHexString((int) (min * 10), 2) + ConvertCode.intToHexString((int) (max * 10), 2);
        return nettyUtils.sendCommandAndCheck(frame("42", payload), sn, "42");
    }

    /**
     * 设备信息（除版本）：载荷 18 字节，依次为交流输入、交流备用输入、交流输出、直流输出、告警输入、告警输出、告警外接、
     * 门、485、232、风扇、网口的数量，GPRS、GPRS开关、GPS、GPS开关、布防、警灯，各 1 字节；ip 记入设备的 IP 信息
     */
    @Override
    public void deviceInfo(String data, String sn, String ip) {
        QdDeviceEntity device = baseMapper.selectByMacNo(sn);
        // Reports from serial numbers not in the database are dropped.
        if (device == null) {
            return;
        }
        int[] v = new int[18];
        for (int i = 0; i < v.length; i++) {
            // Byte i of the payload is read from characters 16+2i to 17+2i, filling all 18
            // counters in order.
            v[i] = Integer.parseInt(data.substring(16 + i * 2, 18 + i * 2), 16);
        }
        device.setAcInCount(v[0]);
        device.setAcBackInCount(v[1]);
        device.setAcOutCount(v[2]);
        device.setDcOutCount(v[3]);
        device.setWarnInCount(v[4]);
        device.setWarnOutCount(v[5]);
        device.setWarnPutCount(v[6]);
        device.setDoorNumsCount(v[7]);
        device.setRs485Count(v[8]);
        device.setRs232Count(v[9]);
        device.setFanCount(v[10]);
        device.setLinkCount(v[11]);
        device.setGprs(v[12]);
        device.setGprsType(v[13]);
        device.setGps(v[14]);
        device.setGpsType(v[15]);
        device.setIsShield(v[16]);
        device.setAlarmLamp(v[17]);
        save(device);
        QdDeviceIpEntity deviceIp = new QdDeviceIpEntity();
        deviceIp.setIp(ip);
        // The change entity carries only the IP, and it applies to every IP row with this serial
        // number.
        qdDeviceIpDao.update(deviceIp, new EntityWrapper<QdDeviceIpEntity>().eq("serial_number", sn));
    }

    /**
     * 版本信息：载荷为版本文本（ASCII）；设备由连接查出
     */
    @Override
    public void deviceVersions(ChannelHandlerContext ctx, String data) {
        // The serial number comes from the channel-id mapping in Redis; if it is missing,
        // getDeviceBySN gets a blank value and returns null, so nothing is saved.
        String sn = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.channel().id().toString()));
        QdDeviceEntity device = getDeviceBySN(sn);
        if (device != null) {
            // The last four hex characters are left out before decoding, and trim drops
            // surrounding spaces and control padding.
            device.setVersions(new String(ByteBufUtil.decodeHexDump(data.substring(16, data.length() - 4)), StandardCharsets.US_ASCII).trim());
            save(device);
        }
    }

    /**
     * 经纬度：载荷 经度(4) 纬度(4)，有符号，单位百万分之一度；仅 GPS 定位（positionMode）的设备更新位置
     */
    @Override
    public void deviceLATInfo(String data, QdDeviceEntity device) {
        if (device.isPositionMode()) {
            // The 8 hex characters are parsed as a long and cast to int to restore the sign, e.g.
            // 0x07270E00 gives 120000000 and so 120.0, and 0xFFFFFFFF gives -0.000001.
            device.setLon(String.valueOf((int) Long.parseLong(data.substring(16, 24), 16) / 1e6));
            device.setLat(String.valueOf((int) Long.parseLong(data.substring(24, 32), 16) / 1e6));
            save(device);
        }
    }

    /**
     * 温湿度：载荷 温度(2，有符号，0.1℃) 湿度(2，0.1%)
     */
    @Override
    public void deviceTemp(String data, QdDeviceEntity device) {
        // The short cast restores the sign, e.g. 0xFF9C becomes -100 and so -10.0°C; humidity
        // stays unsigned, e.g. 0x0258 becomes 60.0.
        device.setTemp((short) Integer.parseInt(data.substring(16, 20), 16) / 10.0);
        device.setHumidity(String.valueOf(Integer.parseInt(data.substring(20, 24), 16) / 10.0));
        save(device);
    }

    /**
     * 升级：设备以 F2 上报，载荷第 1 字节 00=请求升级文件（回复 F3，载荷为升级文件地址 ASCII，状态 I），
     * 01=升级完成（T），其他=升级失败（F）
     */
    @Override
    public void upgrade(ChannelHandlerContext ctx, String data, QdDeviceEntity device) {
        String sn = device.getSerialNumber();
        // Without a stored URL, a 00 request falls to the else branch and is recorded as F.
        String url = redisUtils.get("upgrade_url" + sn);
        String state = data.substring(16, 18);
        if ("00".equals(state) && url != null) {
            // The reply is written straight to the reporting channel instead of through
            // NettyUtils, so no answer is awaited.
            ctx.writeAndFlush(Unpooled.wrappedBuffer(ByteBufUtil.decodeHexDump(
                    frame("F3", ByteBufUtil.hexDump(url.getBytes(StandardCharsets.US_ASCII)).toUpperCase()))));
            redisUtils.set("upgrade_code" + sn, "I");
        } else {
            redisUtils.set("upgrade_code" + sn, "01".equals(state) ? "T" : "F");
        }
    }

    /**
     * 保存上报的设备数据，并刷新设备缓存
     */
    private void save(QdDeviceEntity device) {
        // The Redis copy is replaced with the entity as held in memory after the database update.
        this.updateById(device);
        redisUtils.set(RedisKeys.getDeviceKey(device.getSerialNumber()), device);
    }
}
