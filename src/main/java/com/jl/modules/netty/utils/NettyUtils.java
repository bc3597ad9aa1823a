/*
 * Keeps this process's live channels in a map by channel id, while Redis holds the
 * serial-to-channel-id and channel-id-to-serial keys and the online serial set. Sending looks up
 * the channel id in Redis, then the channel in the local map, and a channel id with no local entry
 * counts as offline. After writing the hex command, a sender may poll Redis for the reply key
 * serial:code.
 */
package com.jl.modules.netty.utils;

import com.jl.common.exception.RRException;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 设备连接与指令发送：在线设备的连接登记在本机，通道与序列号的对应写入 Redis；
 * 设备对指令的回复由报文解析写入 Redis 键 序列号:指令码（值为回复状态，0=成功）
 */
@Component
public class NettyUtils {
    private static final Logger log = LoggerFactory.getLogger(NettyUtils.class);
    /** 通道id → 通道 */
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();

    @Autowired
    private RedisUtils redisUtils;
    /** 等待设备回复的时间（毫秒） */
    @Value("${jldyx.replyTimeout:5000}")
    private long replyTimeout;

    /**
     * 登记设备连接：通道与序列号双向对应、在线设备集合
     */
    public void register(String sn, Channel channel) {
        String clientId = channel.id().toString();
        String oldId = redisUtils.get(RedisKeys.getClientIdByMacNo(sn));
        // Closing the old channel fires its channelInactive. If the serial number already maps to
        // the new id when its unregister runs, that call returns null and the device is not set
        // offline.
        Channel old = oldId == null ? null : channels.get(oldId);
        // The same channel sending a second register frame is not closed.
        if (old != null && old != channel) {
            old.close();
        }
        channels.put(clientId, channel);
        redisUtils.set(RedisKeys.getDeviceMacNoByClientId(clientId), sn);
        redisUtils.set(RedisKeys.getClientIdByMacNo(sn), clientId);
        redisUtils.addToSet(RedisKeys.getDeviceNoSet(), sn);
    }

    /**
     * 注销连接，返回其序列号（未登记时为 null）；该设备已由新连接登记时只移除本连接的键
     */
    public String unregister(Channel channel) {
        String clientId = channel.id().toString();
        // The local entry and the channel-to-serial key are always removed. The serial's own keys
        // are removed only if they still point at this channel.
        channels.remove(clientId);
        String sn = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(clientId));
        redisUtils.delete(RedisKeys.getDeviceMacNoByClientId(clientId));
        if (sn == null || !clientId.equals(redisUtils.get(RedisKeys.getClientIdByMacNo(sn)))) {
            return null;
        }
        redisUtils.delete(RedisKeys.getClientIdByMacNo(sn));
        redisUtils.removeFromSet(RedisKeys.getDeviceNoSet(), sn);
        return sn;
    }

    private Channel find(String sn) {
        String clientId = redisUtils.get(RedisKeys.getClientIdByMacNo(sn));
        Channel channel = clientId == null ? null : channels.get(clientId);
        // An inactive channel counts as not online, even while it is still in the map.
        return channel != null && channel.isActive() ? channel : null;
    }

    private boolean send(String hex, String sn) {
        Channel channel = find(sn);
        if (channel == null) {
            log.warn("设备{}不在线，指令未发送：{}", sn, hex);
            return false;
        }
        // writeAndFlush is asynchronous, so true means the command was queued, not delivered.
        channel.writeAndFlush(Unpooled.wrappedBuffer(ByteBufUtil.decodeHexDump(hex)));
        return true;
    }

    /**
     * 发送指令并等待设备回复：回复状态为 0 时返回 true；设备不在线或超时返回 false
     */
    public boolean sendCommandAndCheck(String hex, String sn, String code) {
        String key = sn + ":" + code;
        // Clears any earlier reply, so a stale status cannot answer this command.
        redisUtils.delete(key);
        if (!send(hex, sn)) {
            return false;
        }
        String status = waitFor(key);
        // Any status other than "0", or null on timeout, gives false.
        return "0".equals(status);
    }

    /**
     * 发送指令，不等待回复
     */
    public void sendCommandAndIgnore(String hex, String sn) {
        send(hex, sn);
    }

    /**
     * 等待 序列号:指令码 的回复（如设备搜索的 91、9A）；超时或失败时抛出 RRException
     */
    public void getRedisCode(String sn, String code) {
        // Unlike sendCommandAndCheck, this does not clear the key first, so a reply that arrived
        // before the call is still taken.
        String status = waitFor(sn + ":" + code);
        if (!"0".equals(status)) {
            // On a timeout the message ends in "null".
            throw new RRException(sn + ":" + code + " " + status);
        }
    }

    /**
     * Polls every 50 ms, so the default 5000 ms timeout allows about 100 reads. The key is deleted
     * once read, so each reply is consumed once.
     */
    private String waitFor(String key) {
        long deadline = System.currentTimeMillis() + replyTimeout;
        while (System.currentTimeMillis() < deadline) {
            String status = redisUtils.get(key);
            if (status != null) {
                redisUtils.delete(key);
                return status;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns as if the wait timed out.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }
}
