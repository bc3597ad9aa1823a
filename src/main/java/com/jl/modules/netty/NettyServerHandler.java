package com.jl.modules.netty;

import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.service.QdDeviceService;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 设备报文处理：报文转为大写十六进制文本；注册帧（指令码 01，载荷为 ASCII 序列号）登记连接并使设备上线，
 * 其余报文按指令码分发；连接断开（含超时无数据）时设备离线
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

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) {
        String data = ByteBufUtil.hexDump(msg).toUpperCase();
        String code = data.substring(2, 4);
        try {
            if (REGISTER.equals(code)) {
                String sn = new String(ByteBufUtil.decodeHexDump(data.substring(16, data.length() - 4)), StandardCharsets.US_ASCII).trim();
                nettyUtils.register(sn, ctx.channel());
                qdDeviceService.deviceOnline(sn);
                log.info("设备{}已连接：{}", sn, ctx.channel().remoteAddress());
            } else {
                dispatch(ctx, code, Integer.parseInt(data.substring(4, 6), 16), data);
            }
        } catch (RuntimeException e) {
            log.error("报文处理失败：{}，{}", data, e.toString());
        }
    }

    /**
     * 按指令码分发设备报文
     */
    private void dispatch(ChannelHandlerContext ctx, String code, int status, String data) {
        log.info("未处理的报文：{}", data);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            ctx.close();
        } else {
            super.userEventTriggered(ctx, evt);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        String sn = nettyUtils.unregister(ctx.channel());
        if (sn != null) {
            qdDeviceService.deviceOffline(sn);
            log.info("设备{}已断开", sn);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        log.error("设备连接异常：{}", cause.toString());
        ctx.close();
    }
}
