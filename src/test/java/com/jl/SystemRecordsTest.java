/*
 * Drives the platform's system-records HTTP endpoints end to end and checks both the JSON replies
 * and the database rows through the inherited jdbc template. Before each test,
 * adminAndEmptyRecords clears the qd_account, qd_alert_person, sys_file and sys_operation_log
 * tables and logs in as admin, so the counts each test asserts start from zero. The tests cover
 * maintenance staff accounts (save, update, status toggle, delete, validation messages, app login
 * and password change, Excel export, template and import), uploaded documents, and operation logs.
 * Operation logs are written through the service under a hand-built Shiro subject rather than over
 * HTTP.
 */
package com.jl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.MD5;
import com.jl.modules.sys.entity.SysOperationLog;
import com.jl.modules.sys.entity.SysUserEntity;
import com.jl.modules.sys.service.SysOperationLogService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 维护人员、维护APP登录、文档、操作日志（JOBS §3）
 */
class SystemRecordsTest extends ApiTest {
    /**
     * Used only by insertLog, which writes operation-log rows directly because the test has no
     * HTTP call that creates them.
     */
    @Autowired
    private SysOperationLogService sysOperationLogService;
    /**
     * Builds the Shiro subject that insertLog runs under, which is where the stored operator_name
     * "admin" checked in operationLogListedExportedAndDeleted comes from.
     */
    @Autowired
    private SecurityManager securityManager;

    @BeforeEach
    void adminAndEmptyRecords() throws Exception {
        // Emptying all four tables before every test lets assertions such as totalCount 1 or
        // count(*) 0 be exact, whatever an earlier test left behind.
        for (String table : List.of("qd_account", "qd_alert_person", "sys_file", "sys_operation_log")) {
            jdbc.update("delete from " + table);
        }
        // Logging in comes after the cleanup. A test that needs a caller without a session
        // replaces http with newClient(), as the app-login test does.
        loginAdmin();
    }

    private JSONObject account(String account, String password) {
        return new JSONObject(Map.of("account", account, "password", password, "name", "n" + account, "phone", account, "email", account + "@x.cn", "status", 1));
    }

    private long accountId(String account) {
        // JdbcTemplate.queryForObject throws when no row matches, so a failed save surfaces here
        // as an exception rather than as a wrong id.
        return jdbc.queryForObject("select id from qd_account where account = ?", Long.class, account);
    }

    private Sheet sheet(byte[] xls) throws Exception {
        // Only the binary .xls format (HSSF) and only the first sheet are read, so the export and
        // template endpoints are expected to return old-style Excel bytes.
        return new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
    }

    @Test
    void staffListedSavedUpdatedSwitchedAndDeleted() throws Exception {
        assertEquals(0, postJson("/sys/qdaccount/save", account("13800000001", "pw1")).getIntValue("code"));
        long id = accountId("13800000001");
        // The stored password is the MD5 of the plain text, not the text itself.
        assertEquals(MD5.MD5Encode("pw1"), jdbc.queryForObject("select password from qd_account where id = ?", String.class, id));
        assertEquals(1, get("/sys/qdaccount/list").getJSONObject("page").getIntValue("totalCount"));

        JSONObject stored = get("/sys/qdaccount/info/" + id).getJSONObject("qdAccount");
        stored.put("name", "renamed");
        // Sending back the object exactly as info returned it must leave the stored hash
        // unchanged, so update does not re-hash whatever password value info hands out. Only a new
        // plain password such as pw2 replaces it.
        assertEquals(0, postJson("/sys/qdaccount/update", stored).getIntValue("code"));
        assertEquals(MD5.MD5Encode("pw1"), jdbc.queryForObject("select password from qd_account where id = ?", String.class, id));
        stored.put("password", "pw2");
        postJson("/sys/qdaccount/update", stored);
        assertEquals(MD5.MD5Encode("pw2"), jdbc.queryForObject("select password from qd_account where id = ?", String.class, id));
        assertEquals("renamed", get("/sys/qdaccount/info/" + id).getJSONObject("qdAccount").getString("name"));

        // Each call flips the status between 1 and 2, so two calls bring it back to 1.
        postJson("/sys/qdaccount/switchAccountStatus", List.of(id));
        assertEquals(2, jdbc.queryForObject("select status from qd_account where id = ?", Integer.class, id));
        postJson("/sys/qdaccount/switchAccountStatus", List.of(id));
        assertEquals(1, jdbc.queryForObject("select status from qd_account where id = ?", Integer.class, id));

        // Two alert-person rows share this id, one with user_type 2 and one with user_type 1.
        // Deleting the account removes only the type-2 row, leaving [1].
        jdbc.update("insert into qd_alert_person (user_id, user_type) values (?, 2), (?, 1)", id, id);
        postJson("/sys/qdaccount/delete", List.of(id));
        assertEquals(0, jdbc.queryForObject("select count(*) from qd_account", Integer.class));
        assertEquals(List.of(1), jdbc.queryForList("select user_type from qd_alert_person", Integer.class));
    }

    @Test
    void staffRulesRefuseBadPhonesDuplicatesAndAccountChanges() throws Exception {
        // Each refusal is checked by the exact localized message that zh(key) yields for the key,
        // so a changed key or translation fails these asserts.
        assertEquals(zh("wrong.format.of.mobile.phone.number"), postJson("/sys/qdaccount/save", account("abc", "pw")).getString("msg"));
        postJson("/sys/qdaccount/save", account("13800000001", "pw"));
        assertEquals(zh("the.mobile.phone.account.already.exists"), postJson("/sys/qdaccount/save", account("13800000001", "pw")).getString("msg"));
        JSONObject stored = get("/sys/qdaccount/info/" + accountId("13800000001")).getJSONObject("qdAccount");
        stored.put("account", "13800000002");
        // A valid but different number gets account.list.1, while "x" gets the format message.
        // This shows the format check runs before the changed-account check; in the other order,
        // "x" would also get account.list.1.
        assertEquals(zh("account.list.1"), postJson("/sys/qdaccount/update", stored).getString("msg"));
        stored.put("account", "x");
        assertEquals(zh("wrong.format.of.mobile.login.account"), postJson("/sys/qdaccount/update", stored).getString("msg"));
        // An id with no account row is refused with work.order.3 rather than silently ignored.
        assertEquals(zh("work.order.3"), postJson("/sys/qdaccount/switchAccountStatus", List.of(99999)).getString("msg"));
    }

    @Test
    void maintenanceAppLoginAndPasswordChangeWithoutSession() throws Exception {
        postJson("/sys/qdaccount/save", account("13800000001", "pw1"));
        long id = accountId("13800000001");
        // A fresh client carries no admin session, so the login and updatePassword calls below are
        // shown to work without one.
        http = newClient();
        JSONObject ok = postJson("/sys/qdaccount/login", Map.of("account", "13800000001", "password", "pw1"));
        assertEquals(0, ok.getIntValue("code"));
        assertEquals(id, ok.getJSONObject("userInfo").getLongValue("id"));
        // A wrong password and an unknown account both give code 500, so the reply does not tell
        // the two apart.
        assertEquals(500, postJson("/sys/qdaccount/login", Map.of("account", "13800000001", "password", "bad")).getIntValue("code"));
        assertEquals(500, postJson("/sys/qdaccount/login", Map.of("account", "13899999999", "password", "pw1")).getIntValue("code"));

        // accountId is sent as a string. An unknown id gives 501, a wrong old password gives 502,
        // and success gives 0, after which the new password pw9 logs in at once.
        assertEquals(501, postJson("/sys/qdaccount/updatePassword", Map.of("accountId", "99999", "oldPassword", "pw1", "newPassword", "x")).getIntValue("code"));
        assertEquals(502, postJson("/sys/qdaccount/updatePassword", Map.of("accountId", String.valueOf(id), "oldPassword", "bad", "newPassword", "x")).getIntValue("code"));
        assertEquals(0, postJson("/sys/qdaccount/updatePassword", Map.of("accountId", String.valueOf(id), "oldPassword", "pw1", "newPassword", "pw9")).getIntValue("code"));
        assertEquals(0, postJson("/sys/qdaccount/login", Map.of("account", "13800000001", "password", "pw9")).getIntValue("code"));
    }

    @Test
    void staffExportedTemplateDownloadedAndImported() throws Exception {
        postJson("/sys/qdaccount/save", account("13800000001", "pw1"));
        Sheet exported = sheet(send(http, request("/sys/qdaccount/export")).body());
        // Row 0 is the header and row 1 the single account. Column 4 shows status 1 as "Y".
        assertEquals(zh("export.account.1"), exported.getRow(0).getCell(0).getStringCellValue());
        assertEquals("13800000001", exported.getRow(1).getCell(0).getStringCellValue());
        assertEquals("Y", exported.getRow(1).getCell(4).getStringCellValue());
        Sheet template = sheet(send(http, request("/sys/qdaccount/downloadTemplate")).body());
        // The template holds only the header row (last row index 0). Its getLastCellNum of 5 is
        // one past the last index, meaning columns 0 to 4: account, name, phone, email and status.
        assertEquals(0, template.getLastRowNum());
        assertEquals(5, template.getRow(0).getLastCellNum());

        String url = uploadFile("staff.xlsx", xlsx(List.of(
                List.of("13800000001", "old", "13800000001", "a@x.cn", "N"),
                List.of("13800000002", "new", "13800000002", "b@x.cn", "Y"))));
        // The import updates the existing 13800000001, whose N becomes status 2 while its pw1 hash
        // is kept. The new 13800000002 gets the MD5 of the default password 123456.
        assertEquals(0, postJson("/sys/qdaccount/importAccount", Map.of("url", url)).getIntValue("code"));
        assertEquals(2, jdbc.queryForObject("select status from qd_account where account = '13800000001'", Integer.class));
        assertEquals(MD5.MD5Encode("pw1"), jdbc.queryForObject("select password from qd_account where account = '13800000001'", String.class));
        assertEquals(MD5.MD5Encode("123456"), jdbc.queryForObject("select password from qd_account where account = '13800000002'", String.class));

        String blank = uploadFile("b.xlsx", xlsx(List.of(List.of("", "n", "p", "e", "Y"))));
        // A row with a blank account is refused with account.list.2. An account repeated within
        // one file is refused with account.list.3.
        assertEquals(zh("account.list.2"), postJson("/sys/qdaccount/importAccount", Map.of("url", blank)).getString("msg"));
        String twice = uploadFile("t.xlsx", xlsx(List.of(List.of("13800000003", "a", "p", "e", "Y"), List.of("13800000003", "b", "p", "e", "Y"))));
        assertEquals(zh("account.list.3"), postJson("/sys/qdaccount/importAccount", Map.of("url", twice)).getString("msg"));
        // The count is still 2 after both refused files, so neither import left any row behind,
        // including the first, valid row of the duplicate file.
        assertEquals(2, jdbc.queryForObject("select count(*) from qd_account", Integer.class));
        // A url that climbs out through "/.." gives the.import.failed instead of reading a file
        // there.
        assertEquals(zh("the.import.failed"), postJson("/sys/qdaccount/importAccount", Map.of("url", "/.." + url)).getString("msg"));
        for (String path : List.of(url, blank, twice)) {
            // Uploaded files sit under the working directory at their url path, so the test
            // removes them itself.
            new File(System.getProperty("user.dir"), path).delete();
        }
    }

    @Test
    void documentsUploadedServedLinkedUpdatedAndDeleted() throws Exception {
        // The multipart form sends the display name and description as extra fields. The list
        // returns the description under "describe".
        assertEquals(0, upload("/sys/file/upload", "file", "manual.pdf", "PDFDATA".getBytes(), Map.of("filename", "手册", "fileDescribe", "说明")).getIntValue("code"));
        JSONObject file = get("/sys/file/list").getJSONObject("page").getJSONArray("list").getJSONObject(0);
        String url = file.getString("url");
        assertTrue(url.startsWith("/upload/pdf/"), url);
        assertEquals("说明", file.getString("describe"));
        // A client without a session downloads the stored bytes unchanged, so the file url is
        // served without a login.
        assertEquals("PDFDATA", new String(send(newClient(), request(url)).body()));

        String link = get("/sys/file/generateDocumentQRCode/" + file.getLongValue("id")).getString("url");
        assertTrue(link.matches("http://[^/]+:\\d+" + url), link);

        file.put("name", "新手册");
        postJson("/sys/file/update", file);
        assertEquals("新手册", get("/sys/file/info/" + file.getLongValue("id")).getJSONObject("sysFile").getString("name"));
        // Two records are saved by hand with urls pointing outside the upload area: one to a
        // missing parent-directory file and one to an existing target/kept.txt.
        postJson("/sys/file/save", Map.of("name", "外部", "url", "/../outside.txt"));
        File kept = new File(System.getProperty("user.dir"), "target/kept.txt");
        kept.createNewFile();
        postJson("/sys/file/save", Map.of("name", "工作目录", "url", "/target/kept.txt"));

        List<Long> ids = jdbc.queryForList("select id from sys_file", Long.class);
        // Deleting every row removes the uploaded file from disk but leaves target/kept.txt in
        // place (kept.delete() still returns true). All sys_file rows are gone afterwards.
        postJson("/sys/file/delete", ids);
        assertFalse(new File(System.getProperty("user.dir"), url).exists());
        assertTrue(kept.delete());
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_file", Integer.class));
    }

    private void insertLog(String serialNumber, String module, String mode) {
        SysUserEntity admin = new SysUserEntity();
        admin.setUserId(1L);
        admin.setUsername("admin");
        SysOperationLog log = new SysOperationLog();
        log.setSerialNumber(serialNumber);
        log.setOperationModule(module);
        log.setModuleNo("1");
        log.setOperationMode(mode);
        // The service runs inside subject.execute so that its lookup of the current subject finds
        // the admin principal. The principal is a SysUserEntity with id 1 and the realm name
        // "UserRealm".
        Subject subject = new Subject.Builder(securityManager).principals(new SimplePrincipalCollection(admin, "UserRealm")).authenticated(true).buildSubject();
        assertTrue(subject.execute(() -> sysOperationLogService.insertLog(log)));
    }

    @Test
    void operationLogListedExportedAndDeleted() throws Exception {
        insertLog("SN001", "输出", "开启");
        // The one-second gap gives SN002 a strictly later time, so a newest-first list puts it at
        // index 0 and SN001 at index 1.
        Thread.sleep(1000);
        insertLog("SN002", "箱门", "关闭");
        assertEquals("admin", jdbc.queryForObject("select operator_name from sys_operation_log where serial_number = 'SN001'", String.class));

        // With lang=en-US, the stored Chinese module and mode text come back translated: 箱门
        // becomes operation.log5 and 开启 becomes "open" in the US locale.
        JSONArray rows = get("/sys/operationLog/list?lang=en-US").getJSONObject("page").getJSONArray("list");
        assertEquals("SN002", rows.getJSONObject(0).getString("serialNumber"));
        assertEquals(I18nUtil.getMessage("operation.log5", Locale.US), rows.getJSONObject(0).getString("operationModule"));
        assertEquals(I18nUtil.getMessage("open", Locale.US), rows.getJSONObject(1).getString("operationMode"));
        // serialNumber=001 matches SN001 by partial text, giving a count of 1. An operatorName
        // that matches no one gives 0.
        assertEquals(1, get("/sys/operationLog/list?serialNumber=001").getJSONObject("page").getIntValue("totalCount"));
        assertEquals(0, get("/sys/operationLog/list?operatorName=nobody").getJSONObject("page").getIntValue("totalCount"));

        Sheet exported = sheet(send(http, request("/sys/operationLog/logExport")).body());
        // getLastRowNum is zero-based, so 2 means a header plus two log rows, with the newest
        // (SN002) first.
        assertEquals(2, exported.getLastRowNum());
        assertEquals("SN002", exported.getRow(1).getCell(0).getStringCellValue());

        long first = jdbc.queryForObject("select id from sys_operation_log where serial_number = 'SN001'", Long.class);
        assertEquals(0, postJson("/sys/operationLog/delete", List.of(first)).getIntValue("code"));
        // deleteByTime with only startDate is refused with 500. With both bounds, it removes the
        // remaining SN001, leaving the table empty.
        assertEquals(500, postJson("/sys/operationLog/deleteByTime", Map.of("startDate", "2000-01-01 00:00:00")).getIntValue("code"));
        assertEquals(0, postJson("/sys/operationLog/deleteByTime", Map.of("startDate", "2000-01-01 00:00:00", "endDate", "2100-01-01 00:00:00")).getIntValue("code"));
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_operation_log", Integer.class));
    }
}
