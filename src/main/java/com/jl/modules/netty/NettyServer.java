/*
 * Spring starts the device TCP server after injection. Startup first sets devices left over from
 * the last run offline and clears their Redis connection keys, then binds the port. Each
 * connection's pipeline checks for read idleness, cuts frames, and records command replies on the
 * I/O thread. It then hands frames to the shared handler on a separate executor group of four
 * threads. On shutdown the server channel closes and all three thread groups stop.
 */
package com.jl.modules.netty;

import com.jl.common.utils.RedisKeys;
import com.jl.modules.sys.service.QdDeviceService;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.EventExecutorGroup;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 设备 TCP 服务：随程序启动，监听 jldyx.nettyPort；按报文长度字段切帧（8 字节头 + 载荷 + 2 字节校验），
 * jldyx.deviceOfflineTime 秒无数据即断开；指令应答在连接的 I/O 线程记下，报文处理在执行线程中进行，
 * 报文处理中发出的指令（如告警联动）因此能等到应答
 */
@Component
public class NettyServer {
    private static final Logger log = LoggerFactory.getLogger(NettyServer.class);

    @Value("${jldyx.nettyPort}")
    private int nettyPort;
    @Value("${jldyx.deviceOfflineTime}")
    private int deviceOfflineTime;
    @Autowired
    private NettyServerHandler nettyServerHandler;
    @Autowired
    private StringRedisTemplate stringRedisTemplate;
    @Autowired
    private QdDeviceService qdDeviceService;

    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    private EventExecutorGroup handlerGroup;
    private Channel serverChannel;

    @PostConstruct
    public void start() throws InterruptedException {
        // Runs before binding, so no registration from this run can be cleared by mistake.
        clearStaleLinks();
        // One thread accepts connections, and the worker group, at its default size, serves the
        // sockets.
        bossGroup = new NioEventLoopGroup(1);
        workerGroup = new NioEventLoopGroup();
        // Frame handling runs here, off the I/O threads. A handler blocked waiting for a reply
        // therefore does not stop the I/O thread from reading that reply.
        handlerGroup = new DefaultEventExecutorGroup(4);
        ServerBootstrap bootstrap = new ServerBootstrap()
                .group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .childOption(ChannelOption.SO_KEEPALIVE, true)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // The idle check watches reads only: with no inbound data for
                        // deviceOfflineTime seconds, an IdleStateEvent reaches the handler, which
                        // closes the channel. The decoder reads a 2-byte length at offset 6, and
                        // the adjustment of 2 adds the checksum. A frame is therefore 8 + length +
                        // 2 bytes; for example, a length of 0x0010 gives a 26-byte frame. Frames
                        // longer than 65535 bytes fail decoding.
                        ch.pipeline()
                                .addLast(new IdleStateHandler(deviceOfflineTime, 0, 0, TimeUnit.SECONDS))
                                .addLast(new LengthFieldBasedFrameDecoder(65535, 6, 2, 2, 0))
                                .addLast(new ChannelInboundHandlerAdapter() {
                                    @Override
                                    public void channelRead(ChannelHandlerContext ctx, Object msg) {
                                        // Runs on the I/O thread before the frame is queued to the
                                        // executor, so a reply is recorded even while an earlier
                                        // frame is still being processed.
                                        nettyServerHandler.recordReply(ctx, (ByteBuf) msg);
                                        // Passes the same buffer on without releasing it.
                                        // SimpleChannelInboundHandler releases it after
                                        // channelRead0.
                                        ctx.fireChannelRead(msg);
                                    }
                                })
                                .addLast(handlerGroup, nettyServerHandler);
                    }
                });
        // Blocks until the port is bound. A bind failure throws, which fails the Spring startup.
        serverChannel = bootstrap.bind(nettyPort).sync().channel();
        log.info("设备TCP服务已启动，端口：{}", getPort());
    }

    /**
     * 上次运行留下的连接记录：设备均置为离线，键删除
     */
    private void clearStaleLinks() {
        // Serial numbers still in the online set from a previous run.
        Set<String> sns = stringRedisTemplate.opsForSet().members(RedisKeys.getDeviceNoSet());
        if (sns != null) {
            sns.forEach(qdDeviceService::deviceOffline);
        }
        // The online set goes first, then the keys mapping channel id to serial number and back,
        // which are found with wildcard patterns.
        stringRedisTemplate.delete(RedisKeys.getDeviceNoSet());
        for (String pattern : new String[]{RedisKeys.getDeviceMacNoByClientId("*"), RedisKeys.getClientIdByMacNo("*")}) {
            // KEYS scans the whole Redis keyspace for each pattern. A null or empty result skips
            // the delete.
            Set<String> keys = stringRedisTemplate.keys(pattern);
            if (keys != null && !keys.isEmpty()) {
                stringRedisTemplate.delete(keys);
            }
        }
    }

    public int getPort() {
        // Reads the port actually bound, which differs from the setting when nettyPort is 0 and
        // the system picks one.
        return ((InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    @PreDestroy
    public void stop() {
        // Null if start failed before the bind completed.
        if (serverChannel != null) {
            serverChannel.close();
        }
        bossGroup.shutdownGracefully();
        workerGroup.shutdownGracefully();
        handlerGroup.shutdownGracefully();
    }
}
