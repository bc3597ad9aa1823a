/*
 * Runs whole flows across HTTP, the device TCP link, Redis and the database: reports decoded into
 * tables or the cache, commands sent to the device, open configuration, Excel import and export,
 * dashboards and the maintainer pages. Setup empties the device and related tables and seeds
 * device 1, JL0001, offline (status 2) with an open_config that enables pbx and meter. Reports are
 * processed asynchronously, so a test sends a frame built by StandInDevice.frame and then polls
 * with await until a query or a Redis value shows the result. Commands are checked as exact frame
 * strings in device.received, and refusals through the message text zh gives for a key.
 */
package com.jl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jl.common.utils.RedisKeys;

import java.io.ByteArrayInputStream;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import device.StandInDevice;

/**
 * 设备与整体接入：设备管理与指令、开局、导入导出、大屏、运维页面、各类上报经 TCP 入库、定时任务（JOBS §10）
 */
class DevicesJoinedTest extends ApiTest {

    @BeforeEach
    void oneDevice() throws Exception {
        // Every table the tests count is emptied so each count below starts from zero.
        for (String table : List.of("qd_device", "qd_device_ip", "qd_device_out", "qd_device_out_set", "qd_device_rate", "qd_device_ac", "qd_device_air",
                "qd_device_water_pump", "qd_device_door", "qd_device_electric", "qd_device_leakage", "qd_device_hjjc", "qd_device_fire", "qd_device_rain",
                "qd_device_kwh", "qd_device_circuit_breaker", "qd_device_meter", "qd_device_solar_energy", "qd_device_ups", "qd_device_zch", "qd_device_pbx",
                "qd_device_pbx_quarantine", "qd_device_optical_power", "qd_device_mac", "qd_device_ipc", "qd_device_alert_in", "qd_device_alert_out",
                "qd_alert", "qd_work_order", "qd_terminal", "qd_region", "qd_account", "fixed_assets", "sys_operation_log")) {
            jdbc.update("delete from " + table);
        }
        // open_config is stored as JSON text in the row; the open-config test reads it back before
        // replacing it.
        jdbc.update("insert into qd_device (device_id, serial_number, status, is_shield, rs485_count, position_mode, create_time, open_config) values "
                + "(1, 'JL0001', 2, 2, 1, 1, now(), '{\"function\":{\"pbx\":true,\"meter\":true}}')");
        loginAdmin();
    }

    /**
     * Reads one numeric value; it is also used for ids and flags, not only count(*).
     */
    private long count(String sql) {
        return jdbc.queryForObject(sql, Long.class);
    }

    /**
     * Waits up to 60 rounds of 50 ms, about 3 seconds, and names the report in the failure
     * message.
     */
    private void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean(), what);
    }

    @Test
    void everyReportReachesItsHandlerOverTcp() throws Exception {
        // The IP row starts with another address so the check below can show it being replaced.
        jdbc.update("insert into qd_device_ip (device_id, serial_number, ip) values (1, 'JL0001', '10.9.8.7')");
        device = connectDevice("JL0001");
        // The first frame is device info; the wait keys on ac_out_count 8 and link_count 1, and
        // the concat_ws query then checks every stored field at once.
        device.send(StandInDevice.frame("02", "00000000", "040208020104020001020001" + "010201010101"));
        await("deviceInfo", () -> count("select count(*) from qd_device where ac_out_count = 8 and link_count = 1") == 1);
        // 设备信息逐项入库，IP 信息记下连接的地址
        assertEquals("4,2,8,2,1,4,2,0,1,2,0,1,1,2,1,1,1,1", jdbc.queryForObject("select concat_ws(',', ac_in_count, ac_back_in_count, ac_out_count,"
                + " dc_out_count, warn_in_count, warn_out_count, warn_put_count, door_nums_count, rs485_count, rs232_count, fan_count, link_count,"
                + " gprs, gprs_type, gps, gps_type, is_shield, alarm_lamp) from qd_device", String.class));
        assertEquals("127.0.0.1", jdbc.queryForObject("select ip from qd_device_ip", String.class));
        get("/sys/qddevicepbxquarantine/list?deviceId=1");
        get("/sys/qdDeviceRate/list?deviceId=1");
        String solar = "01" + "00" + "01F4" + "0258" + "01E0" + "0064" + "0032" + "03E8" + "01F4" + "19" + "01" + "0226" + "01FE" + "01C2" + "01" + "02" + "05" + "0014";
        // Each entry is a report command, its payload and a query that turns positive once the
        // handler has stored the report; the loop sends them one at a time and waits for each
        // before the next.
        String[][] reports = {
                {"03", "5631" + "2E322E33" + "2020", "select count(*) from qd_device where versions = 'V1.2.3'"},
                {"04", "06EF0AE0" + "0261AB38", "select count(*) from qd_device where lon is not null"},
                {"05", "FF9C0258", "select count(*) from qd_device where temp is not null"},
                {"E1", "010100EB0064", "select count(*) from qd_device_out"},
                {"EB", "0101", "select count(*) from qd_device_out_set"},
                {"61", "01" + "00004B00" + "08010000" + "C0A80165" + "1F91" + "00", "select count(*) from qd_device_rate where rate = 19200"},
                {"A1", "010108FC006401", "select count(*) from qd_device_ac"},
                {"A2", "01010200FA019000C8FF9C0064", "select count(*) from qd_device_air"},
                {"A3", "01000101", "select count(*) from qd_device_water_pump"},
                {"A4", "010200", "select count(*) from qd_device_door"},
                {"A5", "0101F4FF3850E701", "select count(*) from qd_device_electric"},
                {"A6", "01001E00", "select count(*) from qd_device_leakage"},
                {"A7", "0101", "select count(*) from qd_device_fire"},
                {"A8", "0101000A006400030005", "select count(*) from qd_device_rain"},
                {"A9", "01FFF600", "select count(*) from qd_device_hjjc"},
                {"B1", "01000004D2", "select count(*) from qd_device_kwh"},
                {"B2", "0101089801F40064", "select count(*) from qd_device_circuit_breaker"},
                {"B4", "0101" + "08FC03E81388" + "00000064" + "00000032" + "000000C8" + "03E8" + "00002710", "select count(*) from qd_device_meter"},
                {"B5", solar, "select count(*) from qd_device_solar_energy"},
                {"B6", "01010898" + "08AC" + "32" + "0210" + "5A" + "F6", "select count(*) from qd_device_ups"},
                {"B7", "010108FC000A0003", "select count(*) from qd_device_zch"},
                {"31", "01000000" + "09" + "0BB8" + "0FA0" + "0A" + "1388" + "1770", "select count(*) from qd_device_optical_power"},
                {"33", "02112233445566C0A8016401", "select count(*) from qd_device_mac where port = 2"},
                {"35", "01AABBCCDDEEFF01", "select count(*) from qd_device_mac where port = 1"},
                {"37", "01" + "0000000000000000", "select count(*) from qd_device_pbx_quarantine where type = 2 and status = 1"},
                {"38", "00" + "02" + "0016" + "0000" + "000000000000000000000000", "select count(*) from qd_device_pbx_quarantine where link_info = '22'"},
                {"39", "C0A801400012AB34CD56", "select count(*) from qd_device_ipc"},
                {"40", "01010101", "select count(*) from qd_device_alert_in"},
                {"45", "0101010100", "select count(*) from qd_device_alert_out"},
        };
        for (String[] report : reports) {
            device.send(StandInDevice.frame(report[0], "00000000", report[1]));
            await(report[0], () -> count(report[2]) > 0);
        }
        // The optical-power report '31' also leaves exactly one qd_device_pbx row.
        assertEquals(1, count("select count(*) from qd_device_pbx"));
        // temp comes back as a number while humidity, lon and lat come back as strings, so this
        // map comparison depends on those column types.
        assertEquals(Map.of("temp", -10.0, "humidity", "60.0", "lon", "116.329184", "lat", "39.955256"), jdbc.queryForMap("select temp, humidity, lon, lat from qd_device"));
        // The cached device JSON carries the same temperature as the table.
        assertEquals(-10.0, JSON.parseObject(redis.opsForValue().get(RedisKeys.getDeviceKey("JL0001"))).getDoubleValue("temp"));
        // These reports are checked through Redis; each entry gives the command, the payload, the
        // key, and a fragment the cached value must contain.
        String[][] cached = {
                {"E3", "01010000C8", RedisKeys.getDeviceOutListKey("JL0001"), "\"elec\":\"200\""},
                {"B3", "0109C407080BB8", RedisKeys.getCircuitBreakerConfigKey("JL0001"), "250"},
                {"B8", "01010898010002010064" + "0000", RedisKeys.getDeviceSensorVolListKey("JL0001"), "220"},
                {"B9", "01010032", RedisKeys.getDeviceSensorCurrentListKey("JL0001"), "pno"},
                {"BA", "0A280032", RedisKeys.getLiangQingListKey("JL0001"), "26.0"},
        };
        for (String[] report : cached) {
            device.send(StandInDevice.frame(report[0], "00000000", report[1]));
            // String.valueOf turns a missing key into the text null, so contains stays false until
            // the value arrives.
            await(report[0], () -> String.valueOf(redis.opsForValue().get(report[2])).contains(report[3]));
        }
    }

    @Test
    void outputsAfterTheFirstReportReachTheirRows() throws Exception {
        // With one AC output configured, the first E1 creates the output row, and the later
        // reports have to update it rather than add rows.
        jdbc.update("update qd_device set ac_out_count = 1");
        device = connectDevice("JL0001");
        for (String report : List.of("E1:010108FC0064", "E1:010109010064", "E3:01010001F4")) {
            device.send(StandInDevice.frame(report.substring(0, 2), "00000000", report.substring(3)));
        }
        // Waits for the value from the last frame; the row read next must show the second E1's
        // voltage and the E3 current together.
        await("E3", () -> String.valueOf(redis.opsForValue().get(RedisKeys.getDeviceOutListKey("JL0001"))).contains("\"elec\":\"500\""));
        JSONObject out = page("/sys/qddeviceout/list?deviceId=1").getJSONObject(0);
        assertEquals(List.of("230.5", "500"), List.of(out.getString("cella"), out.getString("elec")));
    }

    @Test
    void singlePhaseMeterAfterTheFirstReportReachesItsRow() throws Exception {
        device = connectDevice("JL0001");
        // Two meter reports differ only in their last field; the checks require Redis and the
        // table row to agree on 1234.57, so the row follows the later report rather than keeping
        // the first.
        for (String electricity : List.of("0001E240", "0001E241")) {
            device.send(StandInDevice.frame("B4", "00000000", "0101" + "0901" + "03E8" + "1388" + "00000064" + "00000032" + "000000C8" + "03E8" + electricity));
        }
        await("B4", () -> String.valueOf(redis.opsForValue().get(RedisKeys.getDeviceMeterListKey("JL0001"))).contains("1234.57"));
        assertEquals(1234.57, page("/sys/qdDeviceMeter/list?deviceId=1").getJSONObject(0).getDoubleValue("electricity"));
    }

    @Test
    void switchPortRowsAndCachedListStayTheSame() throws Exception {
        // With link_count 4 the switch report covers four links; the wait needs links 2 and 4 to
        // show link_status 1.
        jdbc.update("update qd_device set link_count = 4");
        device = connectDevice("JL0001");
        String optical = "09" + "0BB8" + "0FA0" + "0A" + "1388" + "1770";
        device.send(StandInDevice.frame("31", "00000000", "05000000" + optical + "00000001" + "00000002" + "00000003" + "00000004"));
        // The second '31' frame is shorter and has no per-link fields; the rows and cached list
        // from the first frame must survive it.
        device.send(StandInDevice.frame("31", "00000000", "0A000000" + optical));
        await("31", () -> count("select count(*) from qd_device_pbx where link_status = 1 and link in (2, 4)") == 2);
        // count is used here to read the id of the link 2 row.
        long id = count("select id from qd_device_pbx where link = 2");
        // Setting the pbx status through the API shows up in info and as pbxData 2 on the second
        // row of the list.
        assertEquals(0, get("/sys/qddevicepbx/updateStatus/" + id + "/2").getIntValue("code"));
        assertEquals(2, get("/sys/qddevicepbx/info/" + id).getJSONObject("qdDevicePbx").getIntValue("status"));
        assertEquals("2", page("/sys/qddevicepbx/list?deviceId=1").getJSONObject(1).getString("pbxData"));
    }

    @Test
    void deviceCommandsReachTheDeviceAndAreRefusedOffline() throws Exception {
        jdbc.update("insert into qd_device_ip (device_id, serial_number, ip) values (1, 'JL0001', '10.0.0.9')");
        // Each GET command is tried first with the device offline and must be refused, then again
        // online where it must return code 0.
        String[] gets = {"setGprsAddress/1/10.0.0.5:8080", "updateGPRS/1/1", "updateGPS/1/2", "updateShield/1/1", "restartDevice/1/3", "exportFile/1"};
        for (String path : gets) {
            assertEquals(zh("device.not.online"), get("/sys/qddevice/" + path).getString("msg"), path);
        }
        assertEquals(zh("device.not.online"), post("/sys/qddevice/updateLamp/1/1").getString("msg"));
        // leadFile is posted as a form and upgrade as JSON; both are refused offline like the GET
        // commands.
        assertEquals(zh("device.not.online"), postForm(http, "/sys/qddevice/leadFile", Map.of("deviceId", "1")).getString("msg"));
        assertEquals(zh("device.not.online"), postJson("/sys/qddevice/upgrade", Map.of("deviceIds", List.of(1), "url", "/upload/fw.bin")).getString("msg"));
        // oneKeyShield/1 with an empty id list still answers 0 and leaves is_shield at 2.
        assertEquals(0, postJson("/sys/qddevice/oneKeyShield/1", List.of()).getIntValue("code"));
        assertEquals(2, count("select is_shield from qd_device"));

        // The file is removed first so the 200 below can only come from the exportFile call made
        // while online.
        Files.deleteIfExists(Path.of("upload/conf.txt"));
        device = connectDevice("JL0001");
        for (String path : gets) {
            assertEquals(0, get("/sys/qddevice/" + path).getIntValue("code"), path);
        }
        // A fresh client fetches the exported file from the upload path.
        assertEquals(200, send(newClient(), request("/upload/conf.txt")).statusCode());
        assertEquals(0, post("/sys/qddevice/updateLamp/1/1").getIntValue("code"));
        assertEquals(0, postForm(http, "/sys/qddevice/leadFile", Map.of("deviceId", "1")).getIntValue("code"));
        assertEquals(0, postJson("/sys/qddevice/oneKeyShield/2", List.of(1)).getIntValue("code"));
        // Nine frames in send order: six from the GET loop, then the lamp, leadFile and the
        // oneKeyShield/2 frames.
        assertEquals(List.of("FE10000700000006" + "0A0000051F90", "FE1100070000000101", "FE1200070000000102", "FE1400070000000101", "FE1500070000000103",
                "FEF1000700000000", "FE1300070000000101", "FE17000700000000", "FE1400070000000102"), device.received);
        // Only the GPRS, device-operation and lamp commands leave operation-log entries, in that
        // order.
        assertEquals(List.of("GPRS开关", "设备操作", "警灯开关"), jdbc.queryForList("select operation_module from sys_operation_log order by id", String.class));
        // After oneKeyShield/2 reaches the device, is_shield still reads 2 in the table.
        assertEquals(2, count("select is_shield from qd_device"));
        assertNull(get("/sys/qddevice/queryLamp/1").get("alarmLamp"));

        // The version type reads 4 before the upgrade and 1 once it has been accepted.
        assertEquals(4, postForm(http, "/sys/qddevice/selectVersionsType", Map.of("deviceIds", "[1]")).getJSONArray("list").getJSONObject(0).getIntValue("type"));
        assertEquals(0, postJson("/sys/qddevice/upgrade", Map.of("deviceIds", List.of(1), "url", "/upload/fw.bin")).getIntValue("code"));
        // Acceptance is marked in Redis as T under upgrade_code followed by the serial.
        await("upgrade", () -> "T".equals(redis.opsForValue().get("upgrade_codeJL0001")));
        // received(device, 11) asks for eleven frames, so indices 9 and 10 are the two upgrade
        // frames after the nine above.
        assertEquals(List.of("FEF2000700FFFF00", "FEF300070000000E" + "2F75706C6F61642F66772E62696E"), received(device, 11).subList(9, 11));
        assertEquals(1, postForm(http, "/sys/qddevice/selectVersionsType", Map.of("deviceIds", "[1]")).getJSONArray("list").getJSONObject(0).getIntValue("type"));
    }

    @Test
    void devicesListedShownEditedAndDeleted() throws Exception {
        // A second device with coordinates is added; it is the one getDeviceAll returns first.
        jdbc.update("insert into qd_device (device_id, serial_number, status, lon, lat) values (2, 'JL0002', 2, '116.3', '39.9')");
        assertEquals(2, get("/sys/qddevice/list").getJSONObject("page").getIntValue("totalCount"));
        // queryList matches a partial serial, so '0002' finds JL0002 alone.
        assertEquals(1, postJson("/sys/qddevice/queryList", Map.of("serialNumber", "0002")).getJSONObject("page").getIntValue("totalCount"));
        assertEquals(2, get("/sys/qddevice/getAllDeviceIdAndSN").getJSONArray("list").size());
        assertEquals("JL0002", get("/sys/qddevice/getDeviceAll").getJSONArray("data").getJSONObject(0).getString("serialNumber"));
        // info takes temp from the cached device JSON: null with only the table row, 21.5 once the
        // cache holds it.
        assertNull(get("/sys/qddevice/info/1").getJSONObject("qdDevice").get("temp"));
        redis.opsForValue().set(RedisKeys.getDeviceKey("JL0001"), "{\"deviceId\":1,\"serialNumber\":\"JL0001\",\"temp\":21.5}");
        assertEquals(21.5, get("/sys/qddevice/info/1").getJSONObject("qdDevice").getDoubleValue("temp"));

        // A managed pbx row is seeded so the check below can show that a successful update clears
        // it.
        jdbc.update("insert into qd_device_pbx_managed (device_id, serial_number, link) values (1, 'JL0001', 1)");
        Map<String, Object> edit = Map.of("deviceId", 1, "serialNumber", "JL0001", "status", 2, "isShield", 2, "tempMin", 5, "tempMax", 40, "address", "机房");
        // The edit is refused while offline with update.device.alert2, then succeeds online,
        // sending one frame with the new limits.
        assertEquals(zh("update.device.alert2"), postJson("/sys/qddevice/update", edit).getString("msg"));
        device = connectDevice("JL0001");
        assertEquals(0, postJson("/sys/qddevice/update", edit).getIntValue("code"));
        assertEquals("FE42000700000006" + "0301" + "0032" + "0190", device.received.get(0));
        // The address reaches both the table and the cached device JSON, and the managed pbx rows
        // are gone.
        assertEquals("机房", jdbc.queryForObject("select address from qd_device where device_id = 1", String.class));
        assertEquals(0, count("select count(*) from qd_device_pbx_managed"));
        assertEquals("机房", JSON.parseObject(redis.opsForValue().get(RedisKeys.getDeviceKey("JL0001"))).getString("address"));

        // Door rows exist for both devices so the delete can be shown to remove only device 1's
        // rows.
        jdbc.update("insert into qd_device_door (device_id, serial_number, setno) values (1, 'JL0001', 1), (2, 'JL0002', 1)");
        jdbc.update("insert into qd_alert (device_id, device_sn, alert_type, alert_id, status, type) values (1, 'JL0001', 1, 1, 1, 1)");
        jdbc.update("insert into qd_work_order (order_no, device_id, device_sn, alert_id, status) values ('W1', 1, 'JL0001', 1, 1)");
        jdbc.update("insert into fixed_assets (name, type, asset_bind_id) values ('柜', 1, 1)");
        redis.opsForValue().set(RedisKeys.getDeviceDoorListKey("JL0001"), "[]");
        // Deleting device 1 removes its door rows, alerts and work orders, leaves no fixed asset
        // bound, and drops the door cache key, while device 2's door row stays.
        assertEquals(0, postJson("/sys/qddevice/delete", List.of(1)).getIntValue("code"));
        assertEquals(List.of(1L, 0L, 0L, 0L), List.of(count("select count(*) from qd_device"), count("select count(*) from qd_device_door where device_id = 1"),
                count("select count(*) from qd_alert") + count("select count(*) from qd_work_order"), count("select count(*) from fixed_assets where asset_bind_id is not null")));
        assertFalse(redis.hasKey(RedisKeys.getDeviceDoorListKey("JL0001")));
        assertEquals(1, count("select count(*) from qd_device_door"));
    }

    @Test
    void openConfigStoredFromAFileUnderTheWorkingDirectoryOnly() throws Exception {
        // The seeded open_config is returned as stored.
        assertTrue(get("/sys/qddevice/getOpenConfig/1").getJSONObject("openConfig").getJSONObject("function").containsKey("pbx"));
        jdbc.update("update qd_device set open_config = null");
        // With open_config null, a default comes back with overview and restart turned on.
        JSONObject basic = get("/sys/qddevice/getOpenConfig/1").getJSONObject("openConfig");
        assertEquals(List.of(true, true), List.of(basic.getJSONObject("function").getBooleanValue("overview"), basic.getJSONObject("deviceSet").getBooleanValue("restart")));

        jdbc.update("insert into qd_device_alert_out (device_id, serial_number, warnno, type) values (1, 'JL0001', '1', 1)");
        // The file is written under target and the url names it from the working directory.
        Path file = Files.writeString(Path.of("target/open-config.json"), "{\"function\":{\"camera\":true},\"alertOut\":{\"1\":\"烟感\"}}");
        // A successful import deletes the file, stores a config that has camera on, names the
        // alert output from the file's alertOut map and writes the config to Redis.
        assertEquals(0, postJson("/sys/qddevice/addOpenConfig", Map.of("deviceIds", List.of(1), "url", "/target/open-config.json")).getIntValue("code"));
        assertFalse(Files.exists(file));
        assertTrue(get("/sys/qddevice/getOpenConfig/1").getJSONObject("openConfig").getJSONObject("function").getBooleanValue("camera"));
        assertEquals("烟感", jdbc.queryForObject("select name from qd_device_alert_out", String.class));
        assertTrue(redis.opsForValue().get(RedisKeys.getDeviceOpenConfigKey("JL0001")).contains("camera"));
        // A url that climbs out with .. is refused with the message 开局失败1.
        assertEquals("开局失败1", postJson("/sys/qddevice/addOpenConfig", Map.of("deviceIds", List.of(1), "url", "/../open-config.json")).getString("msg"));
    }

    /**
     * Builds one import row with 22 values, as many as the template's header cells; only the
     * serial, IP, group at index 8 and longitude at index 16 vary, with latitude fixed at 30.2.
     */
    private List<String> row(String sn, String ip, String group, String lon) {
        return List.of(sn, ip, "255.255.255.0", "10.0.0.1", "8080", "", "Acme", "供", group, "", "", "Y", "浙江", "杭州", "西湖", "一号路", lon, "30.2", "", "", "", "N");
    }

    @Test
    void devicesExportedAndImportedWithTheirRefusals() throws Exception {
        jdbc.update("insert into qd_region (region_id, region_name, region_code) values (5, '华东', '1')");
        jdbc.update("insert into qd_device (device_id, serial_number, status, region_id, is_shield) values (2, 'JL0002', 1, 5, 1)");
        jdbc.update("insert into qd_device_ip (device_id, serial_number, ip, netmask, broadcast, port) values (1, 'JL0001', '10.0.0.8', '255.255.255.0', '10.0.0.1', '8080'),"
                + " (2, 'JL0002', '10.0.0.7', '255.255.255.0', '10.0.0.1', '8080')");
        // The export is read back as an HSSF workbook; row index 2 has to hold JL0002 with its IP,
        // the online text and the region name.
        HSSFWorkbook export = new HSSFWorkbook(new ByteArrayInputStream(send(http, request("/sys/qddevice/deviceExport")).body()));
        assertEquals(List.of("JL0002", "10.0.0.7", zh("online"), "华东"), List.of(export.getSheetAt(0).getRow(2).getCell(0).getStringCellValue(),
                export.getSheetAt(0).getRow(2).getCell(1).getStringCellValue(), export.getSheetAt(0).getRow(2).getCell(5).getStringCellValue(),
                export.getSheetAt(0).getRow(2).getCell(8).getStringCellValue()));
        HSSFWorkbook template = new HSSFWorkbook(new ByteArrayInputStream(send(http, request("/sys/qddevice/downloadTemplate")).body()));
        // The template has 22 header cells and no data rows.
        assertEquals(List.of(22, 0), List.of((int) template.getSheetAt(0).getRow(0).getLastCellNum(), template.getSheetAt(0).getLastRowNum()));

        // Four bad rows, each reported with its own message key followed by the serial: an
        // unregistered serial, an IP with a 300 octet, a group that is no region, and a longitude
        // that is not a number.
        String refused = postForm(http, "/sys/qddevice/deviceImport", Map.of("url", uploadFile("d.xlsx", xlsx(List.of(row("JL0009", "10.0.0.9", "", "1"),
                row("JL0002", "10.0.0.300", "", "1"), row("JL0001", "10.0.0.8", "西北", "1"), row("JL0001", "10.0.0.8", "", "东经")))))).getString("msg");
        for (String part : List.of(zh("import.device.error.4") + "JL0009", zh("import.device.error.5") + "JL0002", zh("import.device.error.6") + "JL0001",
                zh("import.device.error.7") + "JL0001")) {
            assertTrue(refused.contains(part), part);
        }
        // A file mixing good and bad rows still starts its answer with import.success and lists
        // the rows it did not apply.
        String imported = postForm(http, "/sys/qddevice/deviceImport", Map.of("url", uploadFile("d.xlsx", xlsx(List.of(row("JL0001", "10.0.0.9", "华东", "120.1"),
                row("JL0002", "10.0.0.7", "华东", "1"), row("JL0001", "10.0.0.8", "", "东经")))))).getString("msg");
        assertTrue(imported.startsWith(zh("import.success")) && imported.contains(zh("import.device.error.1") + "JL0001"), imported);
        // 跳过的行列出，设备未接受的布防不记入
        assertTrue(imported.contains(zh("import.device.error.7") + "JL0001") && imported.contains(zh("import.device.error.2") + "JL0002"), imported);
        // JL0002 keeps its is_shield of 1.
        assertEquals(1, count("select is_shield from qd_device where device_id = 2"));
        // Device 1 takes brand and longitude from the accepted row and region 5 from the group
        // name 华东.
        assertEquals(Map.of("brand", "Acme", "region_id", 5L, "lon", "120.1"), jdbc.queryForMap("select brand, region_id, lon from qd_device where device_id = 1"));
        // 设备接受导入的新 IP 后，大屏告警列表显示新 IP
        jdbc.update("insert into qd_alert (device_id, device_sn, alert_type, alert_id, status, type) values (1, 'JL0001', 1, 1, 1, 1)");
        // With the device offline the dashboard alert list still shows the old IP 10.0.0.8.
        assertEquals("10.0.0.8", get("/sys/qddevice/getHomeThreeDate").getJSONObject("data").getJSONArray("deviceAlertList").getJSONObject(0).getString("ip"));
        device = connectDevice("JL0001");
        // The same import repeated with the device online changes the IP shown to 10.0.0.9.
        postForm(http, "/sys/qddevice/deviceImport", Map.of("url", uploadFile("d.xlsx", xlsx(List.of(row("JL0001", "10.0.0.9", "华东", "120.1"))))));
        assertEquals("10.0.0.9", get("/sys/qddevice/getHomeThreeDate").getJSONObject("data").getJSONArray("deviceAlertList").getJSONObject(0).getString("ip"));
        // An import url that climbs out with .. is refused with the.import.failed.
        assertEquals(zh("the.import.failed"), postForm(http, "/sys/qddevice/deviceImport", Map.of("url", "/../d.xlsx")).getString("msg"));
    }

    @Test
    void dashboardsCountDevicesTerminalsAlertsAndOrders() throws Exception {
        // Device 1 online and armed with coordinates, device 2 offline and unarmed, one terminal
        // per status, three alerts (status 1 today, status 2 today, status 2 two days ago) and one
        // work order today.
        jdbc.update("update qd_device set status = 1, is_shield = 1, lon = '120.1', lat = '30.2'");
        jdbc.update("insert into qd_device (device_id, serial_number, status, is_shield) values (2, 'JL0002', 2, 2)");
        jdbc.update("insert into qd_terminal (ip_address, name, status) values ('10.1.1.1', 'a', 1), ('10.1.1.2', 'b', 2)");
        jdbc.update("insert into qd_device_alert_in (id, device_id, warnno, child_warnno, state) values (1, 1, 1, '1', 1)");
        jdbc.update("insert into qd_alert (device_id, device_sn, alert_type, alert_id, status, type, create_time) values "
                + "(1, 'JL0001', 1, 1, 1, 1, now()), (1, 'JL0001', 1, 1, 2, 1, now()), (1, 'JL0001', 1, 1, 2, 1, now() - interval 2 day)");
        jdbc.update("insert into qd_work_order (order_no, device_id, device_sn, alert_id, status, create_time) values ('W1', 1, 'JL0001', 1, 1, now())");

        JSONObject home = get("/sys/qddevice/getHomeDate").getJSONObject("data");
        // From these rows: 2 devices, 1 online, 1 armed, 1 device with alerts, 3 alerts in all and
        // a handled count of 1.
        assertEquals(List.of(2, 1, 1, 1, 3, 1), List.of(home.getIntValue("deviceCount"), home.getIntValue("deviceOnCount"), home.getIntValue("deviceDefenceCount"),
                home.getIntValue("deviceAlertCount"), home.getIntValue("alertCount"), home.getIntValue("handleCount")));
        assertEquals(List.of(2, 0, 1), List.of(home.getJSONArray("dataList").getJSONObject(0).getIntValue("count"),
                home.getJSONArray("dataList").getJSONObject(1).getIntValue("count"), home.getJSONArray("dataList").getJSONObject(2).getIntValue("count")));
        assertEquals(50.0, home.getJSONObject("dataMap").getDoubleValue("rate"));
        JSONObject two = get("/sys/qddevice/getHomeTwoDate").getJSONObject("data");
        // With one of two devices and one of two terminals up, both rates read 50; alertToDayCount
        // is 2 because the alert from two days ago is left out, and one alert is untreated.
        assertEquals(List.of(50, 50, 2, 1, 1), List.of(two.getIntValue("deviceRate"), two.getIntValue("terminalRate"), two.getIntValue("alertToDayCount"),
                two.getIntValue("untreatedAlertCount"), two.getIntValue("orderCount")));
        // JL0001 tops the alert ranking with all three alerts.
        assertEquals(List.of(3, "JL0001"), List.of(two.getJSONArray("alertDeviceTop").getJSONObject(0).getIntValue("count"), two.getJSONArray("alertDeviceTop").getJSONObject(0).getString("name")));
        assertEquals(2, two.getJSONArray("dayTopList").getJSONObject(0).getIntValue("count"));
        // One untreated alert out of three for JL0001 is shown as 33%.
        assertEquals("33%", two.getJSONArray("mapDeviceList").getJSONObject(0).getString("alertNotRate"));
        JSONObject three = get("/sys/qddevice/getHomeThreeDate").getJSONObject("data");
        assertEquals(List.of(3, 3, 2), List.of(three.getIntValue("alertCount"), three.getIntValue("alertOfCount"), three.getIntValue("deviceCount")));
        assertFalse(three.getJSONArray("deviceRate").isEmpty());
        // statistics without a region returns both devices, while region 9 matches none.
        assertEquals(2, postForm(http, "/sys/qddevice/statistics", Map.of()).getJSONArray("data").size());
        assertEquals(0, postForm(http, "/sys/qddevice/statistics", Map.of("regionId", "9")).getJSONArray("data").size());
        assertEquals(2, get("/sys/qddevice/statisticsmap").getJSONArray("data").size());
    }

    @Test
    void maintainerPageShowsTheDeviceAndActsForKnownAccountsOnly() throws Exception {
        // Account 7 is active (status 1) and account 8 has status 2; below, 8 and the missing id
        // 404 are refused and only 7 may act.
        jdbc.update("insert into qd_account (id, account, name, status) values (7, '13800000007', 'ops', 1), (8, '13800000008', 'off', 2)");
        jdbc.update("insert into qd_device_ip (device_id, serial_number, ip) values (1, 'JL0001', '10.0.0.9')");
        jdbc.update("insert into qd_device_door (device_id, serial_number, setno, switchs) values (1, 'JL0001', 1, 2)");
        jdbc.update("insert into qd_device_out (device_id, serial_number, pno, type, status) values (1, 'JL0001', 1, 1, 1)");
        jdbc.update("insert into qd_device_pbx (device_id, serial_number, link, status) values (1, 'JL0001', 3, 1)");
        jdbc.update("insert into qd_device_ac (device_id, serial_number, type, ac_no) values (1, 'JL0001', 1, 1)");
        jdbc.update("insert into qd_device_alert_in (id, device_id, warnno, child_warnno, state) values (1, 1, 1, '1', 1)");
        jdbc.update("insert into qd_alert (device_id, device_sn, alert_type, alert_id, status, type, create_time) values (1, 'JL0001', 1, 1, 1, 1, now())");
        // Ten handled alerts from an older date sit alongside the current one; the alert part
        // still has to list the status 1 alert first.
        jdbc.update("insert into qd_alert (device_id, device_sn, alert_type, alert_id, status, type, create_time) values " + String.join(",", Collections.nCopies(10, "(1, 'JL0001', 1, 1, 2, 1, '2020-01-01')")));
        // W1 is a handled order (status 2) for account 7, which statistics/7/2 counts as 1.
        jdbc.update("insert into qd_work_order (order_no, device_id, device_sn, alert_id, alert_type, status, account_id) values ('W1', 1, 'JL0001', 1, 1, 2, 7)");
        // The cached door list uses the real door row id so that opening the door can update that
        // entry.
        redis.opsForValue().set(RedisKeys.getDeviceDoorListKey("JL0001"), "[{\"id\":" + count("select id from qd_device_door") + ",\"switchs\":2}]");

        // A new client with no login reaches the device-detail pages.
        HttpClient app = newClient();
        String page = new String(send(app, request("/showDetail/init/JL0001")).body(), StandardCharsets.UTF_8);
        assertTrue(page.contains("<title>设备详情</title>"), page);
        // Each data part of the page answers code 0 for a known serial.
        for (String part : List.of("info", "door", "ip", "out", "ac", "pbx", "alert")) {
            assertEquals(0, get(app, "/showDetail/" + part + "/JL0001").getIntValue("code"), part);
        }
        assertEquals(1, get(app, "/showDetail/alert/JL0001").getJSONArray("qdAlertList").getJSONObject(0).getIntValue("status"));
        // An unknown serial is answered with device.not.initialized.
        assertEquals(zh("device.not.initialized"), get(app, "/showDetail/info/JL0404").getString("msg"));
        assertEquals(1, get(app, "/showDetail/deviceList").getJSONObject("page").getIntValue("totalCount"));
        assertEquals(1, JSON.parseObject(get(app, "/showDetail/statistics/7/2").getString("orderList")).getIntValue("count"));

        // The out and pbx ids are read from the rows seeded above and placed in the action paths.
        long out = count("select id from qd_device_out");
        long pbx = count("select id from qd_device_pbx");
        // %s is the account id; each action is tried with 404 and 8 before any device is
        // connected, then with 7 once it is.
        List<String> acts = List.of("openDoor/%s/JL0001/1", "restartDevice/%s/JL0001/3", "setOut/%s/" + out + "/2", "setPbx/%s/" + pbx + "/2");
        for (String act : acts) {
            assertEquals("无权限操作！", get(app, "/showDetail/" + String.format(act, 404)).getString("msg"), act);
            assertEquals("无权限操作！", get(app, "/showDetail/" + String.format(act, 8)).getString("msg"), act);
        }
        device = connectDevice("JL0001");
        for (String act : acts) {
            assertEquals(0, get(app, "/showDetail/" + String.format(act, 7)).getIntValue("code"), act);
        }
        // One frame per action, in order; the door cache then shows switchs 1, the out and pbx
        // rows status 2, and the door log entry names 'ops' as operator.
        assertEquals(List.of("FE5100070000000201" + "01", "FE1500070000000103", "FEE20007000000020102", "FE3000070000000203" + "02"), device.received);
        assertEquals(List.of(1, 2, 2), List.of(JSON.parseArray(redis.opsForValue().get(RedisKeys.getDeviceDoorListKey("JL0001"))).getJSONObject(0).getIntValue("switchs"),
                jdbc.queryForObject("select status from qd_device_out", Integer.class), jdbc.queryForObject("select status from qd_device_pbx", Integer.class)));
        assertEquals("ops", jdbc.queryForObject("select operator_name from sys_operation_log where operation_module = '箱门'", String.class));
        // With the door cache deleted, opening the door still answers code 0.
        redis.delete(RedisKeys.getDeviceDoorListKey("JL0001"));
        assertEquals(0, get(app, "/showDetail/openDoor/7/JL0001/2").getIntValue("code"));
    }
}
