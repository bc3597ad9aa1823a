/*
 * Drives the configuration-centre HTTP endpoints end to end and checks both the JSON answers and
 * the rows left in the database through jdbc. Every test starts from the state
 * adminWithEmptyConfig builds: five config tables emptied, three alarm-notify rows and one app
 * account seeded, an operator user created and the admin logged in. The helpers list, addPersons
 * and personId are shared steps. addPersons registers system users as type 1 recipients and
 * account 7 as a type 2 recipient, and personId turns a display name back into the recipient id
 * that later URLs carry. The SMS and map tests put back rows of tables that this setup does not
 * clear.
 */
package com.jl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sms.SmsGateway;

/**
 * 配置中心：告警通知、通知用户、邮件、短信、信息、黑白名单、地图、菜单（JOBS §2；登录设置见 LoginAndSiteTest）
 */
class ConfigCentreTest extends ApiTest {
    /**
     * Runs before each test; the deletes come first so that the fixed ids inserted next (notify
     * rows 1 to 3, account 7) land in empty tables.
     */
    @BeforeEach
    void adminWithEmptyConfig() throws Exception {
        for (String table : List.of("qd_alert_notify", "qd_alert_person", "qd_notify_person", "sys_ip_list", "qd_account")) {
            jdbc.update("delete from " + table);
        }
        // Rows 1 and 2 are alert type 1 with alert ids 1 and 2, and row 3 is alert type 2 with
        // alert id 5; the switch counts and the 0,1,0 columns below depend on exactly these three
        // rows.
        jdbc.update("insert into qd_alert_notify (id, alert_type, alert_id) values (1, 1, 1), (2, 1, 2), (3, 2, 5)");
        // Account 7, named 'app', is the only app user, so it is the one name the app candidate
        // list can show.
        jdbc.update("insert into qd_account (id, account, name, phone, email, status) values (7, '13800000007', 'app', '13800000007', 'app@x.cn', 1)");
        // The operator created here is why the candidate list of system users reads admin and
        // operator.
        createOperator();
        loginAdmin();
    }

    /**
     * Paged answers nest their rows as list.list, so this unwraps both levels.
     */
    private JSONArray list(String path) throws Exception {
        return get(path).getJSONObject("list").getJSONArray("list");
    }

    /**
     * Type 1 adds users 1 and 2 and type 2 adds account 7; the later assertions read these as
     * admin, operator and app.
     */
    private void addPersons() throws Exception {
        postJson("/config/alertPerson/addPerson", Map.of("type", 1, "ids", List.of(1, 2)));
        postJson("/config/alertPerson/addPerson", Map.of("type", 2, "ids", List.of(7)));
    }

    /**
     * A recipient row has a user_type and a user_id that points into sys_user for type 1 or
     * qd_account for type 2, so each join is guarded by the type and coalesce takes whichever name
     * matched. For 'app' the sys_user join yields null and a.name supplies the match.
     * queryForObject needs exactly one row, so a name found zero times or twice fails the test
     * here.
     */
    private long personId(String name) {
        return jdbc.queryForObject("select p.id from qd_alert_person p left join sys_user u on p.user_type = 1 and u.user_id = p.user_id"
                + " left join qd_account a on p.user_type = 2 and a.id = p.user_id where coalesce(u.username, a.name) = ?", Long.class, name);
    }

    @Test
    void alertNotifySwitchesListsAndUpdate() throws Exception {
        // With the freshly seeded rows both global switches report true.
        assertEquals(Map.of("email", true, "sms", true), get("/config/alertNotify/getNotifySwitch").getJSONObject("switchStatus"));
        get("/config/alertNotify/setNotifySwitch/2/false");
        // The row count proves that switch 2 is the SMS switch and that turning it off clears
        // sms_switch on every notify row.
        assertEquals(0, jdbc.queryForObject("select count(*) from qd_alert_notify where sms_switch = 1", Integer.class));
        get("/config/alertNotify/setNotifySwitchByAlert/2/2/true");
        // With one of three rows on, the global SMS status still reads false.
        assertEquals(false, get("/config/alertNotify/getNotifySwitch").getJSONObject("switchStatus").get("sms"));
        assertEquals(List.of(0, 1, 0), column(list("/config/alertNotify/getNotifyList?page=1&limit=10"), "smsSwitch"));
        // Page 2 with a limit of 2 holds the one row left over from three.
        assertEquals(1, list("/config/alertNotify/getNotifyList?page=2&limit=2").size());
        // There is no notify row 9, and the endpoint answers code 500 instead of 0.
        assertEquals(500, get("/config/alertNotify/setNotifySwitchByAlert/2/9/true").getIntValue("code"));

        addPersons();
        long admin = personId("admin");
        // Links the admin recipient to notify row 2 alone, so getListByPerson marks only the
        // middle row as checked.
        postJson("/config/notifyPerson/setNotifyByPerson/" + admin, List.of(2));
        assertEquals(List.of(0, 1, 0), column(list("/config/alertNotify/getListByPerson/" + admin), "checked"));

        // A full row update; the check below also requires generate_order = 1, so the boolean true
        // is stored as 1 alongside the 60 delay.
        JSONObject row = new JSONObject(Map.of("id", 3, "alertType", 2, "alertId", 5, "emailSwitch", 1, "smsSwitch", 1,
                "generateOrder", true, "generateDelayTime", 60));
        assertEquals(0, postJson("/config/alertNotify/update", row).getIntValue("code"));
        assertEquals(60, jdbc.queryForObject("select generate_delay_time from qd_alert_notify where id = 3 and generate_order = 1", Integer.class));
    }

    @Test
    void recipientsFromUsersAndAppAccounts() throws Exception {
        // Before anyone is added, both system users are candidates, and the app account appears in
        // the separate app list.
        assertEquals(List.of("admin", "operator"), column(list("/config/alertPerson/getNotInPersonList"), "name"));
        assertEquals(List.of("app"), column(list("/config/alertPerson/getNotInPersonListByApp"), "name"));
        addPersons();
        // Adding the same people a second time still gives three recipients, so repeated adds
        // create no duplicate rows.
        addPersons();
        JSONArray persons = list("/config/alertPerson/getPersonList");
        assertEquals(List.of("admin", "operator", "app"), column(persons, "name"));
        // The third recipient's email is taken from its qd_account row.
        assertEquals("app@x.cn", persons.getJSONObject(2).getString("email"));
        // Once added, people leave both candidate lists.
        assertTrue(list("/config/alertPerson/getNotInPersonList").isEmpty());
        assertTrue(list("/config/alertPerson/getNotInPersonListByApp").isEmpty());

        long app = personId("app");
        get("/config/alertPerson/setNotifySwitchByPerson/" + app + "/1/false");
        assertEquals(0, jdbc.queryForObject("select email_switch from qd_alert_person where id = ?", Integer.class, app));

        // The app recipient is first linked to both notify rows so the delete below has links to
        // clean up.
        postJson("/config/notifyPerson/setNotifyByPerson/" + app, List.of(1, 2));
        postJson("/config/alertPerson/deletePerson", List.of(app));
        // Deleting the recipient returns the account to the app candidate list and removes its
        // qd_notify_person rows, so links do not outlive the person.
        assertEquals(List.of("app"), column(list("/config/alertPerson/getNotInPersonListByApp"), "name"));
        assertEquals(0, jdbc.queryForObject("select count(*) from qd_notify_person where person_id = ?", Integer.class, app));
    }

    @Test
    void recipientsLinkedToAlarmsBothWaysAndCopied() throws Exception {
        addPersons();
        long admin = personId("admin"), operator = personId("operator"), app = personId("app");
        // Links are made from both sides: by person (admin to rows 1 and 2) and by alarm (operator
        // added to row 1).
        postJson("/config/notifyPerson/setNotifyByPerson/" + admin, List.of(1, 2));
        postJson("/config/notifyPerson/addNotNotifyPerson/1", List.of(operator));
        assertEquals(List.of("admin", "operator"), column(list("/config/notifyPerson/getPageByAlert/1"), "name"));
        // The not-notified list for row 1 is every recipient not yet linked to it, leaving only
        // app.
        assertEquals(List.of("app"), column(list("/config/notifyPerson/getPersonsByNotNotify/1"), "name"));

        // Removal also works from both sides: operator taken off row 1 by alarm and admin taken
        // off row 2 by person, which leaves row 1 with admin and row 2 empty.
        postJson("/config/notifyPerson/delNotifyByAlert/1", List.of(operator));
        postJson("/config/notifyPerson/delNotifyByPerson/" + admin, List.of(2));
        assertEquals(List.of("admin"), column(list("/config/notifyPerson/getPageByAlert/1"), "name"));
        assertTrue(list("/config/notifyPerson/getPageByAlert/2").isEmpty());

        // Copy candidates for admin are all other recipients.
        assertEquals(List.of("operator", "app"), column(list("/config/notifyPerson/getCopyPersonList/" + admin), "name"));
        // App is linked to row 1 beforehand so that the copy meets a link that already exists.
        postJson("/config/notifyPerson/setNotifyByPerson/" + app, List.of(1));
        // Copying admin's one link to operator and app gives three names on row 1 and three link
        // rows in total, so app's existing link is not doubled.
        postJson("/config/notifyPerson/copyPerson/" + admin, List.of(operator, app));
        assertEquals(List.of("admin", "operator", "app"), column(list("/config/notifyPerson/getPageByAlert/1"), "name"));
        assertEquals(3, jdbc.queryForObject("select count(*) from qd_notify_person", Integer.class));
    }

    @Test
    void emailSettingsSavedAndTestMailDelivered() throws Exception {
        // GreenMail takes a free SMTP port on the loopback address, so the application's real send
        // path can be observed locally.
        GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        greenMail.start();
        try {
            // The first stored email config is edited in place and saved back, keeping its other
            // fields as they were.
            JSONObject config = get("/config/email/getEmailConfig").getJSONArray("emailConfig").getJSONObject(0);
            config.put("port", greenMail.getSmtp().getPort());
            config.put("username", "alarm@jldyx.test");
            assertEquals(0, postJson("/config/email/saveEmailConfig", config).getIntValue("code"));
            assertEquals("alarm@jldyx.test", get("/config/email/getEmailConfig").getJSONArray("emailConfig").getJSONObject(0).getString("username"));

            // The test mail has to arrive exactly once, addressed to the requested recipient, with
            // the subject text of config.email.test.subject.
            assertEquals(0, post("/config/email/sendTestEmail?toEmail=ops@jldyx.test").getIntValue("code"));
            assertEquals(1, greenMail.getReceivedMessages().length);
            assertEquals("ops@jldyx.test", greenMail.getReceivedMessages()[0].getAllRecipients()[0].toString());
            assertEquals(zh("config.email.test.subject"), greenMail.getReceivedMessages()[0].getSubject());

            // Stopping the server makes the next send fail to connect, and the endpoint reports
            // that through the config.center.email.22 message.
            greenMail.stop();
            JSONObject refused = post("/config/email/sendTestEmail?toEmail=ops@jldyx.test");
            assertEquals(zh("config.center.email.22"), refused.getString("msg"));
        } finally {
            // Runs again in finally so a failed assertion does not leave the server listening.
            greenMail.stop();
        }
    }

    @Test
    void smsSettingsSavedAndTestSmsSentByType() throws Exception {
        // The gateway is created on port 0 and its real port is read back through getPort for the
        // url below; its account and key match the config being saved.
        SmsGateway gateway = new SmsGateway(0, "acc", "key");
        try {
            JSONObject config = new JSONObject(Map.of("id", 1, "type", 3, "url", "http://127.0.0.1:" + gateway.getPort() + "/sms/send",
                    "account", "acc", "secret", "key", "signName", "sign", "status", 1));
            assertEquals(0, postJson("/config/sms/saveSmsConfig", config).getIntValue("code"));
            assertEquals(3, get("/config/sms/getSmsConfig").getJSONArray("smsConfig").getJSONObject(0).getIntValue("type"));
            // A test SMS of type 3 matches the saved config and reaches the gateway with the given
            // phone number.
            assertEquals(0, get("/config/sms/sendTestSms?type=3&phone=13900000001").getIntValue("code"));
            assertEquals("13900000001", gateway.messages.get(0).getString("phone"));
            // Type 1 does not match the saved type 3, so the send fails with 500 and the gateway
            // still holds just one message.
            assertEquals(500, get("/config/sms/sendTestSms?type=1&phone=13900000001").getIntValue("code"));
            assertEquals(1, gateway.messages.size());
        } finally {
            gateway.stop();
            // sys_sms_config is not cleared in setup, so its type is put back to 1 even when an
            // assertion fails.
            jdbc.update("update sys_sms_config set type = 1 where id = 1");
        }
    }

    @Test
    void systemInfoComesFromTheConfiguration() throws Exception {
        // The expected host, port, database, login timeout and network numbers are tied to the
        // settings of the test environment and are all compared as strings.
        JSONObject db = get("/config/info/getDbInfo").getJSONObject("dbInfo");
        assertEquals(List.of("127.0.0.1", "3306", "jldyx_test", "root"), List.of(db.get("dbHost"), db.get("dbPort"), db.get("dbName"), db.get("dbUsername")));
        assertEquals("3600", get("/config/info/getLoginInfo").getJSONObject("loginInfo").getString("loginTimeout"));
        assertTrue(get("/config/info/getMapUrlInfo").getJSONObject("mapUrlInfo").getString("baiduUrl").contains("baidu"));
        JSONObject network = get("/config/info/getNetworkInfo").getJSONObject("networkInfo");
        assertEquals(List.of("8002", "0", "3", "0"), List.of(network.get("udpPort"), network.get("nettyPort"), network.get("nettyHeart"), network.get("udpUpdateDevice")));
    }

    @Test
    void ipListRefusesBadAddressesAndUpserts() throws Exception {
        // A blank IP and an octet of 256 are refused with two different messages.
        assertEquals(zh("config.center.ip.list.8"), postJson("/config/ipList/save", Map.of("ip", " ", "type", 1)).getString("msg"));
        assertEquals(zh("config.center.ip.list.7"), postJson("/config/ipList/save", Map.of("ip", "10.0.0.256", "type", 1)).getString("msg"));
        // Row 500 is inserted directly so the following save with the same IP updates it from type
        // 1 to type 2 instead of adding a row; the type 2 list then shows one row, id 500.
        jdbc.update("insert into sys_ip_list (id, ip, type) values (500, '10.0.0.1', 1)");
        postJson("/config/ipList/save", Map.of("ip", "10.0.0.1", "type", 2));
        // IPv6 addresses are accepted as well.
        postJson("/config/ipList/save", Map.of("ip", "2001:db8::1", "type", 1));
        JSONObject list = get("/config/ipList/list?type=2&page=1&limit=10");
        assertEquals(1, list.getIntValue("count"));
        assertEquals(500, list.getJSONArray("data").getJSONObject(0).getIntValue("id"));
        // The unfiltered list holds two rows, 500 first and the IPv6 row second.
        assertEquals("2001:db8::1", get("/config/ipList/list").getJSONArray("data").getJSONObject(1).getString("ip"));

        // 修改自己这一行（IP 不变）可以，改成另一行的 IP 不行
        assertEquals(0, postJson("/config/ipList/update", Map.of("id", 500, "ip", "10.0.0.1", "type", 1)).getIntValue("code"));
        assertEquals(1, get("/config/ipList/info/500").getJSONObject("data").getIntValue("type"));
        long other = jdbc.queryForObject("select id from sys_ip_list where ip = '2001:db8::1'", Long.class);
        // Giving the IPv6 row the address already held by row 500 is refused with the ip.list.9
        // message.
        assertEquals(zh("config.center.ip.list.9"), postJson("/config/ipList/update", Map.of("id", other, "ip", "10.0.0.1", "type", 1)).getString("msg"));

        // Delete takes a list of ids; one row remains afterwards.
        postJson("/config/ipList/delete", List.of(500));
        assertEquals(1, get("/config/ipList/list").getIntValue("count"));
    }

    @Test
    void mapSettingsReadAndSaved() throws Exception {
        // Only the entry at index 1 of mapConfig is changed and saved.
        JSONObject map = get("/config/map/getMapConfig").getJSONArray("mapConfig").getJSONObject(1);
        map.put("zoom", 5);
        assertEquals(0, postJson("/config/map/saveMapConfig", map).getIntValue("code"));
        assertEquals(5, get("/config/map/getMapConfig").getJSONArray("mapConfig").getJSONObject(1).getIntValue("zoom"));
        // The map table is not cleared in setup, so zoom is set back to 12 on every row.
        jdbc.update("update sys_map_config set zoom = 12");
    }

    @Test
    void menuTreeForEachUserAndLanguage() throws Exception {
        // The admin sees nine top-level entries, the first with three children.
        JSONArray all = get("/config/menu/topNav").getJSONArray("topNav");
        assertEquals(9, all.size());
        assertEquals(List.of("信息配置", "数据库配置", "网络信息"), column(all.getJSONObject(0).getJSONArray("list"), "name"));
        // For the admin the menu config list is identical to the top navigation.
        assertEquals(all, get("/config/menu/getMenuConfigList").getJSONArray("menuList"));

        // User 2 gets role 9002 with menus 4 and 42 plus a direct user grant of menu 43; the
        // result is a single top entry with two children, so role and user grants end up under one
        // parent.
        jdbc.update("insert into sys_user_role (user_id, role_id) values (2, 9002)");
        jdbc.update("delete from sys_role_menu where role_id = 9002");
        jdbc.update("insert into sys_role_menu (role_id, menu_id, menu_type) values (9002, 4, 2), (9002, 42, 2)");
        jdbc.update("delete from sys_user_menu where user_id = 2");
        jdbc.update("insert into sys_user_menu (user_id, menu_id, menu_type) values (2, 43, 2)");
        // A new client replaces http before logging in as operator, so the calls that follow carry
        // the operator's session.
        http = newClient();
        login(http, "operator", "op123456");
        JSONArray mine = get("/config/menu/getMenuConfigList").getJSONArray("menuList");
        assertEquals(List.of("访问"), column(mine, "name"));
        assertEquals(List.of("IP列表", "登录配置"), column(mine.getJSONObject(0).getJSONArray("list"), "name"));

        // With lang=en-US the same first entry comes back under its English name.
        assertEquals("Access", get("/config/menu/topNav?lang=en-US").getJSONArray("topNav").getJSONObject(0).getString("name"));
    }
}
