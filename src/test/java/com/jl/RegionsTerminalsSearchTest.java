package com.jl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

import camera.CameraResponder;
import device.StandInDevice;

/**
 * 分组、终端、摄像头发现与设备搜索（JOBS §6）
 */
class RegionsTerminalsSearchTest extends ApiTest {
    @Value("${jldyx.selectDevPort}")
    private int selectDevPort;

    @BeforeEach
    void emptyRecords() throws Exception {
        // Tables are emptied before each test so region codes start again at 1 and every count is
        // exact.
        for (String table : List.of("qd_region", "qd_device", "qd_device_ip", "qd_terminal", "qd_terminal_all", "qd_device_all", "qd_device_camera")) {
            jdbc.update("delete from " + table);
        }
        jdbc.update("insert into qd_device (device_id, serial_number, status) values (1, 'JL0001', 2)");
        loginAdmin();
    }

    /**
     * Region ids are generated, so tests find regions by their code; queryForObject throws if no
     * region has it.
     */
    private long regionId(String code) {
        return jdbc.queryForObject("select region_id from qd_region where region_code = ?", Long.class, code);
    }

    /**
     * Builds 华东 (1) with children 上海 (1-1, whose child is 浦东 1-1-1) and 杭州 (1-2), plus 华北 (2);
     * order matters because each child looks up its parent's code after the parent is saved.
     */
    private void saveRegions() throws Exception {
        postJson("/sys/qdregion/save", Map.of("regionName", "华东", "status", 1));
        postJson("/sys/qdregion/save", Map.of("regionName", "华北", "status", 1));
        postJson("/sys/qdregion/save", Map.of("regionName", "上海", "status", 1, "parentRegionId", regionId("1")));
        postJson("/sys/qdregion/save", Map.of("regionName", "浦东", "status", 1, "parentRegionId", regionId("1-1")));
        postJson("/sys/qdregion/save", Map.of("regionName", "杭州", "status", 1, "parentRegionId", regionId("1")));
    }

    @Test
    void regionsCodedTreedSortedBoundAndDeleted() throws Exception {
        // A name of only a space counts as empty and is refused with the group-name message.
        assertEquals(zh("the.group.name.cannot.be.empty"), postJson("/sys/qdregion/save", Map.of("regionName", " ")).getString("msg"));
        saveRegions();
        assertEquals(List.of("1", "1-1", "1-1-1", "1-2", "2"), jdbc.queryForList("select region_code from qd_region order by region_code", String.class));

        // Only the two roots are at top level, with children nested: 浦东 sits two levels down under
        // 华东 and 上海.
        JSONArray tree = get("/sys/qdregion/getAllTree").getJSONArray("list");
        assertEquals(List.of("华东", "华北"), column(tree, "regionName"));
        assertEquals("浦东", tree.getJSONObject(0).getJSONArray("children").getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("regionName"));
        // treeList pages roots only, lazyTreeList returns just region 1's direct children, and
        // getAllTreeList flattens the tree depth first, giving levels 1, 2, 3, 2, 1.
        assertEquals(2, get("/sys/qdregion/treeList").getJSONObject("page").getIntValue("totalCount"));
        assertEquals(List.of("上海", "杭州"), column(get("/sys/qdregion/lazyTreeList/" + regionId("1")).getJSONArray("data"), "regionName"));
        assertEquals(List.of(1, 2, 3, 2, 1), column(get("/sys/qdregion/getAllTreeList").getJSONArray("list"), "level"));
        assertEquals(5, get("/sys/qdregion/list").getJSONObject("page").getIntValue("totalCount"));
        assertEquals(5, get("/sys/qdregion/getRegionList").getJSONArray("list").size());
        assertEquals(5, get("/sys/qdregion/listAll").getJSONArray("data").size());

        // Moving 上海 under 华北 is refused with config.center.group.1, while the same update keeping
        // parent 1 and adding a leader name succeeds.
        JSONObject shanghai = get("/sys/qdregion/info/" + regionId("1-1")).getJSONObject("qdRegion");
        shanghai.put("parentRegionId", regionId("2"));
        assertEquals(zh("config.center.group.1"), postJson("/sys/qdregion/update", shanghai).getString("msg"));
        shanghai.put("parentRegionId", regionId("1"));
        shanghai.put("leaderName", "张三");
        assertEquals(0, postJson("/sys/qdregion/update", shanghai).getIntValue("code"));
        // A negative sortNumber moves 华北 ahead of 华东 in the tree.
        postJson("/sys/qdregion/setSort", Map.of("regionId", regionId("2"), "sortNumber", -1));
        assertEquals("华北", get("/sys/qdregion/getAllTree").getJSONArray("list").getJSONObject(0).getString("regionName"));

        // Binds device 1 to 浦东, the deepest region.
        postJson("/sys/qdregion/addDeviceRegion", Map.of("deviceIds", List.of("1"), "regionId", regionId("1-1-1")));
        assertEquals(regionId("1-1-1"), jdbc.queryForObject("select region_id from qd_device where device_id = 1", Long.class));
        // verifyDelete on 华东 returns bindings found in its subtree as maps from region name to
        // serial numbers, here 浦东 to JL0001; 华北, with no children or devices, passes with code 0.
        JSONObject refused = postJson("/sys/qdregion/verifyDelete", List.of(regionId("1")));
        assertEquals(List.of("JL0001"), refused.getJSONArray("bindingList").getJSONObject(0).getJSONArray("浦东"));
        assertEquals(0, postJson("/sys/qdregion/verifyDelete", List.of(regionId("2"))).getIntValue("code"));
        // Deleting 上海 also removes its child 1-1-1 and clears device 1's region_id.
        postJson("/sys/qdregion/delete", List.of(regionId("1-1")));
        assertEquals(List.of("1", "1-2", "2"), jdbc.queryForList("select region_code from qd_region order by region_code", String.class));
        assertNull(jdbc.queryForObject("select region_id from qd_device where device_id = 1", Long.class));
        // The next child of 华东 gets 1-3, one past the remaining 1-2 rather than the freed 1-1;
        // this save passes no status.
        postJson("/sys/qdregion/save", Map.of("regionName", "南京", "parentRegionId", regionId("1")));
        assertEquals(1, jdbc.queryForObject("select count(*) from qd_region where region_code = '1-3'", Integer.class));
    }

    @Test
    void regionMovedUnderAnotherIsDeletedWithIt() throws Exception {
        saveRegions();
        // 浦东 keeps code 1-1-1 after moving under 华北, since regionId still finds it, yet deleting
        // 华北 removes it, so deletion follows parent links, not code prefixes.
        JSONObject pudong = get("/sys/qdregion/info/" + regionId("1-1-1")).getJSONObject("qdRegion");
        pudong.put("parentRegionId", regionId("2"));
        postJson("/sys/qdregion/update", pudong);
        postJson("/sys/qdregion/addDeviceRegion", Map.of("deviceIds", List.of("1"), "regionId", regionId("1-1-1")));
        assertEquals("[{\"浦东\":[\"JL0001\"]}]", String.valueOf(postJson("/sys/qdregion/verifyDelete", List.of(regionId("2"))).get("bindingList")));
        postJson("/sys/qdregion/delete", List.of(regionId("2")));
        assertEquals(List.of("1", "1-1", "1-2"), jdbc.queryForList("select region_code from qd_region order by region_code", String.class));
    }

    @Test
    void deletedRegionIsClearedFromTheCachedDevice() throws Exception {
        saveRegions();
        postJson("/sys/qdregion/addDeviceRegion", Map.of("deviceIds", List.of("1"), "regionId", regionId("2")));
        postJson("/sys/qdregion/delete", List.of(regionId("2")));
        // After its region is deleted, the device info returned for device 1 has no regionId.
        assertNull(get("/sys/qddevice/info/1").getJSONObject("qdDevice").get("regionId"));
    }

    @Test
    void replaceImportUnbindsDevicesOfDroppedRegions() throws Exception {
        saveRegions();
        postJson("/sys/qdregion/addDeviceRegion", Map.of("deviceIds", List.of("1"), "regionId", regionId("1-1")));
        // Replace import (importType 2) with only region 2 drops 1-1, so device 1 loses its
        // region; uploadFile returns a path relative to user.dir, which is deleted after the
        // import.
        String replace = uploadFile("replace.xlsx", xlsx(List.of(List.of("2", "华北", "", "", "", "", "", "", "Y", "0"))));
        assertEquals(0, postJson("/sys/qdregion/importRegion", Map.of("url", replace, "importType", "2")).getIntValue("code"));
        new File(System.getProperty("user.dir"), replace).delete();
        assertNull(jdbc.queryForObject("select region_id from qd_device where device_id = 1", Long.class));
    }

    @Test
    void regionsExportedAndImportedInBothModes() throws Exception {
        // position_mode 1 is set so the replace import below can be shown to keep it.
        jdbc.update("update qd_device set position_mode = 1");
        saveRegions();
        postJson("/sys/qdregion/addDeviceRegion", Map.of("deviceIds", List.of("1"), "regionId", regionId("1-1")));
        Sheet exported = new HSSFWorkbook(new ByteArrayInputStream(send(http, request("/sys/qdregion/exportRegion")).body())).getSheetAt(0);
        // Exported rows follow the tree under the header, so row 3 holds 1-1-1.
        assertEquals("1-1-1", exported.getRow(3).getCell(0).getStringCellValue());
        // The download template holds only its header row, so the last row index is 0.
        assertEquals(0, new HSSFWorkbook(new ByteArrayInputStream(send(http, request("/sys/qdregion/downloadRegion")).body())).getSheetAt(0).getLastRowNum());

        // Merge (importType 1): code 1 renames 华东, 1-3 is added under region 1, and 3 adds a root,
        // taking the count from five to seven.
        String merge = uploadFile("merge.xlsx", xlsx(List.of(
                List.of("1", "华东区", "", "", "", "", "", "", "Y", "0"),
                List.of("1-3", "南京", "", "", "", "", "", "", "Y", "0"),
                List.of("3", "华南", "", "", "", "", "", "", "N", "3"))));
        assertEquals(0, postJson("/sys/qdregion/importRegion", Map.of("url", merge, "importType", "1")).getIntValue("code"));
        assertEquals("华东区", jdbc.queryForObject("select region_name from qd_region where region_code = '1'", String.class));
        assertEquals(regionId("1"), jdbc.queryForObject("select parent_region_id from qd_region where region_code = '1-3'", Long.class));
        assertEquals(7, jdbc.queryForObject("select count(*) from qd_region", Integer.class));

        // 5-1 has no parent 5 in the table or the file, so the import is refused with a message
        // naming it, and region 4 from the same file is not saved either.
        String orphan = uploadFile("orphan.xlsx", xlsx(List.of(
                List.of("4", "西南", "", "", "", "", "", "", "Y", "0"),
                List.of("5-1", "成都", "", "", "", "", "", "", "Y", "0"))));
        JSONObject refused = postJson("/sys/qdregion/importRegion", Map.of("url", orphan, "importType", "1"));
        assertTrue(refused.getString("msg").contains("5-1"), refused.toString());
        assertEquals(0, jdbc.queryForObject("select count(*) from qd_region where region_code = '4'", Integer.class));
        // A four-level code is refused with a message starting with the export.group.tips.3 text.
        String deep = uploadFile("deep.xlsx", xlsx(List.of(List.of("1-1-1-1", "太深", "", "", "", "", "", "", "Y", "0"))));
        assertTrue(postJson("/sys/qdregion/importRegion", Map.of("url", deep, "importType", "1")).getString("msg").startsWith(zh("export.group.tips.3")));

        // Replace leaves only 1 and 1-1; device 1 stays bound to the row now holding 1-1 and keeps
        // position_mode 1.
        String replace = uploadFile("replace.xlsx", xlsx(List.of(
                List.of("1", "一区", "", "", "", "", "", "", "Y", "0"),
                List.of("1-1", "一区一组", "", "", "", "", "", "", "Y", "0"))));
        assertEquals(0, postJson("/sys/qdregion/importRegion", Map.of("url", replace, "importType", "2")).getIntValue("code"));
        assertEquals(2, jdbc.queryForObject("select count(*) from qd_region", Integer.class));
        assertEquals(regionId("1-1"), jdbc.queryForObject("select region_id from qd_device where device_id = 1", Long.class));
        assertEquals(1, jdbc.queryForObject("select position_mode from qd_device where device_id = 1", Integer.class));
        // Uploaded files are removed from the working directory once all imports have run.
        for (String url : List.of(merge, orphan, deep, replace)) {
            new File(System.getProperty("user.dir"), url).delete();
        }
    }

    @Test
    void terminalsSavedGroupedPatrolledImportedAndDeletedWithTheirCameras() throws Exception {
        JSONObject camera = new JSONObject(Map.of("ipAddress", "127.0.0.5", "macAddress", "AA-BB", "name", "门口", "type", 1));
        // addTerminal takes a list, and repeating the same MAC is refused with
        // terminal.mac.not.repeat.
        assertEquals(0, postJson("/sys/qdTerminal/addTerminal", List.of(camera)).getIntValue("code"));
        assertTrue(postJson("/sys/qdTerminal/addTerminal", List.of(camera)).getString("msg").startsWith(zh("terminal.mac.not.repeat")));
        postJson("/sys/qdTerminal/save", Map.of("ipAddress", "10.0.0.6", "name", "后门"));
        assertEquals(2, get("/sys/qdTerminal/list").getJSONObject("page").getIntValue("totalCount"));
        long id = jdbc.queryForObject("select id from qd_terminal where ip_address = '127.0.0.5'", Long.class);
        JSONObject terminal = get("/sys/qdTerminal/info/" + id).getJSONObject("qdTerminalEntity");
        terminal.put("model", "X1");
        postJson("/sys/qdTerminal/update", terminal);
        // Region 9 is assigned as given, and the patrol value 1 checked below follows the
        // updateTerminalPatrol/1 call with an empty id list.
        postJson("/sys/qdTerminal/addTerminalRegion", Map.of("terminalIds", List.of(String.valueOf(id)), "regionId", 9));
        postJson("/sys/qdTerminal/updateTerminalPatrol/1", List.of());
        // Spring's queryForMap keeps the select order, so the values compare as model, region_id,
        // patrol.
        assertEquals(List.of("X1", "9", "1"), List.of(jdbc.queryForMap("select model, region_id, patrol from qd_terminal where id = ?", id).values()
                .stream().map(String::valueOf).toArray()));

        Sheet template = new HSSFWorkbook(new ByteArrayInputStream(send(http, request("/sys/qdTerminal/downloadTerminalTemplate")).body())).getSheetAt(0);
        // Column 3 of the template is headed MAC, the position of the MAC in each import row
        // below.
        assertEquals("MAC", template.getRow(0).getCell(3).getStringCellValue());
        String url = uploadFile("terminals.xlsx", xlsx(List.of(List.of("127.0.0.5", "重复", "IPC", "AA-BB", "", ""), List.of("10.0.0.7", "新", "IPC", "CC-DD", "M", "一楼"),
                List.of("10.0.0.7", "再", "IPC", "EE-FF", "", ""))));
        assertEquals(0, postJson("/sys/qdTerminal/terminalImport?url=" + url, Map.of()).getIntValue("code"));
        assertEquals(3, jdbc.queryForObject("select count(*) from qd_terminal", Integer.class));
        new File(System.getProperty("user.dir"), url).delete();

        jdbc.update("insert into qd_device_camera (device_id, ip, camera_name) values (1, '127.0.0.5', '门口'), (1, '127.0.0.9', '其他')");
        postJson("/sys/qdTerminal/delete", List.of(id));
        assertEquals(List.of("127.0.0.9"), jdbc.queryForList("select ip from qd_device_camera", String.class));
        assertEquals(2, jdbc.queryForObject("select count(*) from qd_terminal", Integer.class));
    }

    @Test
    void terminalRowWithBlankLastColumnIsImported() throws Exception {
        // The second row has five cells, leaving the last column blank, and it must still be
        // imported.
        String url = uploadFile("terminals.xlsx", xlsx(List.of(List.of("10.0.0.7", "新", "IPC", "CC-DD", "M", "一楼"), List.of("10.0.0.8", "旧", "IPC", "EE-FF", "M"))));
        postJson("/sys/qdTerminal/terminalImport?url=" + url, Map.of());
        new File(System.getProperty("user.dir"), url).delete();
        assertEquals(List.of("10.0.0.7", "10.0.0.8"), jdbc.queryForList("select ip_address from qd_terminal order by ip_address", String.class));
    }

    @Test
    void camerasOfEachKindAreDiscovered() throws Exception {
        CameraResponder cameras = new CameraResponder("127.0.0.2");
        try {
            assertEquals(0, postJson("/sys/qdTerminalAll/searchIpc", List.of(1, 2, 3)).getIntValue("code"));
        } finally {
            cameras.stop();
        }
        JSONArray found = get("/sys/qdTerminalAll/list").getJSONObject("page").getJSONArray("list");
        // Results come back in type order 1, 2, 3, and each kind fills a different field checked
        // below.
        assertEquals(List.of(1, 2, 3), column(found, "type"));
        assertEquals("02-00-7f-00-00-02", found.getJSONObject(0).getString("macAddress"));
        assertEquals("DH127.0.0.2", found.getJSONObject(1).getString("name"));
        assertEquals("127.0.0.2", found.getJSONObject(2).getString("ipAddress"));
        long id = found.getJSONObject(0).getLongValue("id");
        JSONObject one = get("/sys/qdTerminalAll/info/" + id).getJSONObject("qdTerminalAllEntity");
        one.put("name", "大门");
        postJson("/sys/qdTerminalAll/update", one);
        postJson("/sys/qdTerminalAll/save", Map.of("ipAddress", "10.0.0.8", "type", 4));
        postJson("/sys/qdTerminalAll/delete", List.of(id));
        assertEquals(List.of("10.0.0.8", "127.0.0.2", "127.0.0.2"), jdbc.queryForList("select ip_address from qd_terminal_all order by ip_address", String.class));

        try (DatagramSocket camera = new DatagramSocket(null)) {
            camera.setReuseAddress(true);
            camera.bind(new InetSocketAddress("127.0.0.2", 37020));
            camera.setSoTimeout(2000);
            // The change is sent as XML carrying the camera's MAC and the new IPv4 address.
            postJson("/sys/qdTerminalAll/hkIpcUpdateIp", Map.of("macAddress", "02-00-7f-00-00-02", "ipAddress", "127.0.0.3"));
            DatagramPacket update = new DatagramPacket(new byte[2048], 2048);
            camera.receive(update);
            String sent = new String(update.getData(), 0, update.getLength(), StandardCharsets.UTF_8);
            assertTrue(sent.contains("<MAC>02-00-7f-00-00-02</MAC>") && sent.contains("<IPv4Address>127.0.0.3</IPv4Address>"), sent);
        }
    }

    @Test
    void updateWaitsForItsOwnReplyNotAnEarlierOne() throws Exception {
        DatagramSocket device = StandInDevice.answerSearch("JL0100", "127.0.0.2", selectDevPort);
        JSONObject found;
        try {
            get("/sys/qddeviceall/selectDeviceAll/127.0.0.2");
            found = get("/sys/qddeviceall/list").getJSONObject("page").getJSONArray("list").getJSONObject(0);
            // The first update runs with UDP_UPDATE_DEVICE 0, then the loop waits up to 2 s (40 ×
            // 50 ms) for the reply key JL0100:91 to appear in Redis.
            setConfig("UDP_UPDATE_DEVICE", "0");
            postJson("/sys/qddeviceall/update", found);
            for (int i = 0; i < 40 && !redis.hasKey("JL0100:91"); i++) {
                Thread.sleep(50);
            }
        } finally {
            device.close();
        }
        // With the device closed and UDP_UPDATE_DEVICE 1, the update must end in 500: the reply
        // stored earlier does not count as an answer to this request.
        setConfig("UDP_UPDATE_DEVICE", "1");
        found.put("passWord", "8888");
        assertEquals(500, postJson("/sys/qddeviceall/update", found).getIntValue("code"));
    }

    @Test
    void devicesFoundAdoptedAndReconfiguredOverUdp() throws Exception {
        DatagramSocket device = StandInDevice.answerSearch("JL0100", "127.0.0.2", selectDevPort);
        try {
            get("/sys/qddeviceall/selectDeviceAll/127.0.0.2");
            JSONObject found = get("/sys/qddeviceall/list").getJSONObject("page").getJSONArray("list").getJSONObject(0);
            // isExist reads 1 before adoption and 2 after it.
            assertEquals(List.of("JL0100", "127.0.0.2", "8080", 1), List.of(found.getString("serialNumber"), found.getString("clientIp"), found.getString("clientPort"), found.getIntValue("isExist")));
            long id = found.getLongValue("deviceId");

            // Adoption copies the device into qd_device with gps_type 1 and ac_out_count 8, and
            // stores its IP in qd_device_ip.
            assertEquals(0, get("/sys/qddeviceall/addDeviceAll/" + id).getIntValue("code"));
            assertEquals(List.of("JL0100", "1", "8"), List.of(jdbc.queryForMap("select serial_number, gps_type, ac_out_count from qd_device where serial_number = 'JL0100'")
                    .values().stream().map(String::valueOf).toArray()));
            assertEquals("127.0.0.2", jdbc.queryForObject("select ip from qd_device_ip where serial_number = 'JL0100'", String.class));
            // Adopting again through the list endpoint still leaves a single qd_device row.
            assertEquals(0, postJson("/sys/qddeviceall/addDeviceAllList", List.of(id)).getIntValue("code"));
            assertEquals(1, jdbc.queryForObject("select count(*) from qd_device where serial_number = 'JL0100'", Integer.class));
            assertEquals(2, get("/sys/qddeviceall/info/" + id).getJSONObject("qdDeviceAll").getIntValue("isSave"));
            assertEquals(2, get("/sys/qddeviceall/list").getJSONObject("page").getJSONArray("list").getJSONObject(0).getIntValue("isExist"));

            // With UDP_UPDATE_DEVICE 1 the update fails validation first, then with a wrong
            // password ends in 500, and only with 8888 is server_port 9001 saved.
            setConfig("UDP_UPDATE_DEVICE", "1");
            found.put("serverPort", "9001");
            assertEquals(zh("validate.error.2"), postJson("/sys/qddeviceall/update", found).getString("msg"));
            found.put("passWord", "bad");
            assertEquals(500, postJson("/sys/qddeviceall/update", found).getIntValue("code"));
            found.put("passWord", "8888");
            assertEquals(0, postJson("/sys/qddeviceall/update", found).getIntValue("code"));
            assertEquals("9001", jdbc.queryForObject("select server_port from qd_device_all where device_id = ?", String.class, id));
            setConfig("UDP_UPDATE_DEVICE", "0");
            assertEquals(0, postJson("/sys/qddeviceall/updateBatch", List.of(found)).getIntValue("code"));

            // Changing the password from 8888 to 1234 succeeds once; repeating it fails because
            // 8888 no longer matches, and a missing new password is refused with
            // new.pwd.not.blank.
            Map<String, String> pw = Map.of("newPasswordId", String.valueOf(id), "devicePassword", "8888", "newDevicePassword", "1234");
            assertEquals(0, postForm(http, "/sys/qddeviceall/updateDevicePassword", pw).getIntValue("code"));
            assertEquals(500, postForm(http, "/sys/qddeviceall/updateDevicePassword", pw).getIntValue("code"));
            assertEquals(zh("new.pwd.not.blank"), postForm(http, "/sys/qddeviceall/updateDevicePassword",
                    Map.of("newPasswordId", String.valueOf(id), "devicePassword", "1234")).getString("msg"));
        } finally {
            device.close();
        }
        // After the device is closed, a bare serial JL0200 is saved, so the search list holds two
        // entries.
        postJson("/sys/qddeviceall/save", Map.of("serialNumber", "JL0200"));
        assertEquals(2, postJson("/sys/qddeviceall/queryList", Map.of()).getJSONObject("page").getIntValue("totalCount"));
        // The ids are joined with commas to fetch both; deleting one and then calling delAll
        // leaves the table empty.
        String ids = jdbc.queryForList("select device_id from qd_device_all", String.class).stream().collect(Collectors.joining(","));
        assertEquals(2, get("/sys/qddeviceall/infos/" + ids).getJSONArray("qdDevices").size());
        postJson("/sys/qddeviceall/delete", List.of(Long.valueOf(ids.split(",")[0])));
        get("/sys/qddeviceall/delAll");
        assertEquals(0, jdbc.queryForObject("select count(*) from qd_device_all", Integer.class));
    }
}
