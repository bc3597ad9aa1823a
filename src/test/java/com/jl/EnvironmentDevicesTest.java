/*
 * Exercises the environment and access device modules end to end: each test hands a hex report
 * frame straight to a device service, reads the stored rows back through the list and info
 * endpoints, then edits them and checks the database, the Redis cache and any frame sent to a
 * simulated device connection. Every test starts from one seeded device with id 1 and serial
 * JL0001, and the cache keys are built from that serial. Several command tests call once before
 * connectDevice, expecting a refusal, and once after, when device.received collects the sent
 * frames in order.
 */
package com.jl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jl.common.utils.RedisKeys;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.service.QdDeviceAcService;
import com.jl.modules.sys.service.QdDeviceAirService;
import com.jl.modules.sys.service.QdDeviceDoorService;
import com.jl.modules.sys.service.QdDeviceElectricService;
import com.jl.modules.sys.service.QdDeviceFireService;
import com.jl.modules.sys.service.QdDeviceHjjcService;
import com.jl.modules.sys.service.QdDeviceLeakageService;
import com.jl.modules.sys.service.QdDeviceRainService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.QdDeviceWaterPumpService;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 环境与门禁类设备：交流输入、空调、风扇、水泵、箱门、电池、零序、环境监测、防火、雨量、烟感、水浸、防雷（JOBS §8）
 */
class EnvironmentDevicesTest extends ApiTest {
    /**
     * The device services are called directly with built frames; qdDeviceService is used only to
     * load the seeded device in dev().
     */
    @Autowired
    private QdDeviceService qdDeviceService;
    @Autowired
    private QdDeviceAcService acService;
    @Autowired
    private QdDeviceAirService airService;
    @Autowired
    private QdDeviceWaterPumpService waterPumpService;
    @Autowired
    private QdDeviceDoorService doorService;
    @Autowired
    private QdDeviceElectricService electricService;
    @Autowired
    private QdDeviceLeakageService leakageService;
    @Autowired
    private QdDeviceHjjcService hjjcService;
    @Autowired
    private QdDeviceFireService fireService;
    @Autowired
    private QdDeviceRainService rainService;

    /**
     * Runs before every test and deletes from all the tables these tests touch, the operation log
     * included, so counts, min(id) lookups and unfiltered single-row queries see only rows made in
     * the current test.
     */
    @BeforeEach
    void oneDevice() throws Exception {
        for (String table : List.of("qd_device", "qd_device_ip", "qd_device_ac", "qd_device_air", "qd_device_fan", "qd_device_water_pump",
                "qd_device_door", "qd_device_electric", "qd_device_leakage", "qd_device_hjjc", "qd_device_fire", "qd_device_rain",
                "qd_device_smoke", "qd_device_soak", "qd_device_thunder", "sys_operation_log")) {
            jdbc.update("delete from " + table);
        }
        // Status 2 is the stored device status; the serial JL0001 must match the one passed to
        // connectDevice and to the RedisKeys helpers.
        jdbc.update("insert into qd_device (device_id, serial_number, status) values (1, 'JL0001', 2)");
        loginAdmin();
    }

    /**
     * Reloads device 1 on each call, so every service call receives the row as it currently
     * stands.
     */
    private QdDeviceEntity dev() {
        return qdDeviceService.selectById(1L);
    }

    /**
     * Lowest id in the table, which after the cleanup is the first row inserted in this test; an
     * empty table yields null, which fails when unboxed to long.
     */
    private long id(String table) {
        return jdbc.queryForObject("select min(id) from " + table, Long.class);
    }

    @Test
    void acInputsReportedLimitedAndSent() throws Exception {
        // Two seven-byte inputs: the first carries 08FC = 2300 and 0064 = 100, read back as 230.0
        // and 1.0 after dividing by ten, and the second carries zeros, so its voltage reads 0.0.
        acService.deviceAc(frame("A1", "010108FC0064" + "01" + "020200000000" + "00"), dev());
        JSONArray rows = page("/sys/qddeviceac/list?deviceId=1");
        assertEquals(List.of("230.0", "1.0", "0.0"), List.of(rows.getJSONObject(0).getString("voltage"), rows.getJSONObject(0).getString("elec"),
                rows.getJSONObject(1).getString("voltage")));
        // The path gives device 1 and input number 2; the returned entry holds acNo 2 from the
        // second input of the frame.
        assertEquals(2, get("/sys/qddeviceac/getAcInfo/1/2").getJSONObject("qdDeviceAcEntity").getIntValue("acNo"));
        // This report repeats only the first input, with 0898 = 2200; the row count stays at 2, so
        // the existing row is updated, while the history list reaches 3, matching one entry per
        // reported input (2 + 1).
        acService.deviceAc(frame("A1", "010108980064" + "01"), dev());
        assertEquals(2, jdbc.queryForObject("select count(*) from qd_device_ac", Integer.class));
        assertEquals(3L, redis.opsForList().size(RedisKeys.getHistoryKey("JL0001", 1)));

        long id = id("qd_device_ac");
        JSONObject ac = get("/sys/qddeviceac/info/" + id).getJSONObject("qdDeviceAc");
        // Neither 100 nor 280 appears in either frame, so these limits are filled in when the row
        // is created, and the cached list in Redis carries the same upper value.
        assertEquals(List.of("100", "280"), List.of(ac.getString("lower"), ac.getString("upper")));
        assertEquals("280", JSON.parseArray(redis.opsForValue().get(RedisKeys.getDeviceAcListKey("JL0001"))).getJSONObject(0).getString("upper"));

        ac.put("lower", "150");
        // No device is connected yet, so the limit change is refused with the update.failed
        // message.
        assertEquals(zh("update.failed"), postJson("/sys/qddeviceac/update", ac).getString("msg"));
        device = connectDevice("JL0001");
        assertEquals(0, postJson("/sys/qddeviceac/update", ac).getIntValue("code"));
        // The frame ends with the limits times ten: lower 150 becomes 05DC = 1500 and upper 280
        // becomes 0AF0 = 2800.
        assertEquals("FE420007000000060201" + "05DC" + "0AF0", device.received.get(0));
        // After a successful send the cached list is rewritten with the new lower limit.
        assertEquals("150", JSON.parseArray(redis.opsForValue().get(RedisKeys.getDeviceAcListKey("JL0001"))).getJSONObject(0).getString("lower"));

        // The new input (acNo 9) is saved, then the first reported input is deleted by its id,
        // leaving numbers 2 and 9 in insertion order.
        postJson("/sys/qddeviceac/save", Map.of("deviceId", 1, "type", 1, "acNo", 9));
        postJson("/sys/qddeviceac/delete", List.of(id));
        assertEquals(List.of(2, 9), jdbc.queryForList("select ac_no from qd_device_ac order by id", Integer.class));
    }

    @Test
    void airConditionersReportedAndSet() throws Exception {
        // Temperatures are signed 16-bit tenths: 00FA = 250 → 25.0, 0190 = 400 → 40.0, 00C8 = 200
        // → 20.0, FF9C = -100 → -10.0, 0064 = 100 → 10.0.
        airService.deviceAir(frame("A2", "01" + "01" + "02" + "00FA" + "0190" + "00C8" + "FF9C" + "0064"), dev());
        JSONObject air = page("/sys/qdDeviceAir/list?deviceId=1").getJSONObject(0);
        assertEquals(List.of("25.0", "40.0", "20.0", "-10.0", "10.0"), List.of(air.getString("currentTemp"), air.getString("coolingTemp"),
                air.getString("coolingStopTemp"), air.getString("heatingTemp"), air.getString("heatingStopTemp")));
        long id = air.getLongValue("id");
        assertEquals(2, get("/sys/qdDeviceAir/info/" + id).getJSONObject("qdDeviceAir").getIntValue("status"));

        device = connectDevice("JL0001");
        air.put("coolingTemp", "35");
        air.put("heatingTemp", "-5.5");
        assertEquals(0, postJson("/sys/qdDeviceAir/update", air).getIntValue("code"));
        // The sent values are again tenths in two's complement: 35 → 015E = 350, the unchanged 20
        // → 00C8, -5.5 → -55 → FFC9 and the unchanged 10 → 0064.
        assertEquals("FE4C00070000000901" + "015E" + "00C8" + "FFC9" + "0064", device.received.get(0));
        // The database keeps the text as entered, -5.5, not the scaled value.
        assertEquals("-5.5", jdbc.queryForObject("select heating_temp from qd_device_air", String.class));
        assertEquals("35", JSON.parseArray(redis.opsForValue().get(RedisKeys.getDeviceAirListKey("JL0001"))).getJSONObject(0).getString("coolingTemp"));

        postJson("/sys/qdDeviceAir/save", Map.of("deviceId", 1, "number", 2));
        postJson("/sys/qdDeviceAir/delete", List.of(id));
        // Saving number 2 and deleting the reported unit leaves only the new row.
        assertEquals(List.of(2), jdbc.queryForList("select number from qd_device_air", Integer.class));
    }

    @Test
    void airSettingsOutsideTheirRangesAreRefusedBeforeSending() throws Exception {
        device = connectDevice("JL0001");
        airService.deviceAir(frame("A2", "01010200FA019000C8FF9C0064"), dev());
        // A mutable copy of the reported row; each refused case below starts from a fresh copy of
        // it, so only the listed fields differ.
        Map<String, Object> air = new HashMap<>(page("/sys/qdDeviceAir/list").getJSONObject(0));
        // Each key lists one or two field=value changes separated by a semicolon; each value is
        // the message key the update must answer with.
        Map<String, String> refused = Map.of("coolingTemp=56", "temp.range", "coolingStopTemp=14", "temp.range1", "coolingTemp=21;coolingStopTemp=30", "temp.range2",
                "heatingTemp=-31", "temp.range3", "heatingStopTemp=24", "temp.range4", "heatingTemp=12;heatingStopTemp=11", "temp.range5");
        for (Map.Entry<String, String> change : refused.entrySet()) {
            Map<String, Object> body = new HashMap<>(air);
            for (String pair : change.getKey().split(";")) {
                body.put(pair.split("=")[0], pair.split("=")[1]);
            }
            // The case key is passed as the assertion message so a failure names the case.
            assertEquals(zh(change.getValue()), postJson("/sys/qdDeviceAir/update", body).getString("msg"), change.getKey());
        }
        // Without an id the update fails even though every value is in range.
        air.remove("id");
        assertEquals(zh("update.failed"), postJson("/sys/qdDeviceAir/update", air).getString("msg"));
        // No frame reached the connected device, so every case above is refused before anything is
        // sent.
        assertEquals(0, device.received.size());
    }

    @Test
    void fansSwitchedAndLimited() throws Exception {
        // This fan is created through save with status 3 rather than from a report frame.
        postJson("/sys/qddevicefan/save", Map.of("deviceId", 1, "serialNumber", "JL0001", "setno", 2, "status", 3));
        JSONObject fan = page("/sys/qddevicefan/list?deviceId=1").getJSONObject(0);
        long id = fan.getLongValue("id");
        // Without a connection the switch is refused and the stored status stays at 3.
        assertEquals(zh("all.error"), get("/sys/qddevicefan/updateSwitch/" + id + "/1").getString("msg"));
        assertEquals(3, get("/sys/qddevicefan/info/" + id).getJSONObject("qdDeviceFan").getIntValue("status"));

        device = connectDevice("JL0001");
        assertEquals(0, get("/sys/qddevicefan/updateSwitch/" + id + "/1").getIntValue("code"));
        // The frame ends with the fan's setno 2 and the chosen value 1; the operation log row
        // records the module and mode text asserted next.
        assertEquals("FE4D000700000002" + "0201", device.received.get(0));
        assertEquals(List.of("风扇转速", "中速"), List.of(jdbc.queryForObject("select operation_module from sys_operation_log", String.class),
                jdbc.queryForObject("select operation_mode from sys_operation_log", String.class)));
        // Changing the lamp switch updates switchs to 1 but sends no frame, as the received count
        // stays at 1.
        assertEquals(1, get("/sys/qddevicefan/updateScreenLamp/" + id + "/1").getJSONObject("qdDeviceFan").getIntValue("switchs"));
        assertEquals(1, device.received.size());

        fan = get("/sys/qddevicefan/info/" + id).getJSONObject("qdDeviceFan");
        fan.put("lower", "20");
        fan.put("upper", "35.5");
        assertEquals(0, postJson("/sys/qddevicefan/update", fan).getIntValue("code"));
        // Lower 20 becomes 00C8 = 200 and upper 35.5 becomes 0163 = 355, both in tenths.
        assertEquals("FE42000700000006" + "0502" + "00C8" + "0163", device.received.get(1));
        // After the switch and the limit update, status reads 1 rather than the saved 3, and
        // switchs reads 1.
        assertEquals(List.of(1, 1), List.of(jdbc.queryForObject("select status from qd_device_fan", Integer.class),
                jdbc.queryForObject("select switchs from qd_device_fan", Integer.class)));
        postJson("/sys/qddevicefan/delete", List.of(id));
        assertEquals(0, jdbc.queryForObject("select count(*) from qd_device_fan", Integer.class));
    }

    @Test
    void waterPumpsReportedSwitchedAndTimed() throws Exception {
        // Two four-byte entries; the list filtered by type 0 holds one of them, and the other is
        // looked up later under type 1.
        waterPumpService.deviceWaterPump(frame("A3", "01000101" + "01010000"), dev());
        JSONArray pumps = page("/sys/qdDeviceWaterPump/list?deviceId=1&type=0");
        assertEquals(1, pumps.size());
        long pump = pumps.getJSONObject(0).getLongValue("id");
        // Backdates the start time by 90 seconds so the following stop report has elapsed time to
        // add.
        jdbc.update("update qd_device_water_pump set start_time = ? where id = ?", new Timestamp(System.currentTimeMillis() - 90000), pump);
        waterPumpService.deviceWaterPump(frame("A3", "01000201"), dev());
        // The stop report adds the elapsed 90 seconds to run_time, within a two-second tolerance,
        // and clears start_time.
        assertEquals(90L, jdbc.queryForObject("select run_time from qd_device_water_pump where id = ?", Long.class, pump), 2);
        assertNull(jdbc.queryForObject("select start_time from qd_device_water_pump where id = ?", Object.class, pump));
        waterPumpService.deviceWaterPump(frame("A3", "01000101"), dev());
        jdbc.update("update qd_device_water_pump set start_time = ? where id = ?", new Timestamp(System.currentTimeMillis() - 10000), pump);
        // After a restart backdated by 10 seconds, saveWaterPumpRunTime adds the running time
        // without a stop report: 90 + 10 = 100.
        waterPumpService.saveWaterPumpRunTime(dev());
        assertEquals(100L, jdbc.queryForObject("select run_time from qd_device_water_pump where id = ?", Long.class, pump), 2);

        // With no connection the status command returns code 500.
        assertEquals(500, get("/sys/qdDeviceWaterPump/setWaterPumpStatus/" + pump + "/1").getIntValue("code"));
        device = connectDevice("JL0001");
        assertEquals(0, get("/sys/qdDeviceWaterPump/setWaterPumpStatus/" + pump + "/1").getIntValue("code"));
        assertEquals(0, get("/sys/qdDeviceWaterPump/setWaterPumpStatus/" + pump + "/3").getIntValue("code"));
        assertEquals(0, get("/sys/qdDeviceWaterPump/setWaterPumpMode/" + pump + "/2").getIntValue("code"));
        long fan = page("/sys/qdDeviceWaterPump/list?deviceId=1&type=1").getJSONObject(0).getLongValue("id");
        assertEquals(0, get("/sys/qdDeviceWaterPump/setWindMachineStatus/" + fan + "/2").getIntValue("code"));
        // Four commands in call order; each frame ends with 01 and the requested value, and the
        // prefix differs between the status, mode and fan commands.
        assertEquals(List.of("FE4E0007000000020101", "FE4E0007000000020103", "FE500007000000020102", "FE4F0007000000020102"), device.received);
        // The stored status is 1 although the later command with 3 also returned code 0; the mode
        // is stored as 2.
        assertEquals(Map.of("status", 1, "mode", 2), jdbc.queryForMap("select status, mode from qd_device_water_pump where id = ?", pump));
        assertEquals(2, jdbc.queryForObject("select status from qd_device_water_pump where id = ?", Integer.class, fan));

        postJson("/sys/qdDeviceWaterPump/update", Map.of("id", fan, "mode", 1));
        // The row is matched only if the update stored mode 1 and set update_time.
        assertNotNull(jdbc.queryForObject("select update_time from qd_device_water_pump where id = ? and mode = 1", Object.class, fan));
    }

    @Test
    void doorsReportedAndOpened() throws Exception {
        // Two three-byte door entries; the first row stores switchs 2, and the cache holds both
        // doors.
        doorService.deviceDoor(frame("A4", "010200" + "020101"), dev());
        assertEquals(2, page("/sys/qddevicedoor/list?deviceId=1").size());
        assertEquals(2, get("/sys/qddevicedoor/getDoorInfoList/1").getJSONArray("list").size());
        long id = id("qd_device_door");
        assertEquals(2, get("/sys/qddevicedoor/info/" + id).getJSONObject("qdDeviceDoor").getIntValue("switchs"));
        assertEquals(2, JSON.parseArray(redis.opsForValue().get(RedisKeys.getDeviceDoorListKey("JL0001"))).size());

        // Without a connection opening the door is refused with the all.error message.
        assertEquals(zh("all.error"), get("/sys/qddevicedoor/setDoorStatus/" + id + "/1").getString("msg"));
        device = connectDevice("JL0001");
        assertEquals(0, get("/sys/qddevicedoor/setDoorStatus/" + id + "/1").getIntValue("code"));
        assertEquals("FE5100070000000201" + "01", device.received.get(0));
        // The join has no condition on the log table; it yields one row only because setup left
        // the log empty and this command wrote a single entry.
        assertEquals(Map.of("switchs", 1, "operation_mode", "开启"), jdbc.queryForMap(
                "select d.switchs, l.operation_mode from qd_device_door d, sys_operation_log l where d.id = ?", id));

        postJson("/sys/qddevicedoor/update", Map.of("id", id, "state", 1));
        // Updating state to 1 leaves switchs at the 1 set by the open command.
        assertEquals(1, jdbc.queryForObject("select switchs from qd_device_door where id = ? and state = 1", Integer.class, id));
        postJson("/sys/qddevicedoor/save", Map.of("deviceId", 1, "setno", 3));
        postJson("/sys/qddevicedoor/delete", List.of(id));
        // Door 3 is saved and the first door deleted, leaving setno 2 and 3.
        assertEquals(List.of(2, 3), jdbc.queryForList("select setno from qd_device_door order by setno", Integer.class));
    }

    @Test
    void batteriesReportedAndEdited() throws Exception {
        // Voltage and current are signed tenths: 01F4 = 500 → 50.0 and FF38 = -200 → -2.0;
        // capacity 50 = 80, and temperature E7 read as a signed byte is -25.
        electricService.deviceElectric(frame("A5", "01" + "01F4" + "FF38" + "50" + "E7" + "01"), dev());
        JSONObject battery = page("/sys/qdDeviceElectric/list?deviceId=1").getJSONObject(0);
        assertEquals(List.of("50.0", "-2.0", "80", "-25"), List.of(battery.getString("voltage"), battery.getString("elec"),
                battery.getString("capacity"), battery.getString("temp")));
        assertEquals(1, JSON.parseArray(redis.opsForValue().get(RedisKeys.getDeviceElectricListKey("JL0001"))).size());
        long id = battery.getLongValue("id");
        // The body omits elec, and it comes back null afterwards, so fields missing from an update
        // body are written as null.
        postJson("/sys/qdDeviceElectric/update", Map.of("id", id, "number", 1, "voltage", "48.0"));
        assertEquals("48.0", get("/sys/qdDeviceElectric/info/" + id).getJSONObject("qdDeviceElectric").getString("voltage"));
        assertNull(jdbc.queryForObject("select elec from qd_device_electric where id = ?", String.class, id));
        postJson("/sys/qdDeviceElectric/save", Map.of("deviceId", 1, "number", 2));
        postJson("/sys/qdDeviceElectric/delete", List.of(id));
        assertEquals(List.of(2), jdbc.queryForList("select number from qd_device_electric", Integer.class));
    }

    @Test
    void leakageFireAndRainReported() throws Exception {
        // Entries of number, two-byte current and state: number 1 with 001E = 30 and state 0,
        // number 2 with 012C = 300 and state 1.
        leakageService.deviceLeakage(frame("A6", "01001E00" + "02012C01"), dev());
        JSONArray leakage = page("/sys/qddeviceleakage/list?deviceId=1");
        assertEquals(List.of(30, 300), List.of(leakage.getJSONObject(0).getIntValue("elec"), leakage.getJSONObject(1).getIntValue("elec")));
        assertEquals(2, JSON.parseArray(redis.opsForValue().get(RedisKeys.getDeviceLeakageListKey("JL0001"))).size());
        long id = leakage.getJSONObject(1).getLongValue("id");
        assertEquals(1, get("/sys/qddeviceleakage/info/" + id).getJSONObject("qdDeviceLeakageEntity").getIntValue("state"));
        postJson("/sys/qddeviceleakage/update", Map.of("id", id, "state", 0));
        postJson("/sys/qddeviceleakage/save", Map.of("deviceId", 1, "number", 3));
        postJson("/sys/qddeviceleakage/delete", List.of(id("qd_device_leakage")));
        // The first reported row is deleted; the remaining row (number 2) shows its updated state
        // 0, and the saved row has a null state, so coalesce falls back to its number 3.
        assertEquals(List.of(0, 3), jdbc.queryForList("select coalesce(state, number) from qd_device_leakage order by number", Integer.class));

        fireService.deviceFire(frame("A7", "0100" + "0201"), dev());
        // The second report sets unit 1 to state 1, so both rows read 1 and no third row appears.
        fireService.deviceFire(frame("A7", "0101"), dev());
        assertEquals(List.of(1, 1), column(page("/sys/qdDeviceFire/list?deviceId=1"), "state"));

        rainService.deviceRain(frame("A8", "0101" + "000A" + "0064" + "0003" + "0005" + "0200" + "0000" + "00C8" + "0001" + "0002"), dev());
        rainService.deviceRain(frame("A8", "0201" + "0014" + "0064" + "0003" + "0005"), dev());
        JSONArray rain = page("/sys/qdDeviceRain/list?deviceId=1");
        // The second frame reports unit 2 again with 0014 = 20, replacing the 0 it had, so
        // rainfall reads 10 and 20.
        assertEquals(List.of("10", "20"), List.of(rain.getJSONObject(0).getString("rainfall"), rain.getJSONObject(1).getString("rainfall")));
    }

    @Test
    void environmentMonitorsReportedAndAlertValueSet() throws Exception {
        // The first value FFF6 is signed, giving -10; the second entry has type 4 and value 012C =
        // 300.
        hjjcService.deviceHjjc(frame("A9", "01FFF600" + "04012C01"), dev());
        JSONArray rows = page("/sys/qddevicehjjc/list?deviceId=1");
        assertEquals(List.of("-10", "300"), List.of(rows.getJSONObject(0).getString("value"), rows.getJSONObject(1).getString("value")));
        long id = rows.getJSONObject(1).getLongValue("id");
        assertEquals(4, get("/sys/qddevicehjjc/info/" + id).getJSONObject("qdDeviceHjjc").getIntValue("typeId"));

        // With no qd_device_ip row and no connection, the setting is refused with
        // device.not.initialized.
        assertEquals(zh("device.not.initialized"), postJson("/sys/qddevicehjjc/setHj", Map.of("id", id, "value", "40")).getString("msg"));
        jdbc.update("insert into qd_device_ip (device_id, serial_number, ip) values (1, 'JL0001', '192.168.1.10')");
        device = connectDevice("JL0001");
        // A decimal alert value is refused before sending, as received later holds only one frame.
        assertEquals(zh("please.enter.an.integer"), postJson("/sys/qddevicehjjc/setHj", Map.of("id", id, "value", "4.5")).getString("msg"));
        assertEquals(0, postJson("/sys/qddevicehjjc/setHj", Map.of("id", id, "value", "40")).getIntValue("code"));
        // The alert value 40 is sent as 0028.
        assertEquals(List.of("FE52000700000006" + "0801" + "0028" + "0000"), device.received);
        assertEquals("40", jdbc.queryForObject("select alert_value from qd_device_hjjc where id = ?", String.class, id));

        postJson("/sys/qddevicehjjc/update", Map.of("id", id, "alertValue", "50"));
        postJson("/sys/qddevicehjjc/save", Map.of("deviceId", 1, "typeId", 7));
        postJson("/sys/qddevicehjjc/delete", List.of(id("qd_device_hjjc")));
        // After the first row is deleted, the remaining reported row shows its updated alert 50,
        // and the saved row has a null alert, so coalesce gives its type 7.
        assertEquals(List.of("50", "7"), jdbc.queryForList("select coalesce(alert_value, type_id) from qd_device_hjjc order by id", String.class));
    }

    @Test
    void smokeSoakAndLightningRecordsKept() throws Exception {
        for (String base : List.of("/sys/qdDeviceSmoke", "/sys/qdDeviceSoak", "/sys/qdDeviceThunder")) {
            // substring(13) skips the 13 characters of "/sys/qdDevice", so "/sys/qdDeviceSmoke"
            // gives table qd_device_smoke and response key qdDeviceSmoke.
            String table = "qd_device_" + base.substring(13).toLowerCase();
            String key = "qdDevice" + base.substring(13);
            postJson(base + "/save", Map.of("deviceId", 1, "number", 1, "name", "一号", "state", 0));
            // A row for device 2 checks that the list filters by deviceId and that the delete
            // leaves other devices' rows.
            postJson(base + "/save", Map.of("deviceId", 2, "number", 1, "name", "二号", "state", 0));
            JSONArray rows = page(base + "/list?deviceId=1");
            long id = rows.getJSONObject(0).getLongValue("id");
            assertEquals(1, rows.size(), base);
            postJson(base + "/update", Map.of("id", id, "number", 1, "state", 1));
            JSONObject updated = get(base + "/info/" + id).getJSONObject(key);
            assertEquals(1, updated.getIntValue("state"), base);
            // The update body omits name, so the name saved earlier comes back null.
            assertNull(updated.getString("name"), base);
            postJson(base + "/delete", List.of(id));
            assertEquals(List.of(2L), jdbc.queryForList("select device_id from " + table, Long.class), base);
        }
    }
}
