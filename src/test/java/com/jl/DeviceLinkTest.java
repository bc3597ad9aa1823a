package com.jl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.RedisKeys;
import com.jl.modules.netty.NettyServer;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.service.QdDeviceService;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import device.StandInDevice;

/**
 * 设备连接、指令下发、设备网络设置与设备上报解析（JOBS §4）
 */
class DeviceLinkTest extends ApiTest {
    @Autowired
    private NettyServer nettyServer;
    @Autowired
    private NettyUtils nettyUtils;
    @Autowired
    private QdDeviceService qdDeviceService;

    @BeforeEach
    void oneDevice() throws Exception {
        jdbc.update("delete from qd_device");
        jdbc.update("delete from qd_device_ip");
        jdbc.update("insert into qd_device (device_id, serial_number, status, position_mode) values (1, 'JL0001', 2, 1)");
        jdbc.update("insert into qd_device_ip (id, device_id, serial_number, ip, netmask, broadcast, port, server_ip, server_port)"
                + " values (1, 1, 'JL0001', '192.168.1.10', '255.255.255.0', '192.168.1.1', '8080', '10.0.0.1', '8001')");
        loginAdmin();
    }

    private void await(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.get(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.get());
    }

    private int status() {
        return jdbc.queryForObject("select status from qd_device where device_id = 1", Integer.class);
    }

    private StandInDevice connect() throws Exception {
        device = new StandInDevice("127.0.0.1", nettyServer.getPort(), "JL0001");
        await(() -> status() == 1);
        return device;
    }

    @Test
    void deviceRegistersGoesOnlineAndOfflineWhenItStops() throws Exception {
        connect();
        String clientId = redis.opsForValue().get(RedisKeys.getClientIdByMacNo("JL0001"));
        assertEquals("JL0001", redis.opsForValue().get(RedisKeys.getDeviceMacNoByClientId(clientId)));
        assertTrue(redis.opsForSet().isMember(RedisKeys.getDeviceNoSet(), "JL0001"));
        assertEquals(1, JSONObject.parseObject(redis.opsForValue().get(RedisKeys.getDeviceKey("JL0001"))).getIntValue("status"));

        device.close();
        await(() -> status() == 2);
        assertNull(redis.opsForValue().get(RedisKeys.getClientIdByMacNo("JL0001")));
        assertNull(redis.opsForValue().get(RedisKeys.getDeviceMacNoByClientId(clientId)));
        assertEquals(2, JSONObject.parseObject(redis.opsForValue().get(RedisKeys.getDeviceKey("JL0001"))).getIntValue("status"));
    }

    @Test
    void silentDeviceGoesOffline() throws Exception {
        connect();
        Thread.sleep(3500);
        await(() -> status() == 2);
    }

    @Test
    void deviceAdoptedWhileConnectedComesOnline() throws Exception {
        device = new StandInDevice("127.0.0.1", nettyServer.getPort(), "JL0002");
        await(() -> redis.opsForSet().isMember(RedisKeys.getDeviceNoSet(), "JL0002"));
        jdbc.update("delete from qd_device_all");
        postJson("/sys/qddeviceall/save", Map.of("serialNumber", "JL0002"));
        get("/sys/qddeviceall/addDeviceAll/" + jdbc.queryForObject("select device_id from qd_device_all", Long.class));
        device.send(StandInDevice.frame("05", "00000000", "FF9C0258"));
        await(() -> jdbc.queryForObject("select status from qd_device where serial_number = 'JL0002'", Integer.class) == 1);
    }

    @Test
    void commandsReachTheDeviceAsBuilt() throws Exception {
        connect();
        qdDeviceService.nettySendDeviceTemp("JL0001", -5.0, 40.0, 3, 1);
        assertEquals("FE420007000000060301FFCE0190", device.received.get(0));

        long start = System.currentTimeMillis();
        nettyUtils.sendCommandAndIgnore("FE37000700000000", "JL0001");
        assertTrue(System.currentTimeMillis() - start < 500);
        await(() -> device.received.size() == 2);
        assertEquals("FE37000700000000", device.received.get(1));

        start = System.currentTimeMillis();
        assertFalse(nettyUtils.sendCommandAndCheck("FE1100070000000101", "JL9999", "11"));
        assertTrue(System.currentTimeMillis() - start < 500);
    }

    @Test
    void networkSettingsListedSavedAndSentToTheDevice() throws Exception {
        assertEquals(1, get("/sys/qddeviceip/list").getJSONObject("page").getIntValue("totalCount"));
        assertEquals("192.168.1.10", get("/sys/qddeviceip/getIpInfo/1").getJSONObject("qdDeviceIp").getString("ip"));
        JSONObject ip = get("/sys/qddeviceip/info/1").getJSONObject("qdDeviceIp");
        String offline = I18nUtil.getMessage("device.not.online", Locale.SIMPLIFIED_CHINESE);
        assertEquals(offline, postJson("/sys/qddeviceip/update", ip).getString("msg"));
        assertEquals(offline, postJson("/sys/qddeviceip/updateTcpInfo", ip).getString("msg"));

        connect();
        ip.put("ip", "192.168.1.20");
        postJson("/sys/qddeviceip/update", ip);
        assertEquals("FE18000700000" + "00E" + "C0A80114" + "FFFFFF00" + "C0A80101" + "1F90", device.received.get(0));
        postJson("/sys/qddeviceip/updateTcpInfo", Map.of("id", 1, "serverIp", "127.0.0.1", "serverPort", "9000"));
        assertEquals("FE19000700000006" + "7F000001" + "2328", device.received.get(1));
        JSONObject saved = get("/sys/qddeviceip/getIpInfo/1").getJSONObject("qdDeviceIp");
        assertEquals(List.of("192.168.1.20", "127.0.0.1", "9000"), List.of(saved.getString("ip"), saved.getString("serverIp"), saved.getString("serverPort")));

        postJson("/sys/qddeviceip/save", Map.of("deviceId", 2, "serialNumber", "JL0002", "ip", "192.168.1.30"));
        assertEquals(2, get("/sys/qddeviceip/list").getJSONObject("page").getIntValue("totalCount"));
        postJson("/sys/qddeviceip/delete", List.of(1));
        assertEquals("JL0002", get("/sys/qddeviceip/list").getJSONObject("page").getJSONArray("list").getJSONObject(0).getString("serialNumber"));
    }

    private QdDeviceEntity stored() {
        return qdDeviceService.selectById(1L);
    }

    @Test
    void hubReportsAreStored() throws Exception {
        qdDeviceService.deviceInfo("FE02000000000012" + "040208020104020001020001" + "010201010101" + "0000", "JL0001", "10.9.8.7");
        QdDeviceEntity device = stored();
        assertEquals(List.of(4, 2, 8, 2, 1, 4, 2, 0, 1, 2, 0, 1), List.of(device.getAcInCount(), device.getAcBackInCount(), device.getAcOutCount(),
                device.getDcOutCount(), device.getWarnInCount(), device.getWarnOutCount(), device.getWarnPutCount(), device.getDoorNumsCount(),
                device.getRs485Count(), device.getRs232Count(), device.getFanCount(), device.getLinkCount()));
        assertEquals(List.of(1, 2, 1, 1, 1, 1), List.of(device.getGprs(), device.getGprsType(), device.getGps(), device.getGpsType(), device.getIsShield(), device.getAlarmLamp()));
        assertEquals("10.9.8.7", jdbc.queryForObject("select ip from qd_device_ip where id = 1", String.class));

        qdDeviceService.deviceTemp("FE05000000000004FF9C0258", stored());
        assertEquals(-10.0, stored().getTemp());
        assertEquals("60.0", stored().getHumidity());
        assertEquals(-10.0, qdDeviceService.getDeviceBySN("JL0001").getTemp());

        qdDeviceService.deviceLATInfo("FE04000000000008" + "06EF0AE0" + "0261AB38", stored());
        assertEquals(List.of("116.329184", "39.955256"), List.of(stored().getLon(), stored().getLat()));

        EmbeddedChannel channel = new EmbeddedChannel(new ChannelInboundHandlerAdapter());
        redis.opsForValue().set(RedisKeys.getDeviceMacNoByClientId(channel.id().toString()), "JL0001");
        qdDeviceService.deviceVersions(channel.pipeline().firstContext(), "FE030000000000" + "08" + ByteBufUtil.hexDump("V1.2.3  ".getBytes()));
        assertEquals("V1.2.3", stored().getVersions());

        redis.opsForValue().set("upgrade_urlJL0001", "/upload/upgradeFiles/a.bin");
        qdDeviceService.upgrade(channel.pipeline().firstContext(), "FEF2000000000001" + "00", stored());
        assertEquals("I", redis.opsForValue().get("upgrade_codeJL0001"));
        ByteBuf sent = channel.readOutbound();
        assertEquals("FEF300070000001A" + ByteBufUtil.hexDump("/upload/upgradeFiles/a.bin".getBytes()).toUpperCase(), ByteBufUtil.hexDump(sent).toUpperCase());
        qdDeviceService.upgrade(channel.pipeline().firstContext(), "FEF2000000000001" + "01", stored());
        assertEquals("T", redis.opsForValue().get("upgrade_codeJL0001"));
    }
}
