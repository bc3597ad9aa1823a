/*
 * Exercises switch ports, managed switches over SNMP, port isolation, optical power, MAC bindings,
 * IPC search and cameras through the HTTP endpoints and the device report handlers. Before each
 * test every device table is emptied and a single device is inserted: id 1, serial JL0001, status
 * 2, 4 links, pbx function on. The camera SDK flag is then turned off, SNMP_VERSION is set to 2
 * and admin logs in. Device reports are fed in by calling the service handlers directly with
 * frame(type, payload) and dev(). Commands the server sends are read back from the device that
 * connectDevice returns, whose received list holds each frame as hex text. Several tests first
 * check that a control call is refused while no device is connected, then connect and check the
 * frame it sends.
 */
package com.jl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jl.common.utils.RedisKeys;
import com.jl.modules.netSDK.HcNetInit;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.service.QdDeviceIPCService;
import com.jl.modules.sys.service.QdDeviceMacService;
import com.jl.modules.sys.service.QdDevicePbxQuarantineService;
import com.jl.modules.sys.service.QdDevicePbxService;
import com.jl.modules.sys.service.QdDeviceService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import camera.CameraResponder;
import snmp.SnmpAgent;

/**
 * 网络与视频：交换机端口、网管交换机、端口隔离、光功率、MAC 绑定、IPC 搜索、摄像机（JOBS §9）
 */
class NetworkAndVideoTest extends ApiTest {
    /**
     * Used only by dev() to reload device 1.
     */
    @Autowired
    private QdDeviceService qdDeviceService;
    /**
     * These services handle incoming device frames; the tests call them directly instead of going
     * through a socket.
     */
    @Autowired
    private QdDevicePbxService pbxService;
    @Autowired
    private QdDevicePbxQuarantineService quarantineService;
    @Autowired
    private QdDeviceMacService macService;
    @Autowired
    private QdDeviceIPCService ipcService;

    @BeforeEach
    void oneDevice() throws Exception {
        // sys_operation_log is emptied as well, so the isolation test can read its single row
        // without a where clause.
        for (String table : List.of("qd_device", "qd_device_ip", "qd_device_pbx", "qd_device_pbx_managed", "qd_device_pbx_quarantine",
                "qd_device_optical_power", "qd_device_mac", "qd_device_ipc", "qd_device_camera", "qd_terminal", "qd_device_alert_in", "sys_operation_log")) {
            jdbc.update("delete from " + table);
        }
        // The open_config JSON turns on the pbx function for this device.
        jdbc.update("insert into qd_device (device_id, serial_number, status, link_count, create_time, open_config) values "
                + "(1, 'JL0001', 2, 4, now(), '{\"function\":{\"pbx\":true}}')");
        // hkSdkStatus 0 is the starting state; the camera tests set it to 1 where they expect
        // SDK-side checks.
        jdbc.update("update sys_config set param_value = '{\"hkSdkStatus\":\"0\"}' where param_key = 'CAMERA_CONFIG'");
        // With SNMP_VERSION 2, getAdminType is expected to answer 1; the switch port test later
        // sets 1 and expects 2.
        jdbc.update("update sys_config set param_value = '2' where param_key = 'SNMP_VERSION'");
        loginAdmin();
    }

    /**
     * Reloads the row on every call, so each handler gets the device as it currently stands in the
     * database.
     */
    private QdDeviceEntity dev() {
        return qdDeviceService.selectById(1L);
    }

    @Test
    void switchPortsReportedListedAndSwitched() throws Exception {
        // The optical section is appended to both port reports. The optical power test sends the
        // same hex on its own.
        String optical = "09" + "0BB8" + "0FA0" + "0A" + "1388" + "1770";
        // After this report, links 1 to 4 are expected to have statuses 1, 0, 1, 0. The word
        // 80000000 on link 2 is kept as 2147483648 (2 to the power 31), which is above
        // Integer.MAX_VALUE, so it is read as a String.
        pbxService.deviceLink(frame("30", "05000000" + optical + "00000001" + "80000000" + "00000003" + "00000004"), dev());
        assertEquals(List.of(1, 0, 1, 0), jdbc.queryForList("select link_status from qd_device_pbx order by link", Integer.class));
        assertEquals("2147483648", jdbc.queryForObject("select pbx_data from qd_device_pbx where link = 2", String.class));
        assertEquals("2147483648", redisList(RedisKeys.getDeviceSwitchListKey("JL0001")).getJSONObject(1).getString("pbxData"));
        // The second report flips every link status, and the cached switch list in Redis follows
        // it.
        pbxService.deviceLink(frame("30", "0A000000" + optical), dev());
        assertEquals(List.of(0, 1, 0, 1), column(redisList(RedisKeys.getDeviceSwitchListKey("JL0001")), "linkStatus"));
        // An open alert with warnno 5 and child 2 is expected to show as alarmStatus 1 on the
        // second row of the page.
        jdbc.update("insert into qd_device_alert_in (device_id, warnno, child_warnno, state) values (1, 5, '2', 1)");
        // limit 3 returns 3 of the 4 rows.
        JSONArray rows = page("/sys/qddevicepbx/list?deviceId=1&limit=3");
        assertEquals(List.of(3, 1), List.of(rows.size(), rows.getJSONObject(1).getIntValue("alarmStatus")));
        assertEquals(4, get("/sys/qddevicepbx/getPbxInfoList/1").getJSONArray("list").size());
        assertEquals(1, get("/sys/qddevicepbx/selectDevicePbxIpList/1").getJSONArray("list").size());
        JSONObject switches = get("/sys/qddevicepbx/getSwitchList/1");
        // The 4 links split into two top and two bottom entries, and networkDelay is 0 before any
        // control command.
        assertEquals(List.of(2, 2, 0), List.of(switches.getJSONArray("switchListTop").size(), switches.getJSONArray("switchListBelow").size(),
                switches.getIntValue("networkDelay")));
        assertEquals(4, get("/sys/qddevicepbx/queryNetFlow/1").getJSONArray("list").size());

        long id = rows.getJSONObject(0).getLongValue("id");
        // Without a connected device, the status change fails with all.error.
        assertEquals(zh("all.error"), get("/sys/qddevicepbx/updateStatus/" + id + "/2").getString("msg"));
        device = connectDevice("JL0001");
        assertEquals(0, get("/sys/qddevicepbx/updateStatus/" + id + "/2").getIntValue("code"));
        // The command frame is compared byte for byte as hex with the frame the test device
        // received.
        assertEquals("FE3000070000000201" + "02", device.received.get(0));
        assertEquals(2, redisList(RedisKeys.getDeviceSwitchListKey("JL0001")).getJSONObject(0).getIntValue("status"));
        // After a control command, networkDelay is expected to report 32.
        assertEquals(32, get("/sys/qddevicepbx/getSwitchList/1").getIntValue("networkDelay"));
        // The switch change is logged under module 交换机, and status 2 is shown as the close
        // operation.
        JSONArray history = postJson("/sys/qddevicepbx/queryLastHistory", Map.of("deviceId", 1, "module", "交换机")).getJSONArray("list");
        assertEquals(zh("close"), history.getJSONObject(0).getString("operationMode"));
        // With the cached switch list removed, a status change must still succeed and reach the
        // database.
        redis.delete(RedisKeys.getDeviceSwitchListKey("JL0001"));
        assertEquals(0, get("/sys/qddevicepbx/updateStatus/" + id + "/1").getIntValue("code"));
        assertEquals(1, jdbc.queryForObject("select status from qd_device_pbx where id = ?", Integer.class, id));

        // A port's default name is its link number as text.
        assertEquals("1", get("/sys/qddevicepbx/info/" + id).getJSONObject("qdDevicePbx").getString("pbxName"));
        postJson("/sys/qddevicepbx/update", Map.of("id", id, "deviceId", 1, "link", 1, "pbxName", "上联"));
        postJson("/sys/qddevicepbx/save", Map.of("deviceId", 1, "link", 9, "pbxName", "9"));
        // After link 1 is deleted and link 9 added, the names are 2, 3, 4 and 9 in link order.
        postJson("/sys/qddevicepbx/delete", List.of(id));
        assertEquals(List.of("2", "3", "4", "9"), jdbc.queryForList("select pbx_name from qd_device_pbx order by link", String.class));

        assertEquals(1, get("/sys/qddevicepbx/getAdminType").getIntValue("type"));
        setConfig("SNMP_VERSION", "1");
        assertEquals(2, get("/sys/qddevicepbx/getAdminType").getIntValue("type"));
    }

    @Test
    void opticalPowerFromTheSwitchReportShownAndLimited() throws Exception {
        // A single report is expected to produce rows for ports 9 and 10, with an rs row between
        // them.
        pbxService.deviceLink(frame("30", "01000000" + "09" + "0BB8" + "0FA0" + "0A" + "1388" + "1770"), dev());
        // Alerts with warnno 20 (closed) and 22 (open) are added; port 9 must then show
        // alarmStatus 1, both in its device list and in the unfiltered list.
        jdbc.update("insert into qd_device_alert_in (device_id, warnno, child_warnno, state) values (1, 20, '1', 0), (1, 22, '1', 1)");
        JSONArray rows = page("/sys/qddeviceOpticalPower/list?deviceId=1");
        assertEquals(List.of("9", "1", "10"), List.of(rows.getJSONObject(0).getString("port"), rows.getJSONObject(1).getString("rs"), rows.getJSONObject(2).getString("port")));
        JSONObject port9 = rows.getJSONObject(0);
        // Values come back as text with two decimals, such as -40.00 and -60.00.
        assertEquals(List.of("-40.00", "-60.00", "1"), List.of(port9.getString("nowValue"), port9.getString("alarmValueMin"), port9.getString("alarmStatus")));
        assertEquals("1", page("/sys/qddeviceOpticalPower/list").getJSONObject(0).getString("alarmStatus"));
        long id = port9.getLongValue("id");
        JSONObject opp = get("/sys/qddeviceOpticalPower/info/" + id).getJSONObject("qdDeviceOpp");
        assertEquals("-20.00", opp.getString("earlyWarningValueMax"));

        opp.put("alarmValueMin", "-60");
        // Limits can only be changed while the device is online.
        assertEquals(zh("device.not.online"), postJson("/sys/qddeviceOpticalPower/update", opp).getString("msg"));
        device = connectDevice("JL0001");
        // The clone keeps opp unchanged, so the blank alarmValueMax is refused without spoiling
        // the valid update that follows.
        assertEquals(zh("param.error"), postJson("/sys/qddeviceOpticalPower/update", ((JSONObject) opp.clone()).fluentPut("alarmValueMax", "")).getString("msg"));
        assertEquals(0, postJson("/sys/qddeviceOpticalPower/update", opp).getIntValue("code"));
        assertEquals("FE3200070000000A" + "0900" + "1388" + "04B0" + "189C" + "03E8", device.received.get(0));
        // The stored alarm_value_min is the hex field 03E8 that also ends the sent frame, not the
        // decimal -60 that was sent in.
        assertEquals("03E8", jdbc.queryForObject("select alarm_value_min from qd_device_optical_power where id = ?", String.class, id));
    }

    @Test
    void managedSwitchReadByTheTaskAndSetOverSnmp() throws Exception {
        // The background task is expected to find 4 ports on this local agent.
        SnmpAgent agent = new SnmpAgent("127.0.0.1", 16161, 4);
        try {
            // Pointing link_ip at the agent and turning on managedSwitch lets the scheduled task
            // start reading the switch.
            jdbc.update("update qd_device set link_ip = '127.0.0.1', open_config = '{\"function\":{\"managedSwitch\":true}}'");
            // Polls up to 100 times 100 ms, about 10 seconds, for the task to write all 4 rows.
            for (int i = 0; i < 100 && !Integer.valueOf(4).equals(jdbc.queryForObject("select count(*) from qd_device_pbx_managed", Integer.class)); i++) {
                Thread.sleep(100);
            }
            JSONArray rows = page("/sys/qdDevicePbxManaged/list?deviceId=1");
            JSONObject first = rows.getJSONObject(0);
            assertEquals(List.of(4, "GigabitEthernet1/1", "1000Mbps", 1), List.of(rows.size(), first.getString("linkName"),
                    first.getString("speed"), first.getIntValue("poeStatus")));
            assertEquals(List.of(2, 2), List.of(get("/sys/qddevicepbx/getSwitchList/1").getJSONArray("switchListTop").size(),
                    get("/sys/qddevicepbx/getSwitchList/1").getJSONArray("switchListBelow").size()));
            long id = first.getLongValue("id");

            // The cached managed list is removed before each set, so each control call is checked
            // without that cache.
            redis.delete(RedisKeys.getManagedSwitchListKey("JL0001"));
            assertEquals("success", get("/sys/qdDevicePbxManaged/updatePoeBySnmp/" + id + "/2").getString("msg"));
            // The agent itself must now hold the new PoE value, which shows the set really went
            // over SNMP.
            assertEquals(2, agent.get("1.3.6.1.4.1.12284.5.2.1.1.3.1").toInt());
            redis.delete(RedisKeys.getManagedSwitchListKey("JL0001"));
            assertEquals("success", get("/sys/qdDevicePbxManaged/updateLinkBySnmp/" + id + "/2").getString("msg"));
            assertEquals(2, agent.get("1.3.6.1.2.1.2.2.1.7.1").toInt());
            // Status 3 is refused with snmp.cannot.init. PoE value 5 passes through and returns
            // the agent's own error text, Wrong value.
            assertEquals(zh("snmp.cannot.init"), get("/sys/qdDevicePbxManaged/updateLinkBySnmp/" + id + "/3").getString("msg"));
            assertEquals("Wrong value", get("/sys/qdDevicePbxManaged/updatePoeBySnmp/" + id + "/5").getString("msg"));
            // Polls up to 50 times 100 ms for the task to write speed 0 for this port after the
            // link change.
            for (int i = 0; i < 50 && !"0".equals(jdbc.queryForObject("select speed from qd_device_pbx_managed where id = ?", String.class, id)); i++) {
                Thread.sleep(100);
            }
            assertEquals(List.of(2, 2), List.of(get("/sys/qdDevicePbxManaged/info/" + id).getJSONObject("qdDevicePbx").getIntValue("poeStatus"),
                    redisList(RedisKeys.getManagedSwitchListKey("JL0001")).getJSONObject(0).getIntValue("status")));
        } finally {
            agent.close();
        }
        // Once the agent is closed, both controls fail; the PoE message carries a POE prefix.
        JSONObject row = get("/sys/qdDevicePbxManaged/getPbxInfoList/1").getJSONArray("list").getJSONObject(1);
        assertEquals("POE" + zh("control.failed"), get("/sys/qdDevicePbxManaged/updatePoeBySnmp/" + row.getLongValue("id") + "/1").getString("msg"));
        assertEquals(zh("control.failed"), get("/sys/qdDevicePbxManaged/updateLinkBySnmp/" + row.getLongValue("id") + "/1").getString("msg"));
        row.put("linkName", "uplink");
        postJson("/sys/qdDevicePbxManaged/update", row);
        // A row saved for device 2 adds a fifth managed row, while the update renames link 2.
        postJson("/sys/qdDevicePbxManaged/save", Map.of("deviceId", 2, "link", 1));
        assertEquals(List.of("uplink"), jdbc.queryForList("select link_name from qd_device_pbx_managed where link = 2", String.class));
        assertEquals(5, jdbc.queryForObject("select count(*) from qd_device_pbx_managed", Integer.class));
    }

    @Test
    void switchChangesNeedTheSwitchPermission() throws Exception {
        // Rows with id 1 are inserted directly, so the refused calls below have real targets to
        // hit.
        jdbc.update("insert into qd_device_pbx (id, device_id, serial_number, link, pbx_name, status) values (1, 1, 'JL0001', 1, '1', 1)");
        jdbc.update("insert into qd_device_pbx_managed (id, device_id, serial_number, pbx_ip, link, link_name) values (1, 1, 'JL0001', '127.0.0.1', 1, 'ge1')");
        createOperator();
        // The operator's client replaces the shared one, so get and postJson run without
        // permissions.
        login(http = newClient(), "operator", "op123456");
        for (String path : List.of("/sys/qddevicepbx/updateStatus/1/2", "/sys/qdDevicePbxManaged/updatePoeBySnmp/1/2", "/sys/qdDevicePbxManaged/updateLinkBySnmp/1/2")) {
            assertEquals(403, get(path).getIntValue("code"), path);
        }
        assertEquals(403, postJson("/sys/qddevicepbx/update", Map.of("id", 1, "pbxName", "x")).getIntValue("code"));
        assertEquals(403, postJson("/sys/qdDevicePbxManaged/update", Map.of("id", 1, "linkName", "x")).getIntValue("code"));
        // Both names are unchanged, so the refused updates wrote nothing.
        assertEquals(List.of("1", "ge1"), List.of(jdbc.queryForObject("select pbx_name from qd_device_pbx", String.class),
                jdbc.queryForObject("select link_name from qd_device_pbx_managed", String.class)));
    }

    @Test
    void portIsolationSeededSetQueriedAndReported() throws Exception {
        // The isolation table was just emptied, yet the listing reports 16 rows for device 1.
        assertEquals(16, get("/sys/qddevicepbxquarantine/list?deviceId=1&limit=20").getJSONObject("page").getIntValue("totalCount"));
        // The map is split because Map.of takes at most 10 pairs, and this agreement has 11. A
        // HashMap also lets putAll add the port 5 fields.
        Map<String, String> agreement = new HashMap<>(Map.of("type", "1", "deviceId", "1", "selectPortList", "1,3", "port1", "80", "port2", "",
                "port3Low", "1000", "port3High", "2000", "port4Low", "", "port4High", ""));
        agreement.putAll(Map.of("port5Low", "", "port5High", ""));
        // While the device is offline, setting the agreement answers 500.
        assertEquals(500, postJson("/sys/qddevicepbxquarantine/setAgreement", agreement).getIntValue("code"));
        assertEquals(zh("search.failed"), get("/sys/qddevicepbxquarantine/query/1").getString("msg"));
        device = connectDevice("JL0001");
        assertEquals(0, postJson("/sys/qddevicepbxquarantine/setAgreement", agreement).getIntValue("code"));
        // The empty port fields are sent as 0000, four times at the end of the frame.
        assertEquals("FE38000700000012" + "0105" + "0050" + "0000" + "07D0" + "03E8" + "0000".repeat(4), device.received.get(0));
        // Selected links 1 and 3 get the text 80, 1000-2000, and link 2 keeps -.
        assertEquals(List.of("80, 1000-2000", "-", "80, 1000-2000"), jdbc.queryForList(
                "select link_info from qd_device_pbx_quarantine where type = 1 and link <= 3 order by link", String.class));
        assertEquals(0, get("/sys/qddevicepbxquarantine/query/1").getIntValue("code"));
        assertEquals("FE38000700000000", device.received.get(1));
        // A device report replaces the stored texts, leaving only link 2 with 22.
        quarantineService.pbxQuarantine(frame("38", "00" + "02" + "0016" + "0000" + "0000".repeat(6)), dev());
        assertEquals(List.of("-", "22", "-"), jdbc.queryForList(
                "select link_info from qd_device_pbx_quarantine where type = 1 and link <= 3 order by link", String.class));
        assertEquals(0, get("/sys/qddevicepbxquarantine/cancelAgreement/1").getIntValue("code"));
        // Cancelling sends 36 zero hex digits after the header and resets every type 1 row to -.
        assertEquals("FE38000700000012" + "0".repeat(36), device.received.get(2));
        assertEquals(0, jdbc.queryForObject("select count(*) from qd_device_pbx_quarantine where type = 1 and link_info <> '-'", Integer.class));

        // The data hex goes to the device unchanged, and inputData picks the links that are set to
        // status 2. The same links are written as module_no in the operation log.
        assertEquals(0, postJson("/sys/qddevicepbxquarantine/setQuarantine", Map.of("deviceId", 1, "data", "020000010000010000", "inputData", "3,6")).getIntValue("code"));
        assertEquals("FE37000700000009020000010000010000", device.received.get(3));
        assertEquals(List.of(3, 6), jdbc.queryForList("select link from qd_device_pbx_quarantine where type = 2 and status = 2 order by link", Integer.class));
        assertEquals(List.of("3,6", "故障点隔离"), List.of(jdbc.queryForObject("select module_no from sys_operation_log", String.class),
                jdbc.queryForObject("select operation_mode from sys_operation_log", String.class)));
        // Clearing the isolation returns all 8 type 2 rows to status 1.
        postJson("/sys/qddevicepbxquarantine/setQuarantine", Map.of("deviceId", 1, "data", "010000000000000000", "inputData", ""));
        assertEquals(8, jdbc.queryForObject("select count(*) from qd_device_pbx_quarantine where type = 2 and status = 1", Integer.class));
        assertEquals(0, get("/sys/qddevicepbxquarantine/queryQuarantine/1").getIntValue("code"));
        // The device report alone is expected to mark links 1 and 8 as isolated.
        quarantineService.deviceQuarantine(frame("37", "02" + "0100000000000001"), dev());
        assertEquals(List.of(1, 8), jdbc.queryForList("select link from qd_device_pbx_quarantine where type = 2 and status = 2 order by link", Integer.class));
        // Device 9 does not exist, so the query answers device.not.initialized.
        assertEquals(zh("device.not.initialized"), get("/sys/qddevicepbxquarantine/queryQuarantine/9").getString("msg"));

        // min(id) picks the earliest isolation row to edit. The save and the delete of max(id)
        // cancel out, so the count returns to 16.
        long id = jdbc.queryForObject("select min(id) from qd_device_pbx_quarantine", Long.class);
        JSONObject row = get("/sys/qddevicepbxquarantine/info/" + id).getJSONObject("qdDevicePbxQuarantineEntity");
        row.put("linkInfo", "备注");
        postJson("/sys/qddevicepbxquarantine/update", row);
        postJson("/sys/qddevicepbxquarantine/save", Map.of("deviceId", 1, "link", 9, "type", 1));
        postJson("/sys/qddevicepbxquarantine/delete", List.of(jdbc.queryForObject("select max(id) from qd_device_pbx_quarantine", Long.class)));
        assertEquals(List.of("备注", "16"), List.of(jdbc.queryForObject("select link_info from qd_device_pbx_quarantine where id = ?", String.class, id),
                jdbc.queryForObject("select count(*) from qd_device_pbx_quarantine", String.class)));
    }

    @Test
    void macBindingsReportedSearchedAndSet() throws Exception {
        // The offline, unknown-device and bad-status refusals are checked before any MAC report
        // arrives.
        assertEquals(zh("device.not.online"), get("/sys/qdDeviceMac/searchMac/1").getString("msg"));
        assertEquals(zh("device.not.initialized"), get("/sys/qdDeviceMac/setMac/9/1").getString("msg"));
        device = connectDevice("JL0001");
        assertEquals(zh("param.error"), get("/sys/qdDeviceMac/setMac/1/2").getString("msg"));
        // Reports of type 35 and 33 each add a binding; the second one also carries an IP.
        macService.deviceMac(frame("35", "01" + "AABBCCDDEEFF" + "01" + "02" + "000000000000" + "00"), dev());
        macService.deviceMacIp(frame("33", "02" + "112233445566" + "C0A80164" + "01"), dev());
        jdbc.update("insert into qd_device_alert_in (device_id, warnno, child_warnno, state) values (1, 25, '2', 1)");
        JSONArray rows = page("/sys/qdDeviceMac/list?deviceId=1");
        // MACs are listed as upper-case hex pairs joined by dashes, and IPs in dotted decimal. The
        // open alert with warnno 25 and child 2 marks the second binding.
        assertEquals(List.of("AA-BB-CC-DD-EE-FF", "11-22-33-44-55-66", "192.168.1.100", "1"), List.of(rows.getJSONObject(0).getString("macAddress"),
                rows.getJSONObject(1).getString("macAddress"), rows.getJSONObject(1).getString("ipAddress"), rows.getJSONObject(1).getString("alarmStatus")));
        long id = rows.getJSONObject(0).getLongValue("id");
        assertEquals(1, get("/sys/qdDeviceMac/info/" + id).getJSONObject("macInfo").getIntValue("port"));
        assertEquals(0, postJson("/sys/qdDeviceMac/update", Map.of("id", id, "ipAddress", "10.0.0.5")).getIntValue("code"));

        assertEquals(0, get("/sys/qdDeviceMac/searchMac/1").getIntValue("code"));
        assertEquals(0, get("/sys/qdDeviceMac/setMac/1/1").getIntValue("code"));
        // The search frame comes first, then one set frame that holds both bindings in list order.
        assertEquals(List.of("FE33000700000000", "FE33000700000018" + "01AABBCCDDEEFF0A00000501" + "02112233445566C0A8016401"), received(device, 2));
    }

    @Test
    void ipcSearchedAndReported() throws Exception {
        // Status 2 without a live connection still counts as offline, and so does a null status.
        assertEquals(zh("device.not.online"), get("/sys/qdDeviceIPC/searchIPC/1").getString("msg"));
        jdbc.update("update qd_device set status = null");
        assertEquals(zh("device.not.online"), get("/sys/qdDeviceIPC/searchIPC/1").getString("msg"));
        assertEquals(zh("device.not.initialized"), get("/sys/qdDeviceIPC/searchIPC/9").getString("msg"));
        device = connectDevice("JL0001");
        assertEquals(0, get("/sys/qdDeviceIPC/searchIPC/1").getIntValue("code"));
        assertEquals("FE39000700000000", device.received.get(0));
        ipcService.deviceIPC(frame("39", "C0A80140" + "0012AB34CD56" + "C0A80141" + "0012AB34CD57"), dev());
        // After both reports, the list holds a single row, for 192.168.1.64.
        ipcService.deviceIPC(frame("39", "C0A80140" + "0012AB34CD56"), dev());
        JSONArray rows = page("/sys/qdDeviceIPC/list?deviceId=1");
        assertEquals(List.of(1, "192.168.1.64", "00-12-AB-34-CD-56"), List.of(rows.size(), rows.getJSONObject(0).getString("ip"), rows.getJSONObject(0).getString("mac")));
        assertEquals("192.168.1.64", get("/sys/qdDeviceIPC/info/" + rows.getJSONObject(0).getLongValue("id")).getJSONObject("qdDeviceIPC").getString("ip"));
    }

    @Test
    void camerasSavedArmedBoundCountedAndPhotographed() throws Exception {
        // A HashMap is used because the test later adds keys to this map with put.
        Map<String, Object> camera = new HashMap<>(Map.of("deviceId", 1, "ip", "127.0.0.2", "cameraName", "门口"));
        assertEquals(0, postJson("/sys/qdDeviceCamera/save", camera).getIntValue("code"));
        JSONObject saved = page("/sys/qdDeviceCamera/list?deviceId=1").getJSONObject(0);
        assertEquals("JL0001", get("/sys/qdDeviceCamera/info/" + saved.getLongValue("id")).getJSONObject("qdDeviceCamera").getString("serialNumber"));
        // Polls up to 50 times 100 ms until the statistics count the new camera.
        for (int i = 0; i < 50 && cameraStatistics().getIntValue("total") != 1; i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of(1, 1), List.of(cameraStatistics().getIntValue("total"), cameraStatistics().getIntValue("online")));

        jdbc.update("update sys_config set param_value = '{\"hkSdkStatus\":\"1\"}' where param_key = 'CAMERA_CONFIG'");
        CameraResponder responder = new CameraResponder("127.0.0.2");
        try {
            camera.put("userName", "admin");
            assertEquals(zh("camera.password.enter"), postJson("/sys/qdDeviceCamera/save", camera).getString("msg"));
            camera.put("passWord", "12345");
            camera.put("ip", "127.0.0.3");
            assertEquals(zh("camera.password.correct"), postJson("/sys/qdDeviceCamera/save", camera).getString("msg"));
            camera.put("ip", "127.0.0.2");
            camera.put("id", saved.getLongValue("id"));
            assertEquals(0, postJson("/sys/qdDeviceCamera/update", camera).getIntValue("code"));
            // Once the update succeeds, HcNetInit's map has an entry for the camera IP, and
            // deleting the camera removes it.
            assertTrue(HcNetInit.getMap().containsKey("127.0.0.2"));
            assertEquals("admin", jdbc.queryForObject("select user_name from qd_device_camera", String.class));
            assertEquals(0, postJson("/sys/qdDeviceCamera/delete", List.of(saved.getLongValue("id"))).getIntValue("code"));
            assertFalse(HcNetInit.getMap().containsKey("127.0.0.2"));
        } finally {
            responder.stop();
        }

        // Terminal 8 is bound to device 2, so binding it to device 1 is refused with
        // terminal.unbound.
        jdbc.update("insert into qd_terminal (id, ip_address, name) values (7, '127.0.0.64', '球机'), (8, '127.0.0.65', '枪机')");
        jdbc.update("update qd_terminal set device_id = 2 where id = 8");
        assertEquals(zh("terminal.unbound"), get("/sys/qdDeviceCamera/bangTerminal/8/1").getString("msg"));
        // Binding terminal 7 creates a camera row named after the terminal. secureTerminal then
        // clears the binding and removes that camera.
        assertEquals(0, get("/sys/qdDeviceCamera/bangTerminal/7/1").getIntValue("code"));
        assertEquals(List.of("球机"), jdbc.queryForList("select camera_name from qd_device_camera where ip = '127.0.0.64'", String.class));
        assertEquals(0, get("/sys/qdDeviceCamera/secureTerminal/7/1").getIntValue("code"));
        assertNull(jdbc.queryForObject("select device_id from qd_terminal where id = 7", Long.class));
        assertEquals(0, jdbc.queryForObject("select count(*) from qd_device_camera", Integer.class));

        jdbc.update("insert into qd_device_ip (device_id, serial_number, ip) values (1, 'JL0001', '10.1.1.9')");
        // A qd_device_ip row for the device is expected to appear as its own camera, named
        // camera.snapped.
        JSONObject own = get("/sys/qdDeviceCamera/getOneOwnCamera?deviceId=1").getJSONObject("page").getJSONArray("list").getJSONObject(0);
        assertEquals(List.of(zh("camera.snapped"), "10.1.1.9"), List.of(own.getString("name"), own.getString("ip")));
        // A photograph request answers 500 while the device is offline; once connected, it sends a
        // type 47 frame.
        assertEquals(500, get("/sys/qdDeviceCamera/photograph/10.1.1.9").getIntValue("code"));
        device = connectDevice("JL0001");
        assertEquals(0, get("/sys/qdDeviceCamera/photograph/10.1.1.9").getIntValue("code"));
        assertEquals("FE47000700000000", device.received.get(0));
    }

    /**
     * The statistics are nested under json in the reply.
     */
    private JSONObject cameraStatistics() throws Exception {
        return post("/sys/qdDeviceCamera/getCameraStatistics").getJSONObject("json");
    }

    @Test
    void cameraRefusalsComeBeforeTheSdk() throws Exception {
        jdbc.update("update sys_config set param_value = '{\"hkSdkStatus\":\"1\"}' where param_key = 'CAMERA_CONFIG'");
        // Each message key is paired with a body that should trigger it. The ::1%nosuch address
        // must be refused as unreachable.
        Map<String, String> refused = Map.of("camera.address.enter", "{\"cameraName\":\"a\"}", "camera.name.enter", "{\"ip\":\"127.0.0.2\"}",
                "camera.impassability", "{\"ip\":\"::1%nosuch\",\"cameraName\":\"a\"}", "camera.username.enter", "{\"ip\":\"127.0.0.2\",\"cameraName\":\"a\"}");
        for (Map.Entry<String, String> e : refused.entrySet()) {
            // Save and update must both refuse each body, and no camera row may be stored by
            // either one.
            assertEquals(zh(e.getKey()), postJson("/sys/qdDeviceCamera/save", JSON.parseObject(e.getValue())).getString("msg"), e.getKey());
            assertEquals(zh(e.getKey()), postJson("/sys/qdDeviceCamera/update", JSON.parseObject(e.getValue())).getString("msg"), e.getKey());
        }
        assertEquals(0, jdbc.queryForObject("select count(*) from qd_device_camera", Integer.class));
    }
}
