/*
 * Integration tests that feed device alarm reports through the alarm-in and alarm-out services and
 * through devices connected with connectDevice, then check the rows in qd_alert, qd_work_order and
 * related tables and the HTTP endpoints that list, export and change them. Before each test,
 * oneDeviceNoAlarms empties the alarm, order, notice-recipient and account tables, seeds device 1
 * (JL0001) with one IP, turns on orders, email and SMS for every notice setting, and logs in as
 * admin. warnIn builds report frames, await polls for effects that arrive asynchronously, and
 * smsRecipientOf wires an SMS gateway to a notice setting. jdbc, redis, get, postJson,
 * connectDevice, frame, zh and the device field are inherited from ApiTest.
 */
package com.jl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.service.QdDeviceAlertInService;
import com.jl.modules.sys.service.QdDeviceAlertOutService;
import com.jl.modules.sys.service.QdDeviceService;

import java.io.ByteArrayInputStream;
import java.net.http.HttpClient;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import device.StandInDevice;
import sms.SmsGateway;

/**
 * 告警、工单、告警通知与工作台（JOBS §5）
 */
class AlarmsAndOrdersTest extends ApiTest {
    @Autowired
    private QdDeviceService qdDeviceService;
    @Autowired
    private QdDeviceAlertInService qdDeviceAlertInService;
    @Autowired
    private QdDeviceAlertOutService qdDeviceAlertOutService;

    @BeforeEach
    void oneDeviceNoAlarms() throws Exception {
        // Every listed table is emptied so that counts start at zero; qd_alert_notify is not in
        // the list, so its preset rows stay and are only updated below.
        for (String table : List.of("qd_device", "qd_device_ip", "qd_alert", "qd_work_order", "qd_device_alert_in", "qd_device_alert_out",
                "qd_device_out", "qd_device_alert_linkage", "qd_alert_person", "qd_notify_person", "qd_account", "sys_operation_log")) {
            jdbc.update("delete from " + table);
        }
        // The device starts with status 2; later assertions see it become 1 once it reports and
        // return to 2 after it drops offline.
        jdbc.update("insert into qd_device (device_id, serial_number, status, warn_in_count, address) values (1, 'JL0001', 2, 8, '一号机房')");
        jdbc.update("insert into qd_device_ip (device_id, serial_number, ip) values (1, 'JL0001', '192.168.1.10')");
        // Every notice setting is set to generate orders with no delay and to send email and SMS;
        // single tests then narrow one row.
        jdbc.update("update qd_alert_notify set generate_order = 1, generate_delay_time = 0, email_switch = 1, sms_switch = 1");
        // The global order switch; ordersWaitForTheirDelayOrAreSwitchedOff shows that with the
        // value 2 a new alarm gets no order.
        setConfig("GENERATE_ORDER", "1");
        loginAdmin();
    }

    /**
     * Re-read on each call, so the service sees the device's current status.
     */
    private QdDeviceEntity device() {
        return qdDeviceService.selectById(1L);
    }

    /** 内部告警上报：每条记录 编号 子编号 开关 状态 */
    private void warnIn(String... records) {
        // The length byte is the payload size in bytes as two hex digits, e.g. two 8-hex-digit
        // records give 16 / 2 = 8, written "08"; a payload over 255 bytes would not fit.
        String payload = String.join("", records);
        qdDeviceAlertInService.deviceWarnIn("FE300000000000" + String.format("%02X", payload.length() / 2) + payload + "0000", device());
    }

    /**
     * Also reads single numeric columns such as status, type or switchs, not only counts.
     */
    private long count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Long.class, args);
    }

    private void await(Supplier<Boolean> condition, int millis) throws InterruptedException {
        // Checks every 50 ms, up to millis / 50 times (5000 gives 100 checks), and stops early
        // once the condition holds.
        for (int i = 0; i < millis / 50 && !condition.get(); i++) {
            Thread.sleep(50);
        }
        // A final check, so a condition still false at the deadline fails the test.
        assertTrue(condition.get());
    }

    /** 首次上报登记告警行，再报告警 1-1 发生 */
    private long raiseAcOutAlarm() {
        // The first report registers records 1-1 and 1-2 with state 00; the second sets 1-1 to
        // state 01, which raises exactly one active alarm, whose id is returned.
        warnIn("01010100", "01020100");
        warnIn("01010101", "01020100");
        return jdbc.queryForObject("select id from qd_alert where status = 1", Long.class);
    }

    @Test
    void deviceAlarmRaisesAlertNoticeAndOrderThenClears() throws Exception {
        while (!get("/sys/qdalert/layerPopup").getJSONArray("list").isEmpty()) {
            Thread.yield();
        }
        warnIn("01010100", "01020100");
        // The two reported records plus one row with warnno 6, the FIBER_LINK number in AlarmType.
        assertEquals(3, count("select count(*) from qd_device_alert_in where device_id = 1"));
        assertEquals(1, count("select count(*) from qd_device_alert_in where warnno = '6'"));
        assertEquals(1, (long) device().getStatus());

        // With no delay configured, raising 1-1 creates both the alarm and an open work order
        // (status 1) right away.
        warnIn("01010101", "01020100");
        long alertId = jdbc.queryForObject("select id from qd_alert where status = 1 and alert_type = 1", Long.class);
        assertEquals(1, count("select count(*) from qd_work_order where alert_id = ? and status = 1", alertId));
        JSONArray popup = get("/sys/qdalert/layerPopup").getJSONArray("list");
        assertEquals(zh("alarm.type.1"), popup.getJSONObject(0).getString("alertName"));
        assertTrue(get("/sys/qdalert/layerPopup").getJSONArray("list").isEmpty());

        // Repeating the same active state does not create a second alarm.
        warnIn("01010101", "01020100");
        assertEquals(1, count("select count(*) from qd_alert"));
        // Reporting state 00 again clears the alarm and closes its order, both with status 2.
        warnIn("01010100", "01020100");
        assertEquals(2, count("select status from qd_alert where id = ?", alertId));
        assertEquals(2, count("select status from qd_work_order where alert_id = ?", alertId));

        // With the switch field at 02, an active state raises no new alarm, so the count stays at
        // the one cleared alarm.
        warnIn("01010201", "01020100");
        assertEquals(1, count("select count(*) from qd_alert"));
    }

    @Test
    void ordersWaitForTheirDelayOrAreSwitchedOff() throws Exception {
        // A delay is set on the notice row with alert_type 1 and alert_id 1, the one that the
        // alarm raised below uses.
        jdbc.update("update qd_alert_notify set generate_delay_time = 2 where alert_type = 1 and alert_id = 1");
        long alertId = raiseAcOutAlarm();
        // While the delay runs there is no order, only a pending key in Redis; the await then
        // allows up to 6 s for the order to appear.
        assertEquals(0, count("select count(*) from qd_work_order"));
        assertTrue(redis.hasKey("delay:generateOrder:" + alertId));
        await(() -> count("select count(*) from qd_work_order where alert_id = ?", alertId) == 1, 6000);

        // Orders are switched off on that notice row; this report clears 1-1 and raises 1-2, which
        // gets no order.
        jdbc.update("update qd_alert_notify set generate_order = 0 where alert_type = 1 and alert_id = 1");
        warnIn("01010100", "01020101");
        // With the global switch at 2, raising 1-1 again also gets no order, leaving the delayed
        // order as the only one next to two active alarms.
        setConfig("GENERATE_ORDER", "2");
        warnIn("01010101", "01020101");
        assertEquals(1, count("select count(*) from qd_work_order"));
        assertEquals(2, count("select count(*) from qd_alert where status = 1"));
    }

    @Test
    void alarmNoticeReachesLinkedRecipientsAsTheirSwitchesSay() throws Exception {
        // A local SMTP server on a free loopback port receives the alarm mail.
        GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        greenMail.start();
        // Port 0 makes the gateway pick a free port, read back through getPort; the account and
        // secret match the SMS config written below.
        SmsGateway gateway = new SmsGateway(0, "jldyx", "jldyx");
        try {
            // Email and SMS configs are pointed at the two local servers and enabled.
            jdbc.update("update sys_email_config set host = '127.0.0.1', port = ?, username = 'alarm@jldyx.test', password = null, use_ssl = 0, status = 1 where id = 1", greenMail.getSmtp().getPort());
            jdbc.update("update sys_sms_config set url = ?, account = 'jldyx', secret = 'jldyx', status = 1 where id = 1", "http://127.0.0.1:" + gateway.getPort() + "/sms/send");
            // Account 7 is linked through a recipient with both switches on and account 8 through
            // one with both switches off; both recipients are attached to notice setting 1.
            jdbc.update("insert into qd_account (id, account, name, phone, email, status) values (7, '13800000007', 'ops', '13800000007', 'ops@jldyx.test', 1), (8, '13800000008', 'mute', '13800000008', 'mute@jldyx.test', 1)");
            jdbc.update("insert into qd_alert_person (id, user_id, user_type, email_switch, sms_switch) values (1, 7, 2, 1, 1), (2, 8, 2, 0, 0)");
            jdbc.update("insert into qd_notify_person (notify_id, person_id) values (1, 1), (1, 2)");
            raiseAcOutAlarm();
            // Exactly one mail and one SMS are expected, both for the recipient whose switches are
            // on.
            await(() -> greenMail.getReceivedMessages().length == 1 && gateway.messages.size() == 1, 5000);
            assertEquals("ops@jldyx.test", greenMail.getReceivedMessages()[0].getAllRecipients()[0].toString());
            assertEquals("13800000007", gateway.messages.get(0).getString("phone"));
            assertTrue(gateway.messages.get(0).getString("content").contains("JL0001"));

            // With SMS off at the notice level, clearing and raising again should send a mail but
            // no SMS.
            jdbc.update("update qd_alert_notify set sms_switch = 0 where id = 1");
            warnIn("01010100", "01020100");
            warnIn("01010101", "01020100");
            await(() -> greenMail.getReceivedMessages().length == 2, 5000);
            // Gives a late SMS time to arrive, so the count check below would catch it.
            Thread.sleep(300);
            assertEquals(1, gateway.messages.size());
        } finally {
            greenMail.stop();
            gateway.stop();
        }
    }

    /** 短信网关替身；账号 7 为通知用户 1，经 HTTP 关联到这条告警通知 */
    private SmsGateway smsRecipientOf(long notifyId) throws Exception {
        // The caller must stop the returned gateway.
        SmsGateway gateway = new SmsGateway(0, "jldyx", "jldyx");
        jdbc.update("update sys_sms_config set url = ?, account = 'jldyx', secret = 'jldyx', status = 1 where id = 1", "http://127.0.0.1:" + gateway.getPort() + "/sms/send");
        jdbc.update("insert into qd_account (id, account, name, phone, status) values (7, '13800000007', 'ops', '13800000007', 1)");
        jdbc.update("insert into qd_alert_person (id, user_id, user_type, email_switch, sms_switch) values (1, 7, 2, 1, 1)");
        // The recipient is linked through the HTTP endpoint rather than by inserting rows, so the
        // endpoint's own linking is exercised.
        postJson("/config/notifyPerson/addNotNotifyPerson/" + notifyId, List.of(1));
        return gateway;
    }

    @Test
    void deviceGoingOfflineRaisesOneLinkAlarmWithOrderAndNoticeUntilItReturns() throws Exception {
        jdbc.update("insert ignore into qd_alert_notify (id, alert_type, alert_id, generate_order) values (6, 1, 6, 1)"); // ConfigCentreTest 会删去预置行
        SmsGateway gateway = smsRecipientOf(6);
        try {
            // Drains popups left from earlier tests, as in the first test.
            while (!get("/sys/qdalert/layerPopup").getJSONArray("list").isEmpty()) {
                Thread.yield();
            }
            // A connection and a report mark the device online; closing the connection then raises
            // the link alarm and its SMS.
            device = connectDevice("JL0001");
            warnIn("01010100");
            device.close();
            await(() -> gateway.messages.size() == 1, 5000);
            // The active alarm is found by joining to the alert-in row with warnno 6.
            long alertId = jdbc.queryForObject("select a.id from qd_alert a join qd_device_alert_in i on i.id = a.alert_id where a.status = 1 and i.warnno = '6'", Long.class);
            assertEquals(1, count("select count(*) from qd_work_order where alert_id = ? and status = 1", alertId));
            JSONArray popup = get("/sys/qdalert/layerPopup").getJSONArray("list");
            // The popup holds exactly this one alarm.
            assertEquals(List.of(1, alertId), List.of(popup.size(), popup.getJSONObject(0).getLongValue("id")));
            // Reporting offline again for a device that is already offline adds no second alarm.
            qdDeviceService.deviceOffline("JL0001");
            assertEquals(1, count("select count(*) from qd_alert"));
            // Reconnecting clears the link alarm; dropping once more sends a second notice.
            device = connectDevice("JL0001");
            await(() -> count("select status from qd_alert where id = ?", alertId) == 2, 5000);
            device.close();
            await(() -> gateway.messages.size() == 2, 5000);

            device = connectDevice("JL0001");
            long linkId = jdbc.queryForObject("select id from qd_device_alert_in where warnno = '6'", Long.class);
            // Setting the link row's switch to 2 while connected returns code 0.
            assertEquals(0, get("/sys/qddevicealertin/updateSwitch/" + linkId + "/2").getIntValue("code"));
            device.close();
            // The next disconnect still marks the device offline, with status 2, but leaves no
            // active alarm.
            await(() -> count("select status from qd_device where device_id = 1") == 2, 5000);
            assertEquals(0, count("select count(*) from qd_alert where status = 1"));
        } finally {
            gateway.stop();
        }
    }

    @Test
    void alarmOutputNoticeReachesRecipientsLinkedToItsSetting() throws Exception {
        // The first output report registers the output row and its notice setting, whose id is
        // then used to link the recipient.
        qdDeviceAlertOutService.deviceWarnOut(frame("45", "0101010100"), device());
        SmsGateway gateway = smsRecipientOf(jdbc.queryForObject("select id from qd_alert_notify where alert_type = 2 and alert_id = 1", Long.class));
        try {
            // A second report for the same output raises its alarm, which should reach the linked
            // recipient by SMS.
            qdDeviceAlertOutService.deviceWarnOut(frame("45", "0101010101"), device());
            await(() -> gateway.messages.size() == 1, 5000);
        } finally {
            gateway.stop();
        }
    }

    @Test
    void dashboardCountsTheAlarmsDevicesRaise() throws Exception {
        raiseAcOutAlarm();
        // The single raised alarm shows as alertOfCount 1 on the dashboard.
        assertEquals(1, get("/sys/qddevice/getHomeThreeDate").getJSONObject("data").getIntValue("alertOfCount"));
    }

    @Test
    void alarmReportedOverTcpSwitchesItsLinkedOutputs() throws Exception {
        // Registers the warnno 3 alert-in row whose id the linkage rows refer to.
        warnIn("03010100");
        long inId = jdbc.queryForObject("select id from qd_device_alert_in where warnno = '3'", Long.class);
        // An output and an alarm output both start with status 2, and two linkage rows tie the
        // warnno 3 alarm to each of them.
        jdbc.update("insert into qd_device_out (id, device_id, serial_number, pno, status) values (1, 1, 'JL0001', 1, 2)");
        jdbc.update("insert into qd_device_alert_out (id, device_id, serial_number, warnno, type, switchs, state) values (1, 1, 'JL0001', '2', 2, '2', 0)");
        jdbc.update("insert into qd_device_alert_linkage (device_id, alert_type, alert_id, linkage_type, linkage_id, operation_type) values (1, 1, ?, 1, 1, 1), (1, 1, ?, 2, 1, 1)", inId, inId);
        device = connectDevice("JL0001");
        // This report arrives through the device connection rather than through a direct service
        // call.
        device.send(StandInDevice.frame("E1", "00000000", "010100EB0064"));
        device.send(StandInDevice.frame("40", "00000000", "03010101"));
        // Raising warnno 3 over TCP switches both linked targets to 1.
        await(() -> count("select status from qd_device_out where id = 1") == 1 && count("select switchs from qd_device_alert_out where id = 1") == 1, 3000);
        // 下一次输出上报不改回联动写下的开关状态
        device.send(StandInDevice.frame("E1", "00000000", "010108F70078"));
        // cella reaching 229.5 shows that the second output report has been handled before the
        // status is checked.
        await(() -> count("select count(*) from qd_device_out where id = 1 and cella = '229.5'") == 1, 3000);
        assertEquals(1, count("select status from qd_device_out where id = 1"));
    }

    @Test
    void alertsListedCountedExportedAndDismissed() throws Exception {
        long alertId = raiseAcOutAlarm();
        JSONObject page = get("/sys/qdalert/list?status=1").getJSONObject("page");
        assertEquals(1, page.getIntValue("totalCount"));
        // The list joins in the device's IP from qd_device_ip.
        assertEquals("192.168.1.10", page.getJSONArray("list").getJSONObject(0).getString("ip"));
        // An unknown serial matches nothing.
        assertEquals(0, postJson("/sys/qdalert/queryList", Map.of("deviceSn", "NONE")).getJSONObject("page").getIntValue("totalCount"));
        assertEquals(1, get("/sys/qdalert/statisticsmap").getJSONArray("data").getJSONObject(0).getIntValue("count"));
        assertEquals("1", get("/sys/qdalert/selectAlertName").getJSONArray("list").getJSONObject(0).getString("warnno"));
        assertEquals(1, get("/sys/qdalert/getAlertPieByDeviceId/1").getJSONArray("data").size());
        // The single device, which has an active alarm, gives a deviceRateAlert of 100.
        assertEquals(100, get("/sys/qdalert/getDeviceAlertData/1").getJSONObject("deviceAlertData").getIntValue("deviceRateAlert"));
        assertEquals(alertId, get("/sys/qdalert/alertVoice").getJSONObject("alert").getLongValue("id"));
        assertEquals(1, get("/sys/qdalert/info/" + alertId).getJSONObject("qdAlert").getIntValue("status"));

        // The export returns an xls workbook; row 1 is the first data row under the header.
        HSSFWorkbook xls = new HSSFWorkbook(new ByteArrayInputStream(send(http, request("/sys/qdalert/export")).body()));
        assertEquals("JL0001", xls.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        assertEquals(zh("export.alert.15"), xls.getSheetAt(0).getRow(1).getCell(7).getStringCellValue());

        // updateStatus sets both the alarm and its order to status 3.
        assertEquals(0, postJson("/sys/qdalert/updateStatus", List.of(alertId)).getIntValue("code"));
        assertEquals(3, count("select status from qd_alert where id = ?", alertId));
        assertEquals(3, count("select status from qd_work_order where alert_id = ?", alertId));

        // Round trip: the entity read from info is sent back with a changed type.
        JSONObject alert = get("/sys/qdalert/info/" + alertId).getJSONObject("qdAlert");
        alert.put("type", 5);
        postJson("/sys/qdalert/update", alert);
        assertEquals(5, count("select type from qd_alert where id = ?", alertId));
        // Saving adds one alarm and deleting the raised one leaves exactly that new row.
        postJson("/sys/qdalert/save", Map.of("deviceId", 1, "deviceSn", "JL0001", "alertType", 1, "status", 1));
        postJson("/sys/qdalert/delete", List.of(alertId));
        assertEquals(1, count("select count(*) from qd_alert"));
        get("/sys/qdalert/clearAll");
        // clearAll empties the table, and calling it on an empty table still returns code 0.
        assertEquals(0, count("select count(*) from qd_alert"));
        assertEquals(0, get("/sys/qdalert/clearAll").getIntValue("code"));
    }

    @Test
    void alarmInputSettingsAndSwitchCommand() throws Exception {
        warnIn("01010100", "01020100");
        JSONArray rows = get("/sys/qddevicealertin/getDeviceInAlertData/1").getJSONArray("data");
        // Rows come back in warnno order: the reported record 1 and then the link row 6.
        assertEquals(List.of("1", "6"), List.of(rows.getJSONObject(0).getString("warnno"), rows.getJSONObject(1).getString("warnno")));
        assertEquals(2, get("/sys/qddevicealertin/list?deviceId=1").getJSONObject("page").getIntValue("totalCount"));
        long id = rows.getJSONObject(0).getLongValue("id");
        String offline = zh("device.not.online");
        // With the device marked offline, the switch command is refused with the device.not.online
        // message.
        jdbc.update("update qd_device set status = 2");
        assertEquals(offline, get("/sys/qddevicealertin/updateSwitch/" + id + "/2").getString("msg"));

        device = connectDevice("JL0001");
        get("/sys/qddevicealertin/updateSwitch/" + id + "/2");
        // Once the device is connected, the first frame it receives is the switch command built
        // from the row.
        assertEquals("FE41000700000003010102", device.received.get(0));

        JSONObject row = get("/sys/qddevicealertin/info/" + id).getJSONObject("qdDeviceAlertIn");
        row.put("name", "门磁");
        postJson("/sys/qddevicealertin/update", row);
        // Saving a new row adds a fourth alert-in row beside the three from the report.
        postJson("/sys/qddevicealertin/save", Map.of("deviceId", 1, "warnno", "9", "childWarnno", "1"));
        assertEquals(4, count("select count(*) from qd_device_alert_in"));
        postJson("/sys/qddevicealertin/delete", List.of(id));
        assertEquals(0, count("select count(*) from qd_device_alert_in where id = ?", id));
    }

    @Test
    void alarmOutputsReportedSetAndSwitched() throws Exception {
        // The length byte 0A is 10, two records of five bytes each.
        qdDeviceAlertOutService.deviceWarnOut("FE4500000000000A" + "0101010100" + "0102010101" + "0000", device());
        assertEquals(2, count("select count(*) from qd_device_alert_out where device_id = 1"));
        long outId = jdbc.queryForObject("select id from qd_device_alert_out where type = 2", Long.class);
        // Only the output row with type 2 gets an active alarm from this report.
        assertEquals(1, count("select count(*) from qd_alert where alert_type = 2 and alert_id = ? and status = 1", outId));
        // Reporting that record again with state 00 clears its alarm to status 2.
        qdDeviceAlertOutService.deviceWarnOut("FE45000000000005" + "0102010100" + "0000", device());
        assertEquals(2, count("select status from qd_alert where alert_type = 2"));

        assertEquals(2, get("/sys/qddevicealertout/list?deviceId=1").getJSONObject("page").getIntValue("totalCount"));
        assertEquals(2, get("/sys/qddevicealertout/getDeviceOutAlertData/1").getJSONArray("data").size());
        // The flags 2 and false turn off this output's SMS switch.
        assertEquals(0, get("/sys/qddevicealertout/setNotifySwitchByAlert/" + outId + "/2/false").getIntValue("code"));
        assertEquals(0, count("select sms_switch from qd_device_alert_out where id = ?", outId));
        // This endpoint reports update.failed for this row.
        assertEquals(zh("update.failed"), get("/sys/qddevicealertout/updateValueAlertOut/" + outId).getString("msg"));

        JSONObject out = get("/sys/qddevicealertout/info/" + outId).getJSONObject("qdDeviceAlertOut");
        out.put("name", "声光报警");
        postJson("/sys/qddevicealertout/update", out);
        assertEquals("声光报警", jdbc.queryForObject("select name from qd_device_alert_out where id = ?", String.class, outId));
        postJson("/sys/qddevicealertout/delete", List.of(outId));
        assertEquals(1, count("select count(*) from qd_device_alert_out"));
    }

    @Test
    void workOrdersListedDispatchedClaimedRepairedAndExported() throws Exception {
        long alertId = raiseAcOutAlarm();
        JSONObject order = get("/sys/qdworkorder/list").getJSONObject("page").getJSONArray("list").getJSONObject(0);
        long orderId = order.getLongValue("id");
        String orderNo = order.getString("orderNo");
        assertEquals("192.168.1.10", order.getString("ip"));
        assertEquals(zh("alarm.type.1"), order.getString("alertName"));
        // Filtering by alert type and warnno finds the order for warnno 1 but none for warnno 9.
        assertEquals(1, postJson("/sys/qdworkorder/queryList", Map.of("alertNames", List.of(Map.of("alert_type", 1, "warnno", 1)))).getJSONObject("page").getIntValue("totalCount"));
        assertEquals(0, postJson("/sys/qdworkorder/queryList", Map.of("alertNames", List.of(Map.of("alert_type", 1, "warnno", 9)))).getJSONObject("page").getIntValue("totalCount"));
        assertEquals(0, postJson("/sys/qdworkorder/queryList", Map.of("orderTypes", List.of(1))).getJSONObject("page").getIntValue("totalCount"));
        assertEquals(orderNo, get("/sys/qdworkorder/info/" + orderId).getJSONObject("qdWorkOrder").getString("orderNo"));
        assertEquals("1", get("/sys/qdworkorder/selectAlertName").getJSONArray("list").getJSONObject(0).getString("warnno"));
        assertEquals(1, get("/sys/qdworkorder/getOrderPieByDeviceId/1").getJSONArray("data").getJSONObject(0).getIntValue("count"));
        assertEquals(zh("undisposed"), post("/sys/qdworkorder/statistics").getJSONArray("dataStu").getJSONObject(0).getString("name"));
        HSSFWorkbook xls = new HSSFWorkbook(new ByteArrayInputStream(send(http, request("/sys/qdworkorder/export")).body()));
        assertEquals(orderNo, xls.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        // An alarm that already has an order cannot get a second one.
        assertEquals(zh("generate.order.error.1"), get("/sys/qdworkorder/saveOrderByAlertId/" + alertId).getString("msg"));

        SmsGateway gateway = new SmsGateway(0, "jldyx", "jldyx");
        try {
            jdbc.update("update sys_sms_config set url = ?, account = 'jldyx', secret = 'jldyx', status = 1 where id = 1", "http://127.0.0.1:" + gateway.getPort() + "/sms/send");
            // Account 7 is active with a phone, account 8 has status 2 and counts as disabled, and
            // account 9 has no phone.
            jdbc.update("insert into qd_account (id, account, name, phone, status) values (7, '13800000007', 'ops', '13800000007', 1), (8, '13800000008', 'off', '13800000008', 2), (9, '13800000009', 'nophone', null, 1)");
            // Assigning to the account without a phone succeeds but sends no SMS, so the gateway
            // later holds exactly one message.
            assertEquals(0, postJson("/sys/qdworkorder/assignAccount", Map.of("accountId", "9", "workOrderIds", List.of(orderId))).getIntValue("code"));
            assertEquals(zh("account.are.disabled"), postJson("/sys/qdworkorder/assignAccount", Map.of("accountId", "8", "workOrderIds", List.of(orderId))).getString("msg"));
            assertEquals(0, postJson("/sys/qdworkorder/assignAccount", Map.of("accountId", "7", "workOrderIds", List.of(orderId))).getIntValue("code"));
            await(() -> gateway.messages.size() == 1, 5000);
            assertTrue(gateway.messages.get(0).getString("content").contains(orderNo));
            // Assigning the same account again returns code 500.
            assertEquals(500, postJson("/sys/qdworkorder/assignAccount", Map.of("accountId", "7", "workOrderIds", List.of(orderId))).getIntValue("code"));
        } finally {
            gateway.stop();
        }
        // A second client reads the order lists the way account 7 sees them.
        HttpClient app = newClient();
        assertEquals(1, get(app, "/sys/qdworkorder/listByAccount?searchType=2&accountId=7").getJSONObject("page").getIntValue("totalCount"));
        assertEquals("ops", get(app, "/sys/qdworkorder/queryByOrderNo/" + orderNo).getJSONObject("orderDetail").getJSONObject("orderInfo").getString("accountName"));

        // Offering the order for grabbing lists it under searchType 1; the first grab succeeds and
        // a second grab returns 500.
        assertEquals(0, postJson("/sys/qdworkorder/sendRushOrder", List.of(orderId)).getIntValue("code"));
        assertEquals(1, get(app, "/sys/qdworkorder/listByAccount?searchType=1").getJSONObject("page").getIntValue("totalCount"));
        assertEquals(zh("grabbing.successful"), postJson("/sys/qdworkorder/collectWorkOrder", Map.of("orderNo", orderNo, "accountId", 7)).getString("msg"));
        assertEquals(500, postJson("/sys/qdworkorder/collectWorkOrder", Map.of("orderNo", orderNo, "accountId", 7)).getIntValue("code"));

        // Repair is refused while the alarm is still active; once the alarm has status 2, repair
        // succeeds and sets the order to status 2.
        assertEquals(zh("device.alert.cannot.clear"), get(app, "/sys/qdworkorder/repair/" + orderNo).getString("msg"));
        jdbc.update("update qd_alert set status = 2 where id = ?", alertId);
        assertEquals(0, get(app, "/sys/qdworkorder/repair/" + orderNo).getIntValue("code"));
        assertEquals(2, count("select status from qd_work_order where id = ?", orderId));

        assertEquals(0, postJson("/sys/qdworkorder/updateStatus", List.of(orderId)).getIntValue("code"));
        postJson("/sys/qdworkorder/delete", List.of(orderId));
        assertEquals(0, count("select count(*) from qd_work_order"));
        // With the order deleted and the alarm active again, an order can be created for it once
        // more.
        jdbc.update("update qd_alert set status = 1 where id = ?", alertId);
        assertEquals(0, get("/sys/qdworkorder/saveOrderByAlertId/" + alertId).getIntValue("code"));
        get("/sys/qdworkorder/clearAll");
        assertEquals(0, count("select count(*) from qd_work_order"));
    }

    @Test
    void appListsRepairedAndClosedOrdersAsFinished() throws Exception {
        jdbc.update("insert into qd_work_order (order_no, device_id, device_sn, alert_type, status, account_id) values ('W1', 1, 'JL0001', 1, 1, 7), ('W2', 1, 'JL0001', 1, 2, 7), ('W3', 1, 'JL0001', 1, 3, 7)");
        // searchType 3 counts orders with status 2 and 3, so two of the three.
        assertEquals(2, get(newClient(), "/sys/qdworkorder/listByAccount?searchType=3&accountId=7").getJSONObject("page").getIntValue("totalCount"));
    }

    @Test
    void workbenchSummarisesAlarmsOrdersAndDevices() throws Exception {
        raiseAcOutAlarm();
        JSONObject summary = get("/workbench/getSummary").getJSONObject("summary");
        // Today's alarms, all active alarms and work orders each come to 1 after one raised alarm.
        assertEquals(List.of(1, 1, 1), List.of(summary.getIntValue("todayAlertCount"), summary.getIntValue("alertCount"), summary.getIntValue("workCount")));
        assertEquals(1, get("/workbench/getPieChart").getJSONArray("pieData").getJSONObject(0).getIntValue("status"));
        assertEquals(zh("alarm.type.1"), get("/workbench/getAlertChart").getJSONArray("alertChartList").getJSONObject(0).getString("name"));
        assertEquals(1, get("/workbench/getAlertByLastFive").getJSONArray("list").size());
    }
}
