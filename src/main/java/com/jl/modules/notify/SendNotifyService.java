package com.jl.modules.notify;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jl.modules.config.entity.SysSmsConfigEntity;
import com.jl.modules.config.service.SysSmsConfigService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 通知发送：短信经短信配置中的网关发送
 */
@Service
public class SendNotifyService {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    @Autowired
    private SysSmsConfigService sysSmsConfigService;

    /**
     * 用启用的短信配置发送一条短信：POST JSON {account, secret, signName, phone, content} 到网关地址，
     * 网关回复 {"code":0} 为成功
     */
    public boolean sendSms(String phone, String content) {
        for (SysSmsConfigEntity config : sysSmsConfigService.getSmsConfig()) {
            if (Integer.valueOf(1).equals(config.getStatus())) {
                return sendSms(config, phone, content);
            }
        }
        log.error("没有启用的短信配置");
        return false;
    }

    private boolean sendSms(SysSmsConfigEntity config, String phone, String content) {
        JSONObject body = new JSONObject();
        body.put("account", config.getAccount());
        body.put("secret", config.getSecret());
        body.put("signName", config.getSignName());
        body.put("phone", phone);
        body.put("content", content);
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(config.getUrl()))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toJSONString()))
                    .build();
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            JSONObject reply = JSON.parseObject(response.body());
            if (reply != null && Integer.valueOf(0).equals(reply.getInteger("code"))) {
                return true;
            }
            log.error("短信发送失败：" + response.body());
        } catch (Exception e) {
            log.error("短信发送失败：" + e.getMessage());
        }
        return false;
    }
}
