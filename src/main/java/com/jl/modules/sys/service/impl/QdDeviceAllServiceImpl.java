/*
 * Discovers devices and changes their network settings over UDP on the configured search port. A
 * daemon listener, started after construction and stopped by closing the socket, hex-dumps each
 * datagram in upper case and passes it to receive. Search replies (90) upsert one row per serial
 * number, while replies to 91 and 9A store their result code in Redis under serial:code.
 * searchDevice, updateDevice and updateDevicePassword build frames through send on the same
 * socket. queryPage flags which of the devices found are already registered.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.sys.dao.QdDeviceAllDao;
import com.jl.modules.sys.dao.QdDeviceDao;
import com.jl.modules.sys.entity.QdDeviceAllEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.service.QdDeviceAllService;

import io.netty.buffer.ByteBufUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 设备搜索与 UDP 修改：报文格式同设备 TCP 报文（FE 指令码 4 字节 长度(2) 载荷），在 jldyx.selectDevPort 收发。
 * 90 搜索：无载荷；设备回复载荷 序列号长度(1) 序列号 交流输入…网口 12 个数量(各 1) GPRS GPRS开关 GPS GPS开关(各 1)
 * IP(4) 子网掩码(4) 网关(4) 端口(2) 服务器IP(4) 服务器端口(2)。
 * 91 修改网络参数：载荷 序列号长度(1) 序列号 IP(4) 子网掩码(4) 网关(4) 端口(2) 服务器IP(4) 服务器端口(2) [密码长度(1) 密码]；
 * 9A 修改密码：载荷 序列号长度(1) 序列号 旧密码长度(1) 旧密码 新密码长度(1) 新密码。
 * 91、9A 的回复：第 3 字节为结果（0=成功），载荷为序列号，记入 Redis 键 序列号:指令码
 */
@Service("qdDeviceAllService")
public class QdDeviceAllServiceImpl extends ServiceImpl<QdDeviceAllDao, QdDeviceAllEntity> implements QdDeviceAllService {
    private static final Logger log = LoggerFactory.getLogger(QdDeviceAllServiceImpl.class);

    @Value("${jldyx.selectDevPort}")
    private int selectDevPort;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private QdDeviceDao qdDeviceDao;
    /**
     * A single socket both receives on the search port and sends requests from it.
     */
    private DatagramSocket socket;

    @PostConstruct
    public void start() throws IOException {
        // The socket is created unbound so that SO_REUSEADDR can be set before bind; it must
        // precede binding to take effect.
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(selectDevPort));
        Thread listener = new Thread(() -> {
            // The buffer is reused for every packet, and only the received length is copied before
            // the hex dump, so bytes from a longer earlier packet never leak in; datagrams over
            // 2048 bytes are truncated.
            byte[] buf = new byte[2048];
            // Closing the socket in stop makes receive throw; the isClosed checks end the loop and
            // keep that shutdown exception out of the log.
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    receive(ByteBufUtil.hexDump(Arrays.copyOf(packet.getData(), packet.getLength())).toUpperCase());
                } catch (IOException | RuntimeException e) {
                    if (!socket.isClosed()) {
                        log.error("设备搜索报文处理失败：" + e);
                    }
                }
            }
        }, "device-search");
        // As a daemon, the thread does not keep the JVM alive at shutdown.
        listener.setDaemon(true);
        listener.start();
    }

    @PreDestroy
    public void stop() {
        socket.close();
    }

    private static String ascii(String hex) {
        // Decodes hex text to an ASCII string: 4142 gives AB.
        return new String(ByteBufUtil.decodeHexDump(hex), StandardCharsets.US_ASCII);
    }

    private void receive(String data) {
        // Characters 2–3 are the command code after the FE start byte.
        String code = data.substring(2, 4);
        if ("90".equals(code)) {
            // The serial length byte is at characters 16–17; an 8-character serial takes 16 hex
            // characters, so the counts start at character 34.
            int snLen = Integer.parseInt(data.substring(16, 18), 16) * 2;
            String sn = ascii(data.substring(18, 18 + snLen));
            int i = 18 + snLen;
            // Sixteen one-byte fields follow in fixed order (twelve port counts, then GPRS, GPRS
            // switch, GPS, GPS switch), and i moves two characters per field so it ends on the
            // network block.
            int[] v = new int[16];
            for (int k = 0; k < v.length; k++, i += 2) {
                v[k] = Integer.parseInt(data.substring(i, i + 2), 16);
            }
            // Rows are keyed by serial number; a new row is flagged isSave 1 and gets its creation
            // time.
            QdDeviceAllEntity device = this.selectOne(new EntityWrapper<QdDeviceAllEntity>().eq("serial_number", sn));
            if (device == null) {
                device = new QdDeviceAllEntity();
                device.setSerialNumber(sn);
                device.setIsSave(1);
                device.setCreateTime(new Date());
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
            // Network block from i: IP, netmask and gateway at 8 hex characters each, a 2-byte
            // port, server IP and server port, 40 characters in all; the gateway is stored in the
            // broadcast field.
            device.setClientIp(ConvertCode.hexToIp(data.substring(i, i + 8)));
            device.setNetmask(ConvertCode.hexToIp(data.substring(i + 8, i + 16)));
            device.setBroadcast(ConvertCode.hexToIp(data.substring(i + 16, i + 24)));
            device.setClientPort(String.valueOf(Integer.parseInt(data.substring(i + 24, i + 28), 16)));
            device.setServerIp(ConvertCode.hexToIp(data.substring(i + 28, i + 36)));
            device.setServerPort(String.valueOf(Integer.parseInt(data.substring(i + 36, i + 40), 16)));
            device.setUpdateTime(new Date());
            this.insertOrUpdate(device);
        } else if ("91".equals(code) || "9A".equals(code)) {
            // The reply payload is the serial number, decoded from character 16, and the result
            // byte at characters 4–5 (0 = success) is stored under serial:code.
            redisUtils.set(ascii(data.substring(16)) + ":" + code, Integer.parseInt(data.substring(4, 6), 16));
        }
    }

    private void send(String code, String payload, String ip) throws IOException {
        // The frame is FE, the code, the constant 00070000, then a two-byte payload length in
        // bytes and the payload; a search has length 0.
        byte[] frame = ByteBufUtil.decodeHexDump("FE" + code + "00070000" + ConvertCode.intToHexString(payload.length() / 2, 2) + payload);
        // Requests go to the given IP on the same configured port.
        socket.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(ip), selectDevPort));
    }

    private static String text(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        // Length-prefixed ASCII, with one length byte followed by the bytes as uppercase hex; "AB"
        // gives 02 then 4142.
        return ConvertCode.intToHexString(bytes.length, 1) + ByteBufUtil.hexDump(bytes).toUpperCase();
    }

    /**
     * 向 ip（可为广播地址）发送搜索，稍候回复即记入搜索到的设备
     */
    @Override
    public void searchDevice(String ip) {
        try {
            send("90", "", ip);
            // The pause gives replies time to arrive before the caller reads results; the listener
            // thread stores them, not this method.
            Thread.sleep(500);
        } catch (IOException e) {
            log.error("设备搜索失败：" + e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 搜索到的设备，isExist：2=已在设备中 1=未添加
     */
    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        Page<QdDeviceAllEntity> page = this.selectPage(new Query<QdDeviceAllEntity>(params).getPage(),
                new EntityWrapper<QdDeviceAllEntity>().orderBy("serial_number"));
        for (QdDeviceAllEntity device : page.getRecords()) {
            // isExist is 2 when a registered device has the same serial number and 1 otherwise,
            // using one count query per row on the page.
            device.setIsExist(qdDeviceDao.selectCount(new EntityWrapper<QdDeviceEntity>().eq("serial_number", device.getSerialNumber())) > 0 ? 2 : 1);
        }
        return new PageUtils(page);
    }

    /**
     * 把网络参数发给设备（发往其当前 IP）并保存；udpUpdateType 为 "1" 时带上设备密码
     */
    @Override
    public boolean updateDevice(QdDeviceAllEntity device, String udpUpdateType) throws IOException {
        // Serial number and target IP come from the stored row; the request supplies only the new
        // settings.
        QdDeviceAllEntity stored = this.selectById(device.getDeviceId());
        if (stored == null) {
            return false;
        }
        // Ports are parsed from text into two bytes, and the password is appended only when
        // udpUpdateType is "1".
        String payload = text(stored.getSerialNumber()) + ConvertCode.ipToHex(device.getClientIp()) + ConvertCode.ipToHex(device.getNetmask()) + ConvertCode.ipToHex(device.getBroadcast())
                + ConvertCode.intToHexString(Integer.parseInt(device.getClientPort()), 2)
                + ConvertCode.ipToHex(device.getServerIp()) + ConvertCode.intToHexString(Integer.parseInt(device.getServerPort()), 2)
                + ("1".equals(udpUpdateType) ? text(device.getPassWord()) : "");
        // 先清除此前的回复，等待时只取本次修改的回复
        redisUtils.delete(stored.getSerialNumber() + ":91");
        // Sent to the stored current IP, not the new one in the request.
        send("91", payload, stored.getClientIp());
        // Copying the stored serial number stops the request from changing it; the new settings
        // are saved straight after sending, without waiting for the 91 reply.
        device.setSerialNumber(stored.getSerialNumber());
        device.setUpdateTime(new Date());
        return this.updateById(device);
    }

    @Override
    public boolean updateDevicePassword(String sn, String password, String newPassword) {
        // Finds the device's last known IP by serial number.
        QdDeviceAllEntity device = this.selectOne(new EntityWrapper<QdDeviceAllEntity>().eq("serial_number", sn));
        try {
            // The payload is the serial number, the old password and the new password, each
            // length-prefixed; true means only that the frame was sent, and the device's result
            // arrives later under serial:9A.
            send("9A", text(sn) + text(password) + text(newPassword), device.getClientIp());
            return true;
        } catch (IOException e) {
            log.error("修改设备密码失败：" + e.getMessage());
            return false;
        }
    }
}
