/*
 * Builds read-only summaries of system settings as string-keyed maps for display: database
 * connection details taken from the first Druid datasource URL, the login token timeout, the map
 * URLs, and the network ports plus one setting stored in the database. Except for the fixed dbType
 * label and the UDP_UPDATE_DEVICE entry, every value is read straight from the Spring Environment,
 * so a missing property gives a null map value. The methods do not depend on each other and share
 * only the two injected collaborators.
 */
package com.jl.modules.config.service.impl;

import com.jl.modules.config.service.SysInfoService;
import com.jl.modules.sys.dao.SysConfigDao;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * 信息配置服务
 *
 */
@Service("sysInfoService")
public class SysInfoServiceImpl implements SysInfoService {

    @Autowired
    private Environment environment;

    @Autowired
    private SysConfigDao sysConfigDao;

    @Override
    public Map<String, String> getDbInfo() {
        Map<String, String> map = new HashMap<>();
        // A fixed label; it is not read from the connection or from configuration.
        map.put("dbType","8.0.29 MySQL Community Server");
        String regex = "//([^:/]+):(\\d+)/([^?]+)";
        Pattern pattern = Pattern.compile(regex);
        try {
            // requireNonNull turns a missing url property into a NullPointerException, and the
            // catch below then stores the literal text "null" for all three fields.
            Matcher matcher = pattern.matcher((Objects.requireNonNull(environment.getProperty("spring.datasource.druid.first.url"))));
            if (matcher.find()) {
                map.put("dbHost", matcher.group(1));
                map.put("dbPort", matcher.group(2));
                map.put("dbName", matcher.group(3));
            } else {
                // Reached when the URL has no //host:port/name section.
                map.put("dbHost", "unknown");
                map.put("dbPort", "unknown");
                map.put("dbName", "unknown");
            }
        } catch (NullPointerException ignored) {
            map.put("dbHost", "null");
            map.put("dbPort", "null");
            map.put("dbName", "null");
        }
        map.put("dbUsername",environment.getProperty("spring.datasource.druid.first.username"));
        return map;
    }

    @Override
    public Map<String, String> getLoginInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("loginTimeout",environment.getProperty("jldyx.tokenTimeout"));
        return map;
    }

    @Override
    public Map<String, String> getMapUrlInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("baiduUrl", environment.getProperty("jldyx.map.baidu"));
        map.put("googleUrl",environment.getProperty("jldyx.map.google"));
        return map;
    }

    @Override
    public Map<String, Object> getNetworkInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("udpPort", environment.getProperty("jldyx.selectDevPort"));
        map.put("nettyPort", environment.getProperty("jldyx.nettyPort"));
        map.put("nettyHeart", environment.getProperty("jldyx.deviceOfflineTime"));
        map.put("udpUpdateDevice", sysConfigDao.queryByKey("UDP_UPDATE_DEVICE"));
        return map;
    }
}
