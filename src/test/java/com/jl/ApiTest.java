/*
 * Base class for Spring Boot tests that start the application on a random HTTP port and drive it
 * over real HTTP, checking results against the JDBC and Redis beans it autowires. Before each test
 * it clears Redis, resets a fixed set of sys_config and qd_about rows, and swaps in a new
 * cookie-holding client. After each test it closes the device field and waits for the device table
 * to show it offline. Subclasses use the request helpers, which all build on request, send and
 * json, plus the login, upload, spreadsheet and device-polling helpers.
 */
package com.jl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jl.common.utils.I18nUtil;
import com.jl.modules.netty.NettyServer;
import com.jl.modules.sys.shiro.ShiroUtils;

import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

import device.StandInDevice;

/**
 * 通过 HTTP 调用运行中的程序（真实的 MariaDB jldyx_test 与 Redis 库 1）
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
public abstract class ApiTest {
    /**
     * Random port chosen by the web environment; request builds every URL against it on 127.0.0.1.
     */
    @LocalServerPort
    protected int port;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected StringRedisTemplate redis;
    @Autowired
    protected NettyServer nettyServer;
    /**
     * Replaced whenever newClient runs, so it always holds the cookies of the most recently built
     * client, not necessarily http's.
     */
    protected CookieManager cookies;
    /**
     * Default client for get, post, postJson and upload; rebuilt before each test so no session
     * cookie carries over.
     */
    protected HttpClient http;
    /** 测试连接的替身设备，测试结束时断开 */
    protected StandInDevice device;

    /** 每个测试：已授权的安装（在测试库中自行设置）、默认登录设置、空的 Redis、新的会话 */
    @BeforeEach
    void resetInstallation() {
        // Flushes only the Redis database the connection factory is configured for, not the whole
        // server.
        redis.getConnectionFactory().getConnection().flushDb();
        // Upsert rather than setConfig, because setConfig only updates existing rows and this key
        // may be absent from the test database.
        jdbc.update("insert into sys_config (param_key, param_value) values ('EXPIRED_STATUS', '1') on duplicate key update param_value = '1'");
        setConfig("LOGIN_VERIFY_OPEN", "0");
        setConfig("LOGIN_PHONE", "0");
        setConfig("LOGIN_LOCK_OPEN", "1");
        setConfig("LOGIN_LOCK_COUNT", "5");
        setConfig("UDP_UPDATE_DEVICE", "0");
        jdbc.update("update qd_about set open_web = '1', web_lang = '0' where id = 1");
        // A fresh CookieManager means each test starts logged out.
        http = newClient();
    }

    @AfterEach
    void disconnect() throws Exception {
        // Only a device stored in this field is closed; connectDevice returns its device without
        // assigning it here.
        if (device != null) {
            device.close();
            // 等程序处理完断开（离线告警在设备显示离线前写入），再进入下一个测试
            for (int i = 0; i < 100 && jdbc.queryForObject("select count(*) from qd_device where status = 1", Integer.class) > 0; i++) {
                Thread.sleep(50);
            }
        }
    }

    /**
     * Resolves a message key in Simplified Chinese, for comparing against localized response text.
     */
    protected String zh(String key) {
        return I18nUtil.getMessage(key, Locale.SIMPLIFIED_CHINESE);
    }

    /** 上报帧：FE 码 4 字节 长度 载荷 校验 */
    protected static String frame(String code, String payload) {
        // The length field counts bytes, i.e. hex characters divided by two: payload "0A0B0C"
        // gives "0003", so frame("01", "0A0B0C") is "FE01000000000003" + "0A0B0C" + "0000".
        return "FE" + code + "00000000" + String.format("%04X", payload.length() / 2) + payload + "0000";
    }

    protected JSONArray page(String path) throws Exception {
        // Expects a response shaped like {"page": {"list": [...]}} and returns just the list.
        return get(path).getJSONObject("page").getJSONArray("list");
    }

    protected JSONArray redisList(String key) {
        return JSON.parseArray(redis.opsForValue().get(key));
    }

    /** 各行中某一列的值 */
    protected List<Object> column(JSONArray rows, String key) {
        // Keeps row order; a row lacking the key contributes null.
        return rows.stream().map(r -> ((JSONObject) r).get(key)).collect(Collectors.toList());
    }

    /** 普通用户 operator（id 2，密码 op123456），没有任何权限 */
    protected void createOperator() {
        // insert ignore keeps an existing user 2, but the next update still resets its password
        // and status, so the login is the same on every run.
        jdbc.update("insert ignore into sys_user (user_id, username, salt, status, is_china) values (2, 'operator', 'salt2', 1, 1)");
        jdbc.update("update sys_user set password = ?, status = 1 where user_id = 2", ShiroUtils.sha256("op123456", "salt2"));
        // Removing all role links is what leaves this user with no permissions.
        jdbc.update("delete from sys_user_role where user_id = 2");
    }

    protected HttpClient newClient() {
        cookies = new CookieManager();
        return HttpClient.newBuilder().cookieHandler(cookies).build();
    }

    protected void setConfig(String key, String value) {
        // Updates only; a key with no existing row is silently left unset.
        jdbc.update("update sys_config set param_value = ? where param_key = ?", value, key);
    }

    protected HttpResponse<byte[]> send(HttpClient client, HttpRequest.Builder request) throws Exception {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    protected HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
    }

    protected JSONObject json(HttpResponse<byte[]> response) {
        return JSON.parseObject(new String(response.body(), StandardCharsets.UTF_8));
    }

    protected JSONObject get(String path) throws Exception {
        return get(http, path);
    }

    protected JSONObject get(HttpClient client, String path) throws Exception {
        return json(send(client, request(path)));
    }

    /** 不带请求体的 POST */
    protected JSONObject post(String path) throws Exception {
        return json(send(http, request(path).POST(HttpRequest.BodyPublishers.noBody())));
    }

    protected JSONObject postForm(HttpClient client, String path, Map<String, String> form) throws Exception {
        // Only values are URL-encoded; keys are used as given.
        String body = form.entrySet().stream()
                .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        return json(send(client, request(path).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body))));
    }

    protected JSONObject postJson(String path, Object body) throws Exception {
        return json(send(http, request(path).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(body)))));
    }

    protected JSONObject login(HttpClient client, String username, String password) throws Exception {
        // Returns the raw response without checking its code; loginAdmin is the checked variant.
        return postForm(client, "/sys/login", Map.of("username", username, "password", password));
    }

    protected JSONObject loginAdmin() throws Exception {
        JSONObject r = login(http, "admin", "admin");
        // A code other than 0 counts as failure, so tests stop here instead of failing later on
        // missing session.
        if (r.getIntValue("code") != 0) {
            throw new IllegalStateException("admin login failed: " + r);
        }
        return r;
    }

    /** multipart 上传：文件放在 fileField 字段，另带 fields 中的字段 */
    protected JSONObject upload(String path, String fileField, String name, byte[] content, Map<String, String> fields) throws Exception {
        // The boundary is the fixed string "b", so field values and file content must not contain
        // a line starting with "--b".
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.write(("--b\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The file part carries no Content-Type header, only its field name and filename.
        body.write(("--b\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + name + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
        return json(send(http, request(path).header("Content-Type", "multipart/form-data; boundary=b")
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))));
    }

    /** 一个 .xlsx：与最长的行同宽的表头行之后是这些行 */
    protected byte[] xlsx(List<List<String>> rows) throws Exception {
        try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet();
            Row header = sheet.createRow(0);
            // The header width is the longest row's size: rows [[a,b],[c]] give two header cells;
            // an empty list gives one.
            for (int c = 0; c < rows.stream().mapToInt(List::size).max().orElse(1); c++) {
                header.createCell(c).setCellValue("header");
            }
            for (int r = 0; r < rows.size(); r++) {
                // Data rows start at index 1, below the header.
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < rows.get(r).size(); c++) {
                    row.createCell(c).setCellValue(rows.get(r).get(c));
                }
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    /** 上传一个文件，返回它的地址 */
    protected String uploadFile(String name, byte[] content) throws Exception {
        // Expects the response shape {"data": {"path": [...]}} and returns the first path.
        return upload("/sys/file/uploadDeviceFile", "file", name, content, Map.of()).getJSONObject("data").getJSONArray("path").getString(0);
    }

    /**
     * 连接替身设备并等它上线；它对收到的每条指令回复成功
     */
    protected StandInDevice connectDevice(String sn) throws Exception {
        StandInDevice device = new StandInDevice("127.0.0.1", nettyServer.getPort(), sn);
        // Polls the device row up to 100 times at 50 ms; equals tolerates a null status, and the
        // device is returned even if it never reaches status 1.
        for (int i = 0; i < 100 && !Integer.valueOf(1).equals(jdbc.queryForObject("select status from qd_device where serial_number = ?", Integer.class, sn)); i++) {
            Thread.sleep(50);
        }
        return device;
    }

    /** 等替身设备收到至少 n 条指令（不等应答的指令），返回收到的指令 */
    protected List<String> received(StandInDevice device, int n) throws InterruptedException {
        // Waits at most 40 × 50 ms, about 2 s, and returns the live list, which may still hold
        // fewer than n entries.
        for (int i = 0; i < 40 && device.received.size() < n; i++) {
            Thread.sleep(50);
        }
        return device.received;
    }
}
