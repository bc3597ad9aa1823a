/*
 * One shared Netty handler, a single Spring bean added to every device connection, processes
 * frames from all of them. Each frame becomes an uppercase hex string in which chars 2 to 4 are
 * the command code and chars 4 to 6 a status byte. A register frame binds the channel to a serial
 * number through NettyUtils. Any other frame first brings a known but not-online device online,
 * then goes to a MessageAnalysis method chosen by command code. recordReply runs on the I/O thread
 * before channelRead0 runs on the executor.
 */
package com.jl.modules.netty;

import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.service.QdAlertService;
import com.jl.modules.sys.service.QdDeviceService;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 设备报文处理：报文转为大写十六进制文本；注册帧（指令码 01，载荷为 ASCII 序列号）登记连接并使设备上线（结束其离线告警），
 * 其余报文的指令应答先在 I/O 线程记下（recordReply，MessageAnalysis.addRedisKey），再按指令码交给对应的解析（HANDLERS）；
 * 连接断开（含超时无数据）时先保存水泵运行时间，再使设备离线
 */
@Component
@ChannelHandler.Sharable
public class NettyServerHandler extends SimpleChannelInboundHandler<ByteBuf> {
    private static final Logger log = LoggerFactory.getLogger(NettyServerHandler.class);
    /** 注册帧指令码 */
    public static final String REGISTER = "01";

    @Autowired
    private NettyUtils nettyUtils;
    @Autowired
    private QdDeviceService qdDeviceService;
    @Autowired
    private MessageAnalysis messageAnalysis;
    @Autowired
    private QdAlertService qdAlertService;
    @Autowired
    private RedisUtils redisUtils;

    /**
     * 指令码 → 报文解析。33、37、38、39、61、EB、F2 也是平台下发的同码指令，其应答（带回下发或查询的数据）由同一解析处理；
     * 其余为设备主动上报
     */
    private final Map<String, BiConsumer<ChannelHandlerContext, String>> handlers = new HashMap<>();

    /**
     * Runs once after injection. The map is only read afterwards, from executor threads.
     */
    @PostConstruct
    public void initHandlers() {
        // Keys are uppercase two-character codes, matching the uppercased hex dump.
        MessageAnalysis m = messageAnalysis;
        handlers.put("02", m::deviceInfo);
        handlers.put("03", m::deviceVersions);
        handlers.put("04", m::deviceLATInfo);
        handlers.put("05", m::deviceTemp);
        handlers.put("31", m::deviceLink);
        handlers.put("33", m::deviceMacIp);
        handlers.put("35", m::deviceMac);
        handlers.put("37", m::deviceQuarantine);
        handlers.put("38", m::pbxQuarantine);
        handlers.put("39", m::deviceIPC);
        handlers.put("40", m::deviceWarnIn);
        handlers.put("45", m::deviceWarnOut);
        handlers.put("61", m::deviceSelectRate);
        handlers.put("A1", m::deviceAc);
        handlers.put("A2", m::deviceAir);
        handlers.put("A3", m::deviceWaterPump);
        handlers.put("A4", m::deviceDoor);
        handlers.put("A5", m::deviceElectric);
        handlers.put("A6", m::deviceLeakage);
        handlers.put("A7", m::deviceFire);
        handlers.put("A8", m::deviceRain);
        handlers.put("A9", m::deviceHjjc);
        handlers.put("B1", m::deviceKwh);
        handlers.put("B2", m::deviceCircuitBreaker);
        handlers.put("B3", m::deviceCircuitBreakerConfig);
        handlers.put("B4", m::deviceMeter);
        handlers.put("B5", m::deviceSolar);
        handlers.put("B6", m::deviceUps);
        handlers.put("B7", m::deviceZch);
        handlers.put("B8", m::deviceSensorVol);
        handlers.put("B9", m::deviceSensorCurrent);
        handlers.put("BA", m::deviceLiangQing);
        handlers.put("E1", m::devicePower);
        handlers.put("E3", m::deviceCurrent);
        handlers.put("EB", m::deviceOutSet);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) {
        // The whole frame is dumped at two characters per byte, so byte n sits at chars 2n to
        // 2n+2.
        String data = ByteBufUtil.hexDump(msg).toUpperCase();
        // Frame byte 1 is the command code.
        String code = data.substring(2, 4);
        try {
            if (REGISTER.equals(code)) {
                // The serial number is the payload. It skips the 8-byte header (16 chars) and
                // drops the 2-byte checksum (4 chars), then decodes as ASCII. For example, a
                // 20-byte frame leaves 10 payload bytes. trim removes surrounding spaces and bytes
                // below 0x20.
                String sn = new String(ByteBufUtil.decodeHexDump(data.substring(16, data.length() - 4)), StandardCharsets.US_ASCII).trim();
                nettyUtils.register(sn, ctx.channel());
                QdDeviceEntity device = qdDeviceService.getDeviceBySN(sn);
                if (device != null) {
                    // Only serial numbers that already have a device record get reconnection
                    // handling. Unknown ones are still registered.
                    qdAlertService.deviceReconnection(device);
                }
                log.info("设备{}已连接：{}", sn, ctx.channel().remoteAddress());
            } else {
                // 登记时尚无记录的设备（如之后由设备搜索添加），在其后的报文上线
                String sn = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.channel().id().toString()));
                // The serial number comes from the channel-id key written at registration. A
                // device whose status is anything but 1, including null, is set online on this
                // frame.
                QdDeviceEntity device = qdDeviceService.getDeviceBySN(sn);
                if (device != null && !Integer.valueOf(1).equals(device.getStatus())) {
                    qdDeviceService.deviceOnline(sn);
                }
                // Frame byte 2 is parsed as the status, so "00" gives 0 and "FF" gives 255.
                dispatch(ctx, code, Integer.parseInt(data.substring(4, 6), 16), data);
            }
        } catch (RuntimeException e) {
            // Catching here, for example when a frame is too short for the substrings, keeps
            // exceptionCaught from closing the connection over one bad frame.
            log.error("报文处理失败：{}，{}", data, e.toString());
        }
    }

    /**
     * 记下指令应答：由 NettyServer 在连接的 I/O 线程调用，不被执行线程中正在处理的报文阻塞
     */
    public void recordReply(ChannelHandlerContext ctx, ByteBuf msg) {
        // The same frame is parsed again in channelRead0, on the executor.
        String data = ByteBufUtil.hexDump(msg).toUpperCase();
        String code = data.substring(2, 4);
        try {
            // Register frames are skipped here and handled only in channelRead0.
            if (!REGISTER.equals(code)) {
                // Recorded on the I/O thread, so a sender polling in NettyUtils for serial:code
                // can see it while the executor is still blocked on an earlier frame.
                messageAnalysis.addRedisKey(ctx, data, Integer.parseInt(data.substring(4, 6), 16), code);
            }
        } catch (RuntimeException e) {
            log.error("报文处理失败：{}，{}", data, e.toString());
        }
    }

    /**
     * 按指令码分发设备报文
     */
    private void dispatch(ChannelHandlerContext ctx, String code, int status, String data) {
        // F2 is kept out of the map because its parser also takes the status and the code.
        if ("F2".equals(code)) {
            messageAnalysis.upgrade(ctx, data, status, code);
        } else if (handlers.containsKey(code)) {
            handlers.get(code).accept(ctx, data);
        } else {
            // Unknown codes are logged and dropped, and the connection stays open.
            log.info("未处理的报文：{}", data);
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // This idle event comes from the read-idle check set up in NettyServer. Closing the
        // channel leads to channelInactive.
        if (evt instanceof IdleStateEvent) {
            ctx.close();
        } else {
            super.userEventTriggered(ctx, evt);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        // Runs before unregister deletes this channel's Redis key.
        messageAnalysis.saveWaterPumpRunTime(ctx);
        String sn = nettyUtils.unregister(ctx.channel());
        // Null when the channel never registered, or when the device has since registered on
        // another channel. A replaced connection therefore does not take the device offline.
        if (sn != null) {
            qdDeviceService.deviceOffline(sn);
            log.info("设备{}已断开", sn);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        log.error("设备连接异常：{}", cause.toString());
        // Closing triggers channelInactive, which does the usual offline handling.
        ctx.close();
    }
}
