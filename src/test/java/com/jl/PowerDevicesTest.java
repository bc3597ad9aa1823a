/*
 * Integration tests for the power-device modules: each test feeds hex report frames straight into
 * a device service, then reads the result back through the HTTP API, JDBC and Redis. For commands
 * the test connects a device for JL0001 and compares the exact hex frames it receives, in order.
 * Setup clears every table the tests touch, inserts device 1 with serial JL0001, two AC outputs
 * and three RS-485 ports, and logs in as admin, so each test starts from the same state. In the
 * sent frames checked here, FE and the command byte come first, and the byte just before the
 * payload equals the payload length in bytes, for example 02 before the payload 0102.
 */
package com.jl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jl.common.utils.RedisKeys;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.service.QdDeviceCircuitBreakerService;
import com.jl.modules.sys.service.QdDeviceKwhService;
import com.jl.modules.sys.service.QdDeviceMeterService;
import com.jl.modules.sys.service.QdDeviceMeterTwoService;
import com.jl.modules.sys.service.QdDeviceOutService;
import com.jl.modules.sys.service.QdDeviceOutSetService;
import com.jl.modules.sys.service.QdDeviceRateService;
import com.jl.modules.sys.service.QdDeviceSensorCurrService;
import com.jl.modules.sys.service.QdDeviceSensorVolService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.QdDeviceSolarEnergyService;
import com.jl.modules.sys.service.QdDeviceUpsService;
import com.jl.modules.sys.service.QdDeviceZchService;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 电源类设备：输出口、输出控制、串口、定时、电量、空开、电表、太阳能、UPS、重合闸、变送器（JOBS §7）
 */
class PowerDevicesTest extends ApiTest {
    /**
     * Services are called directly to inject device reports without a network link, while
     * controllers are exercised over HTTP.
     */
    @Autowired
    private QdDeviceService qdDeviceService;
    @Autowired
    private QdDeviceOutService outService;
    @Autowired
    private QdDeviceOutSetService outSetService;
    @Autowired
    private QdDeviceRateService rateService;
    @Autowired
    private QdDeviceKwhService kwhService;
    @Autowired
    private QdDeviceCircuitBreakerService breakerService;
    @Autowired
    private QdDeviceMeterService meterService;
    @Autowired
    private QdDeviceMeterTwoService meterTwoService;
    @Autowired
    private QdDeviceSolarEnergyService solarService;
    @Autowired
    private QdDeviceUpsService upsService;
    @Autowired
    private QdDeviceZchService zchService;
    @Autowired
    private QdDeviceSensorVolService sensorVolService;
    @Autowired
    private QdDeviceSensorCurrService sensorCurrService;

    /**
     * Runs before every test, and the deletes come first so rows left by earlier tests cannot
     * change the counts or list indexes asserted below.
     */
    @BeforeEach
    void oneDevice() throws Exception {
        for (String table : List.of("qd_device", "qd_device_out", "qd_device_out_set", "qd_device_rate", "qd_time_switch", "qd_device_kwh",
                "qd_device_circuit_breaker", "qd_device_meter", "qd_device_meter_two", "qd_device_solar_energy", "qd_device_ups", "qd_device_zch",
                "qd_device_alert_in", "sys_operation_log")) {
            // Table names come only from the fixed list above; sys_operation_log is emptied so the
            // single-row operation-log query later sees just this test's entry.
            jdbc.update("delete from " + table);
        }
        // ac_out_count 2 and rs485_count 3 are used later: the serial-port list reports three rows
        // although the test inserts none.
        jdbc.update("insert into qd_device (device_id, serial_number, status, ac_out_count, rs485_count) values (1, 'JL0001', 2, 2, 3)");
        loginAdmin();
    }

    /**
     * Reloads device 1 on every call, so each service call gets the row as the previous report
     * left it.
     */
    private QdDeviceEntity dev() {
        return qdDeviceService.selectById(1L);
    }

    @Test
    void outputsReportedListedSwitchedRenamedAndExported() throws Exception {
        // Each E1 record is six bytes and starts with the output number, so this frame covers
        // outputs 1, 2 and 3.
        outService.devicePower(frame("E1", "010100EB0064" + "020000000000" + "030100F00032"), dev());
        assertEquals(List.of(1, 1, 2), jdbc.queryForList("select type from qd_device_out order by pno", Integer.class));
        // Output 1 is re-sent with 00FA (250) instead of 00EB (235) and reads back as 25.0, so
        // cella is kept in tenths, both in the Redis list and in the table.
        outService.devicePower(frame("E1", "050500000000" + "010100FA0064" + "040100000000"), dev());
        JSONArray cached = redisList(RedisKeys.getDeviceOutListKey("JL0001"));
        assertEquals(List.of("25.0", "4"), List.of(cached.getJSONObject(0).getString("cella"), String.valueOf(cached.size())));
        assertEquals("25.0", jdbc.queryForObject("select cella from qd_device_out where pno = 1", String.class));
        // E3 report for output 1: 0000C8 is 200, which lands in elec while cella keeps 25.0 from
        // the power report.
        outService.deviceCurrent(frame("E3", "0101" + "0000C8"), dev());
        JSONObject port1 = redisList(RedisKeys.getDeviceOutListKey("JL0001")).getJSONObject(0);
        assertEquals(List.of("25.0", "200"), List.of(port1.getString("cella"), port1.getString("elec")));
        assertEquals(3L, redis.opsForList().size(RedisKeys.getHistoryKey("JL0001", 2)));
        assertTrue(Files.readString(Paths.get("target/device-logs/JL0001.txt")).contains("1,25.0,100"));

        // An active alert for device 1 with child_warnno '2' makes the list mark the row at index
        // 1 with alarmStatus 1.
        jdbc.update("insert into qd_device_alert_in (device_id, warnno, child_warnno, state, switchs) values (1, 1, '2', 1, '1')");
        JSONArray rows = get("/sys/qddeviceout/list?deviceId=1").getJSONObject("page").getJSONArray("list");
        assertEquals(List.of(1, 2, 1, 2), column(rows, "pno"));
        assertEquals(1, rows.getJSONObject(1).getIntValue("alarmStatus"));
        // The first listed output's id is reused below for info, switching, renaming and export.
        long id = rows.getJSONObject(0).getLongValue("id");
        assertEquals(4, get("/sys/qddeviceout/getListById/1").getJSONArray("list").size());
        assertEquals(4, get("/sys/qddeviceout/getDeviceOutData/1").getJSONArray("data").size());
        assertEquals("25.0", get("/sys/qddeviceout/info/" + id).getJSONObject("qdDeviceOut").getString("cella"));
        // The last path segment changes the result from no rows for 1 to all four rows for 2.
        assertEquals(List.of(0, 4), List.of(get("/sys/qddeviceout/getOutInfoList/1/1").getJSONArray("list").size(), get("/sys/qddeviceout/getOutInfoList/1/2").getJSONArray("list").size()));

        // No device is connected yet, so the switch command cannot be delivered and the reply
        // carries the all.error message.
        assertEquals(zh("all.error"), get("/sys/qddeviceout/updateStatus/" + id + "/2").getString("msg"));
        // From here device.received records every frame in order, so each index checked below
        // depends on how many commands were sent before it.
        device = connectDevice("JL0001");
        assertEquals(0, get("/sys/qddeviceout/updateStatus/" + id + "/2").getIntValue("code"));
        // E2 payload 01 02 is output number 1 and requested status 2, and the table row then holds
        // status 2.
        assertEquals("FEE20007000000020102", device.received.get(0));
        assertEquals(2, jdbc.queryForObject("select status from qd_device_out where id = ?", Integer.class, id));
        // The switch writes one operation-log row with module 输出.
        assertEquals("输出", jdbc.queryForObject("select operation_module from sys_operation_log", String.class));
        // Switching all outputs of device 1 to 1 sends a single E4 frame with payload 01 and
        // leaves no output at status 2.
        assertEquals(0, get("/sys/qddeviceout/updateStatusAll/1/1").getIntValue("code"));
        assertEquals("FEE400070000000101", device.received.get(1));
        assertEquals(0, jdbc.queryForObject("select count(*) from qd_device_out where status = 2", Integer.class));
        get("/sys/qddeviceout/testUpdateStatusAll/1/2");
        assertEquals(6, device.received.size());

        // Timers for device 2 and device 1 both sit on output 1, so the rename below shows that
        // only rows of the same device follow it.
        jdbc.update("insert into qd_time_switch (device_id, serial_number, pno, object_name) values (2, 'JL0002', 1, '泵'), (1, 'JL0001', 1, '灯')");
        jdbc.update("update qd_device_out set name = '灯' where id = ?", id);
        JSONObject out = get("/sys/qddeviceout/info/" + id).getJSONObject("qdDeviceOut");
        out.put("name", "照明");
        // maxElec 999 goes out as the E5 payload 01 03E7, output 1 followed by 999 in two bytes,
        // with length 03.
        out.put("maxElec", "999");
        assertEquals(0, postJson("/sys/qddeviceout/update", out).getIntValue("code"));
        // Ordered by device_id descending: device 2's timer keeps 泵 and device 1's timer follows
        // the rename to 照明.
        assertEquals(List.of("泵", "照明"), jdbc.queryForList("select object_name from qd_time_switch order by device_id desc", String.class));
        // Index 6 is the seventh frame, because six were sent before this update.
        assertEquals("FEE500070000000301" + "03E7", device.received.get(6));

        // The export is read as an .xls workbook; row 1 is the first row under the header, with
        // the name in column 1.
        HSSFWorkbook names = new HSSFWorkbook(new ByteArrayInputStream(send(http, request("/sys/qddeviceout/exportName/1")).body()));
        assertEquals("照明", names.getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
        // Import rows are output number then name, so the uploaded row renames output 2 to 风扇.
        JSONObject imported = upload("/sys/qddeviceout/importName/1", "excelFile", "names.xlsx", xlsx(List.of(List.of("2", "风扇"))), Map.of());
        assertEquals(zh("import.success"), imported.getString("msg"));
        assertEquals("风扇", jdbc.queryForObject("select name from qd_device_out where pno = 2", String.class));

        // A manual save of pno 9 followed by deleting it by id leaves the four reported outputs.
        postJson("/sys/qddeviceout/save", Map.of("deviceId", 1, "serialNumber", "JL0001", "pno", 9, "type", 1));
        long saved = jdbc.queryForObject("select id from qd_device_out where pno = 9", Long.class);
        postJson("/sys/qddeviceout/delete", List.of(saved));
        assertEquals(4, jdbc.queryForObject("select count(*) from qd_device_out", Integer.class));
    }

    @Test
    void outputRelaysReportedAndSwitched() throws Exception {
        // EB records are two bytes, output number then state; the second report changes output 1
        // from 01 to 02 and adds output 3, so rows are updated by output number rather than
        // duplicated.
        outSetService.deviceOutSet(frame("EB", "0101" + "0202"), dev());
        outSetService.deviceOutSet(frame("EB", "0102" + "0202" + "0301"), dev());
        assertEquals(List.of(2, 2, 1), jdbc.queryForList("select state from qd_device_out_set order by pno", Integer.class));
        JSONArray rows = get("/sys/qddeviceoutset/list?deviceId=1").getJSONObject("page").getJSONArray("list");
        long id = rows.getJSONObject(0).getLongValue("id");
        device = connectDevice("JL0001");
        assertEquals(0, get("/sys/qddeviceoutset/updateOutSetStatus/" + id + "/1").getIntValue("code"));
        // EB payload 01 01 switches output 1 to state 1, which the info endpoint then shows.
        assertEquals("FEEB0007000000020101", device.received.get(0));
        assertEquals(1, get("/sys/qddeviceoutset/info/" + id).getJSONObject("qdDeviceOutSetEntity").getIntValue("state"));
        // pno 4 is saved as the fourth list row, updated, then deleted, leaving the three reported
        // relays.
        postJson("/sys/qddeviceoutset/save", Map.of("deviceId", 1, "pno", 4, "state", 2));
        JSONObject four = get("/sys/qddeviceoutset/list?deviceId=1").getJSONObject("page").getJSONArray("list").getJSONObject(3);
        four.put("state", 1);
        postJson("/sys/qddeviceoutset/update", four);
        postJson("/sys/qddeviceoutset/delete", List.of(four.getLongValue("id")));
        assertEquals(3, jdbc.queryForObject("select count(*) from qd_device_out_set", Integer.class));
    }

    @Test
    void serialPortsSeededSetQueriedAndReported() throws Exception {
        // No rate rows are inserted and setup emptied the table, yet three are listed, matching
        // rs485_count 3.
        assertEquals(3, get("/sys/qdDeviceRate/list?deviceId=1").getJSONObject("page").getIntValue("totalCount"));
        device = connectDevice("JL0001");
        Map<String, Object> rate = Map.of("deviceId", 1, "selectPortList", 2, "rate", 9600, "dataType", 8, "stopType", 1, "checkType", 0,
                "flowType", 0, "ip", "192.168.1.100", "port", 8080, "type", 1);
        assertEquals(0, postJson("/sys/qdDeviceRate/setRate", rate).getIntValue("code"));
        // Setting port 2 is followed by a 61 query frame with payload 02 for the same port.
        assertEquals(List.of("FE60000700000010" + "02" + "00002580" + "08010000" + "C0A80164" + "1F90" + "01", "FE6100070000000102"),
                received(device, 2).subList(0, 2));
        get("/sys/qdDeviceRate/query/1/3");
        assertEquals("FE6100070000000103", received(device, 3).get(2));

        rateService.deviceSelectRate(frame("61", "02" + "00004B00" + "08010000" + "C0A80165" + "1F91" + "00"), dev());
        // Spring's queryForMap keeps the select order, so the values compare as rate, ip, port.
        assertEquals(List.of("19200", "192.168.1.101", "8081"), List.of(jdbc.queryForMap("select rate, ip, port from qd_device_rate where mcu_number = 2")
                .values().stream().map(String::valueOf).toArray()));
        long id = jdbc.queryForObject("select id from qd_device_rate where mcu_number = 3", Long.class);
        JSONObject row = get("/sys/qdDeviceRate/info/" + id).getJSONObject("qdDeviceRate");
        row.put("rate", 4800);
        postJson("/sys/qdDeviceRate/update", row);
        postJson("/sys/qdDeviceRate/delete", List.of(id));
        assertEquals(2, jdbc.queryForObject("select count(*) from qd_device_rate", Integer.class));
    }

    @Test
    void timersOnePerOutput() throws Exception {
        // Only outputs 1 and 3 are reported, and output 3 is named so its timer label uses that
        // name.
        outService.devicePower(frame("E1", "010100EB0064" + "030100F00032"), dev());
        jdbc.update("update qd_device_out set name = '水泵' where pno = 3");
        assertEquals(0, postJson("/sys/qdTimeSwitch/save", Map.of("deviceId", 1, "pno", 1)).getIntValue("code"));
        // A second timer on the same output is refused with the time.switch.error message.
        assertEquals(zh("time.switch.error"), postJson("/sys/qdTimeSwitch/save", Map.of("deviceId", 1, "pno", 1)).getString("msg"));
        postJson("/sys/qdTimeSwitch/save", Map.of("deviceId", 1, "pno", 3));
        JSONArray timers = get("/sys/qdTimeSwitch/list?deviceId=1").getJSONObject("page").getJSONArray("list");
        // Unnamed output 1 is labelled with the device.overview.16 text plus its number, and named
        // output 3 with 水泵.
        assertEquals(List.of(zh("device.overview.16") + 1, "水泵"), List.of(timers.getJSONObject(0).getString("objectName"), timers.getJSONObject(1).getString("objectName")));
        JSONArray names = get("/sys/qdTimeSwitch/getAllObjectName/1").getJSONArray("list");
        // The second entry joins the device.overview.17 text, a number and the name 水泵 in
        // brackets.
        assertEquals(zh("device.overview.17") + "1 (水泵)", names.getJSONObject(1).getString("name"));
        long id = timers.getJSONObject(0).getLongValue("id");
        assertEquals(1, get("/sys/qdTimeSwitch/info/" + id).getJSONObject("qdTimeSwitch").getIntValue("pno"));
        // Re-saving the timer with its own output 1 is accepted, unlike the second save above.
        assertEquals(0, postJson("/sys/qdTimeSwitch/update", Map.of("id", id, "pno", 1)).getIntValue("code"));
        postJson("/sys/qdTimeSwitch/delete", List.of(id));
        assertEquals(1, jdbc.queryForObject("select count(*) from qd_time_switch", Integer.class));
    }

    @Test
    void energyBreakersAndMetersReportedAndCommanded() throws Exception {
        // 4B records are a channel byte then a four-byte value in hundredths: 000004D2 is 1234,
        // listed as 12.34.
        kwhService.deviceKwh(frame("4B", "01" + "000004D2" + "02" + "00000064"), dev());
        assertEquals(12.34, get("/sys/qdDeviceKwh/list?deviceId=1").getJSONObject("page").getJSONArray("list").getJSONObject(0).getDoubleValue("kwh"));
        // 4C status: 0898 (2200) is listed as voltage 220.0, and the 4D config's 09C4 (2500) is
        // cached as overVoltage 250.0, both in tenths.
        breakerService.deviceCircuitBreaker(frame("4C", "01" + "01" + "0898" + "01F4" + "0064"), dev());
        breakerService.deviceCircuitBreakerConfig(frame("4D", "01" + "09C4" + "0708" + "0BB8"), dev());
        assertEquals("220.0", get("/sys/qdDeviceCircuitBreaker/list?deviceId=1").getJSONObject("page").getJSONArray("list").getJSONObject(0).getString("voltage"));
        assertEquals(250.0, redisList(RedisKeys.getCircuitBreakerConfigKey("JL0001")).getJSONObject(0).getDoubleValue("overVoltage"));
        // 4E meter report: 08FC (2300) gives voltage 230.0.
        meterService.deviceMeter(frame("4E", "01" + "01" + "08FC" + "03E8" + "1388" + "00000064" + "00000032" + "000000C8" + "03E8" + "00002710"), dev());
        assertEquals(230.0, get("/sys/qdDeviceMeter/list?deviceId=1").getJSONObject("page").getJSONArray("list").getJSONObject(0).getDoubleValue("voltage"));
        // The same 4F code is later fed to the solar service; which service is called decides how
        // a frame is parsed here.
        meterTwoService.deviceMeterTwo(frame("4F", "01" + "01" + "08FC03E8" + "08FC03E8" + "08FC03E8" + "000186A0" + "00000032" + "00002710" + "00000064"), dev());
        JSONObject meterTwo = get("/sys/qdDeviceMeterTwo/list?deviceId=1").getJSONObject("page").getJSONArray("list").getJSONObject(0);
        assertEquals(List.of(100.0, 10000.0), List.of(meterTwo.getDoubleValue("electricity"), meterTwo.getDoubleValue("power")));

        device = connectDevice("JL0001");
        // resetData sends 48 with an empty payload (length 00) and zeroes the stored kWh, so the
        // maximum reads 0.0.
        assertEquals(0, get("/sys/qdDeviceKwh/resetData/1").getIntValue("code"));
        assertEquals("FE48000700000000", device.received.get(0));
        assertEquals(0.0, jdbc.queryForObject("select max(kwh) from qd_device_kwh", Double.class));
        long breaker = jdbc.queryForObject("select id from qd_device_circuit_breaker", Long.class);
        // Breaker switch sends 49 with payload 01 02, and the table status becomes 2.
        assertEquals(0, get("/sys/qdDeviceCircuitBreaker/setStatus/" + breaker + "/2").getIntValue("code"));
        assertEquals("FE490007000000020102", device.received.get(1));
        assertEquals(2, jdbc.queryForObject("select status from qd_device_circuit_breaker", Integer.class));
        // Limits are given in volts and sent in tenths: 200 becomes 07D0 (2000) and 240 becomes
        // 0960 (2400) for each phase, after the 28 01 prefix, fourteen payload bytes and length
        // 0E.
        meterTwo.putAll(Map.of("voltageOneLower", "200", "voltageOneUpper", "240", "voltageTwoLower", "200", "voltageTwoUpper", "240",
                "voltageThreeLower", "200", "voltageThreeUpper", "240", "serialNumber", "JL0001"));
        assertEquals(0, postJson("/sys/qdDeviceMeterTwo/setUpperLower", meterTwo).getIntValue("code"));
        assertEquals("FE4200070000000E2801" + "07D0096007D0096007D00960", device.received.get(2));
    }

    @Test
    void solarUpsAndReclosersReportedAndCommanded() throws Exception {
        // One record for unit 01; the second copy has only its leading 01 replaced by 02, so one
        // frame reports two units.
        String record = "01" + "00" + "01F4" + "0258" + "01E0" + "0064" + "0032" + "03E8" + "01F4" + "19" + "01" + "0226" + "01FE" + "01C2" + "01" + "02" + "05" + "0014";
        solarService.deviceSolar(frame("4F", record + record.replaceFirst("^01", "02")), dev());
        assertEquals(2, get("/sys/qdDeviceSolarEnergy/list?deviceId=1").getJSONObject("page").getIntValue("totalCount"));
        JSONObject solar = get("/sys/qdDeviceSolarEnergy/getSolarEntityByDevice/1").getJSONObject("solarEntity");
        assertEquals("50.0", solar.getString("voltage"));

        // UPS: 5A is 90 for battery capacity, and F6 read as a signed byte gives temp -10.
        upsService.deviceUps(frame("50", "01" + "01" + "0898" + "08AC" + "32" + "0210" + "5A" + "F6"), dev());
        JSONObject ups = get("/sys/qdDeviceUps/list?deviceId=1").getJSONObject("page").getJSONArray("list").getJSONObject(0);
        assertEquals(List.of(-10, 90), List.of(ups.getIntValue("temp"), ups.getIntValue("batteryCapacity")));
        // The UPS report is also cached in Redis as a one-entry list.
        assertEquals(1, redisList(RedisKeys.getDeviceUpsListKey("JL0001")).size());
        ups.put("loadRate", 10);
        postJson("/sys/qdDeviceUps/update", ups);
        assertEquals(10, get("/sys/qdDeviceUps/info/" + ups.getLongValue("id")).getJSONObject("qdDeviceUps").getIntValue("loadRate"));
        // A second UPS is saved and the reported one deleted, so one row remains.
        postJson("/sys/qdDeviceUps/save", Map.of("deviceId", 1, "number", 2));
        postJson("/sys/qdDeviceUps/delete", List.of(ups.getLongValue("id")));
        assertEquals(1, jdbc.queryForObject("select count(*) from qd_device_ups", Integer.class));

        // 51 recloser report: 0003 is listed as hitCount 3.
        zchService.deviceZch(frame("51", "01" + "01" + "08FC" + "000A" + "0003"), dev());
        JSONObject zch = get("/sys/qddevicezch/list?deviceId=1").getJSONObject("page").getJSONArray("list").getJSONObject(0);
        assertEquals(3, zch.getIntValue("hitCount"));
        long zchId = zch.getLongValue("id");
        get("/sys/qddevicezch/hitClear/" + zchId);
        assertEquals(0, get("/sys/qddevicezch/list?deviceId=1").getJSONObject("page").getJSONArray("list").getJSONObject(0).getIntValue("hitCount"));
        assertEquals(1L, redis.opsForList().size(RedisKeys.getHistoryKey("JL0001", 3)));

        device = connectDevice("JL0001");
        solar.putAll(Map.of("lower", "45", "upper", "56"));
        // Solar limits 45 and 56 go out in tenths as 01C2 (450) and 0230 (560) after the prefix 02
        // 02.
        assertEquals(0, postJson("/sys/qdDeviceSolarEnergy/setVolConfig", solar).getIntValue("code"));
        assertEquals("FE420007000000060202" + "01C20230", device.received.get(0));
        zch.putAll(Map.of("cellaMin", "180", "cellaMax", "260", "serialNumber", "JL0001"));
        // The recloser update uses the same 42 command with prefix 02 01: cellaMin 180 as 0708
        // (1800) and cellaMax 260 as 0A28 (2600).
        assertEquals(0, postJson("/sys/qddevicezch/update", zch).getIntValue("code"));
        assertEquals("FE420007000000060201" + "07080A28", device.received.get(1));
        // Switching sends 4A with payload 01 02; the list then shows type 2 and cellaMax 260, so
        // the listed entry took both changes.
        assertEquals(0, get("/sys/qddevicezch/updateStatusZch/" + zchId + "/2").getIntValue("code"));
        assertEquals("FE4A0007000000020102", device.received.get(2));
        JSONObject cached = get("/sys/qddevicezch/list?deviceId=1").getJSONObject("page").getJSONArray("list").getJSONObject(0);
        assertEquals(List.of(2, "260"), List.of(cached.getIntValue("type"), cached.getString("cellaMax")));
        // With the cached recloser list removed, hitClear still returns code 0.
        redis.delete(RedisKeys.getDeviceZchListKey("JL0001"));
        assertEquals(0, get("/sys/qddevicezch/hitClear/" + zchId).getInteger("code"));
        assertEquals(1, get("/sys/qddevicezch/info/" + zchId).getJSONObject("qdDeviceZch").getIntValue("number"));
        postJson("/sys/qddevicezch/save", Map.of("deviceId", 1, "number", 2));
        postJson("/sys/qddevicezch/delete", List.of(zchId));
        assertEquals(1, jdbc.queryForObject("select count(*) from qd_device_zch", Integer.class));
    }

    @Test
    void voltageAndCurrentSensorsPagedFromTheirReports() throws Exception {
        // 52 voltage report: 0898 (2200) reads 220.0 and 0064 (100) reads 10.0, both in tenths.
        sensorVolService.deviceSensorVol(frame("52", "01" + "01" + "0898" + "01" + "00" + "02" + "01" + "0064" + "00" + "00"), dev());
        // Channel 1's 0032 (50) is replaced by 0064 (100) from the next frame, which also adds
        // 0010 (16); current is listed as the plain number.
        sensorCurrService.deviceSensorCurrent(frame("53", "01" + "01" + "0032"), dev());
        sensorCurrService.deviceSensorCurrent(frame("53", "01" + "01" + "0064" + "02" + "01" + "0010"), dev());
        JSONArray vol = get("/sys/qdDeviceSensorVol/list?deviceId=1").getJSONObject("page").getJSONArray("list");
        assertEquals(List.of("220.0", "10.0"), List.of(vol.getJSONObject(0).getString("vol"), vol.getJSONObject(1).getString("vol")));
        JSONArray curr = get("/sys/qdDeviceSensorCurr/list?deviceId=1").getJSONObject("page").getJSONArray("list");
        assertEquals(List.of("100", "16"), List.of(curr.getJSONObject(0).getString("current"), curr.getJSONObject(1).getString("current")));
    }
}
