/*
 * End-to-end tests drive the running application over HTTP, as admin or as the operator account
 * that starts with no permissions, and then check the JSON replies, database rows, Redis keys and
 * the server-side session store. Before each test the operator is created again and sys_log is
 * emptied. Several tests change sys_config, qd_about, sys_user or sys_sms_config through JDBC
 * before calling the endpoints. The kaptcha helper fetches a captcha image and reads the expected
 * text straight from the server session named by the JSESSIONID cookie. This lets the captcha and
 * SMS tests pass the check without reading the picture. Expected messages are compared with texts
 * that zh looks up by message key.
 */
package com.jl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.jl.common.utils.I18nUtil;
import sms.SmsGateway;
import com.jl.modules.sys.service.SysConfigService;
import com.jl.modules.sys.shiro.RedisShiroSessionDAO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpCookie;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 登录、验证码、短信登录、注销、站点设置、语言与权限（JOBS §1），以及配置中心保存的登录设置（JOBS §2）
 */
class LoginAndSiteTest extends ApiTest {
    /**
     * Reads server-side sessions by id, so that kaptcha can pull the captcha text stored under
     * KAPTCHA_SESSION_KEY.
     */
    @Autowired
    private RedisShiroSessionDAO sessionDAO;
    /**
     * Saves login settings directly, without the HTTP config endpoint, in the captcha and SMS
     * tests.
     */
    @Autowired
    private SysConfigService sysConfigService;

    /** 普通用户 operator：默认没有任何权限 */
    @BeforeEach
    void operator() {
        // Provides the operator account that later tests log in to with password op123456.
        createOperator();
        // Emptying sys_log lets the log test count exactly the login entries it produces.
        jdbc.update("delete from sys_log");
    }

    /**
     * Requests /captcha on the shared client and checks that the reply is a readable JPEG. It then
     * returns the text the server keeps for that session. If no JSESSIONID cookie is in the store
     * after the request, orElseThrow fails the test.
     */
    private String kaptcha() throws Exception {
        HttpResponse<byte[]> image = send(http, request("/captcha"));
        assertEquals("image/jpeg", image.headers().firstValue("Content-Type").orElse(""));
        // ImageIO.read returns null for data it cannot decode, so getWidth would throw and fail
        // the test.
        assertTrue(ImageIO.read(new ByteArrayInputStream(image.body())).getWidth() > 0);
        String sessionId = cookies.getCookieStore().getCookies().stream()
                .filter(c -> c.getName().equals("JSESSIONID")).map(HttpCookie::getValue).findFirst().orElseThrow();
        // Reading the session attribute gives the exact expected text, so the image never has to
        // be read.
        return (String) sessionDAO.readSession(sessionId).getAttribute("KAPTCHA_SESSION_KEY");
    }

    @Test
    void rightPasswordOpensASession() throws Exception {
        // Before login, a protected page answers with a 302 redirect rather than JSON.
        assertEquals(302, send(http, request("/sys/qdabout/list")).statusCode());
        assertEquals(0, login(http, "admin", "admin").getIntValue("code"));
        assertEquals(1, get("/sys/qdabout/list").getJSONObject("page").getIntValue("totalCount"));
    }

    @Test
    void wrongPasswordsAreCountedThenTheAccountIsLockedAsTheSavedLoginSettingsSay() throws Exception {
        loginAdmin();
        // lockCount 2 means the second bad attempt already locks the account. All values are
        // strings because the endpoint echoes them back as strings.
        Map<String, String> settings = Map.of("openLoginLock", "1", "lockCount", "2", "lockTimeout", "2", "openLoginVerify", "0", "openSmsVerify", "0");
        postJson("/config/login/saveLoginConfig", settings);
        // The settings read back must equal the map that was saved, key for key.
        assertEquals(settings, get("/config/login/getLoginConfig").getJSONObject("loginConfig"));
        // A separate client keeps the admin session out of the failed operator logins.
        HttpClient other = newClient();
        // The first failure puts the count 1 between two message parts. The second failure reaches
        // lockCount and gets the lock message instead.
        assertEquals(zh("password.error.4") + "1 " + zh("password.error.5"), login(other, "operator", "bad").getString("msg"));
        assertEquals(zh("password.error.6"), login(other, "operator", "bad").getString("msg"));
        // Once the account is locked, even the right password is refused. The message starts with
        // password.error.1 and a space, followed by more text.
        JSONObject locked = login(other, "operator", "op123456");
        assertTrue(locked.getString("msg").startsWith(zh("password.error.1") + " "), locked.toString());
        // The lock key must still have more than 60 seconds to live, which follows from
        // lockTimeout 2.
        assertTrue(redis.getExpire("user:login:lock:operator") > 60);

        // With the lock turned off, a bad admin password gets the plain error and no error counter
        // key is written.
        setConfig("LOGIN_LOCK_OPEN", "0");
        assertEquals(zh("error.login.1"), login(other, "admin", "bad").getString("msg"));
        assertNull(redis.opsForValue().get("user:login:error:admin"));
    }

    @Test
    void unknownAndDisabledAccountsAreRefused() throws Exception {
        assertEquals(zh("error.login.4"), login(http, "nobody", "x").getString("msg"));
        // Status 0 on user 2 makes the operator's correct password fail with the disabled-account
        // message.
        jdbc.update("update sys_user set status = 0 where user_id = 2");
        assertEquals(zh("error.login.2"), login(http, "operator", "op123456").getString("msg"));
    }

    @Test
    void captchaModeAsTheLoginSettingsSay() throws Exception {
        // Turning on openLoginVerify is expected to switch the login page to loginWay 2.
        sysConfigService.saveLoginConfig(Map.of("openLoginVerify", "1"));
        assertEquals("2", get("/sys/qdabout/getLoginPageContent").getJSONObject("content").getString("loginWay"));
        // A captcha is fetched first so that the session holds one; a login without verifyCode is
        // then refused.
        String text = kaptcha();
        assertEquals(zh("error.login.6"), login(http, "admin", "admin").getString("msg"));
        // 验证码只能用一次
        assertEquals(zh("error.login.6"), postForm(http, "/sys/login", Map.of("username", "admin", "password", "admin", "verifyCode", text)).getString("msg"));
        // A new captcha is needed because the last one was used up. Sending it upper-cased checks
        // that the comparison ignores case.
        text = kaptcha();
        assertEquals(0, postForm(http, "/sys/login", Map.of("username", "admin", "password", "admin", "verifyCode", text.toUpperCase())).getIntValue("code"));
    }

    @Test
    void smsCodeIsSentThroughTheGatewayAndAcceptedAtLogin() throws Exception {
        // The stub gateway's URL is built from getPort, so the application posts its messages to
        // this stub.
        SmsGateway gateway = new SmsGateway(0, "jldyx", "jldyx");
        try {
            // Points the only SMS config row at the stub, with an account and secret that match,
            // and turns it on.
            jdbc.update("update sys_sms_config set url = ?, account = 'jldyx', secret = 'jldyx', status = 1 where id = 1",
                    "http://127.0.0.1:" + gateway.getPort() + "/sms/send");
            // A wrong captcha stops sendSms before the gateway is called, so no message is
            // recorded.
            assertEquals(zh("error.login.6"), get("/sys/sendSms?phone=13800000000&captcha=zzzz").getString("msg"));
            assertTrue(gateway.messages.isEmpty());

            assertEquals(0, get("/sys/sendSms?phone=13800000000&captcha=" + kaptcha()).getIntValue("code"));
            // The login code is stored in Redis under LOGIN_CODE_ followed by the phone number,
            // and the SMS text must contain it.
            String code = redis.opsForValue().get("LOGIN_CODE_13800000000");
            assertEquals("13800000000", gateway.messages.get(0).getString("phone"));
            assertTrue(gateway.messages.get(0).getString("content").contains(code));

            sysConfigService.saveLoginConfig(Map.of("openSmsVerify", "1"));
            assertEquals("3", get("/sys/qdabout/getLoginPageContent").getJSONObject("content").getString("loginWay"));
            // Picks a six-digit code that is sure to differ from the real one. It uses 000000, or
            // 111111 if the real code happens to be 000000.
            Map<String, String> form = Map.of("username", "admin", "password", "admin", "phone", "13800000000", "captcha", "000000".equals(code) ? "111111" : "000000");
            assertEquals(zh("config.center.sms.code.error"), postForm(http, "/sys/login", form).getString("msg"));
            form = Map.of("username", "admin", "password", "admin", "phone", "13800000000", "captcha", code);
            assertEquals(0, postForm(http, "/sys/login", form).getIntValue("code"));
            // A successful SMS login deletes the code, so it cannot be used twice.
            assertFalse(redis.hasKey("LOGIN_CODE_13800000000"));

            // 网关拒绝（账号错误）时不保存验证码
            jdbc.update("update sys_sms_config set secret = 'wrong' where id = 1");
            assertEquals(zh("config.sms.send.error"), get("/sys/sendSms?phone=13900000000&captcha=" + kaptcha()).getString("msg"));
            assertFalse(redis.hasKey("LOGIN_CODE_13900000000"));
        } finally {
            // Stopped in finally so the stub's port is released even when an assertion fails.
            gateway.stop();
        }
    }

    @Test
    void closedSiteLetsOnlyAdminIn() throws Exception {
        // open_web 0 closes the site, so an ordinary user is refused while admin still gets in.
        jdbc.update("update qd_about set open_web = '0' where id = 1");
        assertEquals(zh("config.center.close.web"), login(http, "operator", "op123456").getString("msg"));
        assertEquals(0, login(http, "admin", "admin").getIntValue("code"));
    }

    @Test
    void expiredInstallationRefusesLogin() throws Exception {
        setConfig("EXPIRED_STATUS", "0");
        // The cached sys:config:expired key is removed so that the new EXPIRED_STATUS value takes
        // effect.
        redis.delete("sys:config:expired");
        assertEquals(zh("index.over.time"), login(http, "admin", "admin").getString("msg"));
    }

    @Test
    void logoutEndsTheSessionAndLandsOnLoginPage() throws Exception {
        loginAdmin();
        HttpResponse<byte[]> logout = send(http, request("/logout"));
        assertEquals(302, logout.statusCode());
        // The redirect after logout must point at the login page, which is still served without a
        // session.
        assertTrue(logout.headers().firstValue("Location").orElse("").endsWith("/login.html"));
        assertEquals(302, send(http, request("/sys/qdabout/list")).statusCode());
        assertEquals(200, send(http, request("/login.html")).statusCode());
    }

    @Test
    void loginPageContentIsInTheSystemLanguage() throws Exception {
        // web_lang 1 is expected to switch the login page to en-US texts.
        jdbc.update("update qd_about set web_lang = '1' where id = 1");
        JSONObject content = get("/sys/qdabout/getLoginPageContent").getJSONObject("content");
        assertEquals(I18nUtil.getMessage("login.title", Locale.US), content.getString("loginTitle"));
        assertEquals("en-US", content.getString("locale"));
        assertEquals("1", content.getString("loginWay"));
        jdbc.update("update qd_about set web_lang = null where id = 1");
        // With no language set and the cached locale removed, the page falls back to zh-CN.
        redis.delete("sys:config:locale");
        assertEquals("zh-CN", get("/sys/qdabout/getLoginPageContent").getJSONObject("content").getString("locale"));
    }

    @Test
    void aboutSettingsListedUpdatedAndLogoUploaded() throws Exception {
        // The operator logs in on its own client first, which gives a live session that closing
        // the site should end.
        HttpClient operator = newClient();
        assertEquals(0, login(operator, "operator", "op123456").getIntValue("code"));
        assertEquals(200, send(operator, request("/sys/qdabout/list")).statusCode());
        // A new shared client gives admin a fresh session, apart from the operator's.
        http = newClient();
        loginAdmin();

        JSONObject about = get("/sys/qdabout/info/1").getJSONObject("qdAbout");
        about.put("openWeb", "0");
        about.put("shortName", "新名称");
        assertEquals(0, postJson("/sys/qdabout/update", about).getIntValue("code"));
        assertEquals("新名称", get("/sys/qdabout/list").getJSONObject("page").getJSONArray("list").getJSONObject(0).getString("shortName"));
        // 关闭站点：其他用户的会话被注销，管理员的保留
        assertEquals(302, send(operator, request("/sys/qdabout/list")).statusCode());
        assertEquals(200, send(http, request("/sys/qdabout/list")).statusCode());

        // The upload reply lists stored paths, and the first must be under /upload/logo/ with the
        // .png extension kept.
        String path = upload("/sys/qdabout/upload", "file", "logo.png", "PNGDATA".getBytes(StandardCharsets.UTF_8), Map.of()).getJSONArray("path").getString(0);
        assertTrue(path.startsWith("/upload/logo/") && path.endsWith(".png"), path);
        // File(parent, child) joins the leading-slash path under the working directory, where the
        // bytes are expected to land unchanged.
        File file = new File(System.getProperty("user.dir"), path);
        assertEquals("PNGDATA", new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        file.delete();
    }

    @Test
    void langParameterOrHeaderSwitchesTheMessages() throws Exception {
        // The lock is turned off so the repeated bad admin passwords in this test cannot lock the
        // account.
        setConfig("LOGIN_LOCK_OPEN", "0");
        assertEquals(I18nUtil.getMessage("error.login.1", Locale.US),
                postForm(http, "/sys/login?lang=en-US", Map.of("username", "admin", "password", "bad")).getString("msg"));
        // The credentials go in the query string with an empty POST body. The JL-Language header
        // alone selects the ru-RU texts.
        HttpResponse<byte[]> ru = send(http, request("/sys/login?username=admin&password=bad")
                .header("JL-Language", "ru-RU").POST(HttpRequest.BodyPublishers.noBody()));
        assertEquals(I18nUtil.getMessage("error.login.1", new Locale("ru", "RU")), json(ru).getString("msg"));
    }

    @Test
    void permissionAndAdminGuardsAnswerJson() throws Exception {
        // Logged in without permissions, the operator gets JSON 403 replies instead of redirects.
        assertEquals(0, login(http, "operator", "op123456").getIntValue("code"));
        JSONObject about = new JSONObject();
        about.put("id", 1);
        JSONObject refused = postJson("/sys/qdabout/update", about);
        assertEquals(403, refused.getIntValue("code"));
        assertEquals(zh("error.no.permission"), refused.getString("msg"));
        // These endpoints take an object body, the next group takes an id list, and the last group
        // takes GET requests. Each must refuse with 403.
        for (String path : List.of("/config/alertNotify/update", "/sys/qdregion/importRegion", "/sys/qdaccount/importAccount")) {
            assertEquals(403, postJson(path, Map.of()).getIntValue("code"), path);
        }
        for (String path : List.of("/sys/qdworkorder/delete", "/sys/qdalert/delete", "/sys/qdaccount/switchAccountStatus")) {
            assertEquals(403, postJson(path, List.of(1)).getIntValue("code"), path);
        }
        for (String path : List.of("/sys/qdworkorder/clearAll", "/sys/qdalert/clearAll", "/sys/qdaccount/export")) {
            assertEquals(403, get(path).getIntValue("code"), path);
        }

        // insert ignore keeps reruns from failing on the fixed id 9001.
        jdbc.update("insert ignore into sys_menu (menu_id, name, perms, type) values (9001, 'about', 'sys:qdabout:update', 2)");
        jdbc.update("insert ignore into sys_role_menu (id, role_id, menu_id) values (9001, 9001, 9001)");
        jdbc.update("insert into sys_user_role (user_id, role_id) values (2, 9001)");
        // Even with sys:qdabout:update granted through role 9001, the update is still refused and
        // open_web stays 1.
        assertEquals(403, postJson("/sys/qdabout/update", about).getIntValue("code"));
        assertEquals("1", jdbc.queryForObject("select open_web from qd_about where id = 1", String.class));
    }

    @Test
    void annotatedCallsAreWrittenToTheSystemLog() throws Exception {
        login(http, "admin", "bad");
        loginAdmin();
        assertEquals(2, jdbc.queryForObject(
                "select count(*) from sys_log where operation = '用户登录' and username = 'admin' and ip = '127.0.0.1' and create_date is not null", Integer.class));
    }
}
