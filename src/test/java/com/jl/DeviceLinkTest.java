/*
 * Checks the device connection lifecycle and the network-settings endpoints against the running
 * TCP server, Redis and the database. Setup leaves one device, JL0001 with id 1 and status 2, plus
 * its qd_device_ip row. Tests connect a StandInDevice for it and watch the effects with await,
 * because status and Redis change on the server's own threads after a connect or disconnect.
 * Status reads 1 while connected and 2 after a disconnect or a long silence. Commands sent to the
 * device are checked as exact frame strings in device.received.
 */
package com.jl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.jl.common.utils.RedisKeys;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import device.StandInDevice;

/**
 * 设备连接、指令下发与设备网络设置（JOBS §4；设备上报解析见 DevicesJoinedTest 的 everyReportReachesItsHandlerOverTcp）
 */
class DeviceLinkTest extends ApiTest {
    /**
     * Both device tables are emptied and reseeded so that id 1 and serial JL0001 are fixed, with
     * status 2 before any connection.
     */
    @BeforeEach
    void oneDevice() throws Exception {
        jdbc.update("delete from qd_device");
        jdbc.update("delete from qd_device_ip");
        jdbc.update("insert into qd_device (device_id, serial_number, status, position_mode) values (1, 'JL0001', 2, 1)");
        jdbc.update("insert into qd_device_ip (id, device_id, serial_number, ip, netmask, broadcast, port, server_ip, server_port)"
                + " values (1, 1, 'JL0001', '192.168.1.10', '255.255.255.0', '192.168.1.1', '8080', '10.0.0.1', '8001')");
        loginAdmin();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds, then asserts, so a condition that never
     * becomes true fails instead of hanging.
     */
    private void await(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.get(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.get());
    }

    private int status() {
        return jdbc.queryForObject("select status from qd_device where device_id = 1", Integer.class);
    }

    @Test
    void deviceRegistersGoesOnlineAndOfflineWhenItStops() throws Exception {
        // Connecting sets status 1 and writes four Redis entries: serial to client id, client id
        // back to serial, the serial in the device set, and the device JSON with status 1.
        device = connectDevice("JL0001");
        assertEquals(1, status());
        String clientId = redis.opsForValue().get(RedisKeys.getClientIdByMacNo("JL0001"));
        assertEquals("JL0001", redis.opsForValue().get(RedisKeys.getDeviceMacNoByClientId(clientId)));
        assertTrue(redis.opsForSet().isMember(RedisKeys.getDeviceNoSet(), "JL0001"));
        assertEquals(1, JSONObject.parseObject(redis.opsForValue().get(RedisKeys.getDeviceKey("JL0001"))).getIntValue("status"));

        // Closing the socket undoes this: status 2, both id mappings removed, and the cached JSON
        // kept but changed to status 2.
        device.close();
        await(() -> status() == 2);
        assertNull(redis.opsForValue().get(RedisKeys.getClientIdByMacNo("JL0001")));
        assertNull(redis.opsForValue().get(RedisKeys.getDeviceMacNoByClientId(clientId)));
        assertEquals(2, JSONObject.parseObject(redis.opsForValue().get(RedisKeys.getDeviceKey("JL0001"))).getIntValue("status"));
    }

    @Test
    void silentDeviceGoesOffline() throws Exception {
        device = connectDevice("JL0001");
        assertEquals(1, status());
        // The device sends nothing for 3.5 seconds and then has up to about 5 more to be marked
        // offline, so the test expects the server's idle limit to fall inside that window.
        Thread.sleep(3500);
        await(() -> status() == 2);
    }

    @Test
    void deviceAdoptedWhileConnectedComesOnline() throws Exception {
        // JL0002 has no qd_device row yet; the wait shows the server still puts its serial in the
        // device set.
        device = new StandInDevice("127.0.0.1", nettyServer.getPort(), "JL0002");
        await(() -> redis.opsForSet().isMember(RedisKeys.getDeviceNoSet(), "JL0002"));
        jdbc.update("delete from qd_device_all");
        // Adopting it through qd_device_all creates the device, and a frame sent afterwards brings
        // its status to 1.
        postJson("/sys/qddeviceall/save", Map.of("serialNumber", "JL0002"));
        get("/sys/qddeviceall/addDeviceAll/" + jdbc.queryForObject("select device_id from qd_device_all", Long.class));
        device.send(StandInDevice.frame("05", "00000000", "FF9C0258"));
        await(() -> jdbc.queryForObject("select status from qd_device where serial_number = 'JL0002'", Integer.class) == 1);
    }

    @Test
    void networkSettingsListedSavedAndSentToTheDevice() throws Exception {
        assertEquals(1, get("/sys/qddeviceip/list").getJSONObject("page").getIntValue("totalCount"));
        assertEquals("192.168.1.10", get("/sys/qddeviceip/getIpInfo/1").getJSONObject("qdDeviceIp").getString("ip"));
        JSONObject ip = get("/sys/qddeviceip/info/1").getJSONObject("qdDeviceIp");
        String offline = zh("device.not.online");
        // Before any connection both updates are refused with device.not.online.
        assertEquals(offline, postJson("/sys/qddeviceip/update", ip).getString("msg"));
        assertEquals(offline, postJson("/sys/qddeviceip/updateTcpInfo", ip).getString("msg"));

        device = connectDevice("JL0001");
        ip.put("ip", "192.168.1.20");
        postJson("/sys/qddeviceip/update", ip);
        // Changing the IP sends one frame carrying the new address and the other settings,
        // compared as one exact string.
        assertEquals("FE18000700000" + "00E" + "C0A80114" + "FFFFFF00" + "C0A80101" + "1F90", device.received.get(0));
        // The TCP update sends a second frame, and the read-back shows both the new IP and the
        // server address and port were saved.
        postJson("/sys/qddeviceip/updateTcpInfo", Map.of("id", 1, "serverIp", "127.0.0.1", "serverPort", "9000"));
        assertEquals("FE19000700000006" + "7F000001" + "2328", device.received.get(1));
        JSONObject saved = get("/sys/qddeviceip/getIpInfo/1").getJSONObject("qdDeviceIp");
        assertEquals(List.of("192.168.1.20", "127.0.0.1", "9000"), List.of(saved.getString("ip"), saved.getString("serverIp"), saved.getString("serverPort")));

        // An IP row for device 2 can be saved even though no qd_device row exists for it.
        postJson("/sys/qddeviceip/save", Map.of("deviceId", 2, "serialNumber", "JL0002", "ip", "192.168.1.30"));
        assertEquals(2, get("/sys/qddeviceip/list").getJSONObject("page").getIntValue("totalCount"));
        // Once row 1 is deleted, JL0002's row is the only one left.
        postJson("/sys/qddeviceip/delete", List.of(1));
        JSONObject orphan = get("/sys/qddeviceip/list").getJSONObject("page").getJSONArray("list").getJSONObject(0);
        assertEquals("JL0002", orphan.getString("serialNumber"));
        // IP 行的序列号没有设备记录
        assertEquals(zh("device.not.initialized"), postJson("/sys/qddeviceip/update", orphan).getString("msg"));
    }
}
