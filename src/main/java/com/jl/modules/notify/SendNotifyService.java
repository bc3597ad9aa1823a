/*
 * Sends alert notifications and test messages. For an alert, its notify setting decides the
 * channels, and the persons linked to that setting supply addresses. Email and SMS tasks carrying
 * the generated text then go into the notify queue. Direct sends use the first enabled
 * configuration row: email builds a fresh SMTP sender from that row, and SMS posts JSON to the
 * row's gateway URL. The send methods return false rather than throwing when delivery fails.
 */
package com.jl.modules.notify;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.MapUtils;
import com.jl.modules.config.dao.QdAlertNotifyDao;
import com.jl.modules.config.dao.QdAlertPersonDao;
import com.jl.modules.config.entity.QdAlertNotifyEntity;
import com.jl.modules.config.entity.SysEmailConfigEntity;
import com.jl.modules.config.entity.SysSmsConfigEntity;
import com.jl.modules.config.service.SysEmailConfigService;
import com.jl.modules.config.service.SysSmsConfigService;
import com.jl.modules.notify.config.GenerateNotify;
import com.jl.modules.notify.config.NotifyDelayed;
import com.jl.modules.notify.config.NotifyQueue;
import com.jl.modules.sys.dao.QdDeviceAlertOutDao;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.entity.QdDeviceAlertOutEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

/**
 * 通知发送：邮件经邮件配置中的 SMTP 服务器发送，短信经短信配置中的网关发送；告警通知经通知队列发给关联的通知用户
 */
@Service
public class SendNotifyService {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * Shared client with a 10 s connect timeout; each request sets its own 10 s overall timeout.
     */
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    @Autowired
    private SysSmsConfigService sysSmsConfigService;
    @Autowired
    private SysEmailConfigService sysEmailConfigService;
    @Autowired
    private QdAlertNotifyDao qdAlertNotifyDao;
    @Autowired
    private QdAlertPersonDao qdAlertPersonDao;
    @Autowired
    private QdDeviceAlertOutDao qdDeviceAlertOutDao;
    @Autowired
    private NotifyQueue notifyQueue;
    @Autowired
    private GenerateNotify generateNotify;

    /**
     * 告警通知：按该种告警（alertType、warnno）的告警通知设置，发给与它关联、且开启了该渠道的通知用户；
     * 外部告警还须其自身的渠道开关开启
     */
    public void sendNotify(QdDeviceEntity device, QdAlertEntity alert, int warnno, int alertType) {
        // alert_id is matched against warnno here, not against the alert's own id.
        List<QdAlertNotifyEntity> notifies = qdAlertNotifyDao.selectList(new EntityWrapper<QdAlertNotifyEntity>()
                .eq("alert_type", alertType).eq("alert_id", warnno));
        if (notifies.isEmpty()) {
            return;
        }
        // When several settings match, only the first is used.
        QdAlertNotifyEntity notify = notifies.get(0);
        // A switch value of 1 means on; null or any other value means off.
        boolean email = Integer.valueOf(1).equals(notify.getEmailSwitch());
        boolean sms = Integer.valueOf(1).equals(notify.getSmsSwitch());
        // alertType 2 also needs the alert-out row found by the alert's id. A missing row turns
        // both channels off.
        if (alertType == 2) {
            QdDeviceAlertOutEntity alertOut = qdDeviceAlertOutDao.selectById(alert.getAlertId());
            email &= alertOut != null && Integer.valueOf(1).equals(alertOut.getEmailSwitch());
            sms &= alertOut != null && Integer.valueOf(1).equals(alertOut.getSmsSwitch());
        }
        List<String> emails = new ArrayList<>();
        List<String> phones = new ArrayList<>();
        // One page of up to 100000 persons linked to this setting.
        for (Map<String, Object> person : qdAlertPersonDao.queryPersonPage(new Page<>(1, 100000), new MapUtils().put("notifyId", notify.getId()))) {
            // String.valueOf matches a switch stored as either 1 or "1". A null switch becomes
            // "null" and fails the check.
            if (email && "1".equals(String.valueOf(person.get("emailSwitch"))) && person.get("email") != null) {
                emails.add(person.get("email").toString());
            }
            if (sms && "1".equals(String.valueOf(person.get("smsSwitch"))) && person.get("phone") != null) {
                phones.add(person.get("phone").toString());
            }
        }
        // The content is built once and shared by both tasks. It is built even when both address
        // lists end up empty.
        String content = generateNotify.getAlertNotice(device, alert);
        if (!emails.isEmpty()) {
            // The third argument is 1 for the email list and 2 for the phone list, both with a
            // delay of 0.
            notifyQueue.addTask(new NotifyDelayed(0, emails, 1, content));
        }
        if (!phones.isEmpty()) {
            notifyQueue.addTask(new NotifyDelayed(0, phones, 2, content));
        }
    }

    /**
     * 用启用的邮件配置发送测试邮件
     */
    public boolean sendTestEmail(List<String> toEmails) {
        // The subject and body come from message keys through I18nUtil.
        return sendEmail(toEmails, I18nUtil.getMessage("config.email.test.subject"), I18nUtil.getMessage("config.email.test.content"));
    }

    /**
     * 用该类型的短信配置发送测试短信
     */
    public boolean sendTestSms(int type, String phone) {
        // Matches on type only, so a configuration that is not enabled can still be tested.
        for (SysSmsConfigEntity config : sysSmsConfigService.getSmsConfig()) {
            if (Integer.valueOf(type).equals(config.getType())) {
                return sendSms(config, phone, I18nUtil.getMessage("config.sms.test.content"));
            }
        }
        return false;
    }

    /**
     * Returns after the first enabled configuration's attempt and does not fall back to other
     * rows.
     */
    public boolean sendEmail(List<String> toEmails, String subject, String content) {
        for (SysEmailConfigEntity config : sysEmailConfigService.getEmailConfig()) {
            // Status 1 marks a row as enabled.
            if (Integer.valueOf(1).equals(config.getStatus())) {
                return sendEmail(config, toEmails, subject, content);
            }
        }
        log.error("没有启用的邮件配置");
        return false;
    }

    private boolean sendEmail(SysEmailConfigEntity config, List<String> toEmails, String subject, String content) {
        // A new sender is built on each call, so configuration changes apply on the next send.
        JavaMailSenderImpl sender = new JavaMailSenderImpl();
        sender.setHost(config.getHost());
        sender.setPort(config.getPort());
        sender.setUsername(config.getUsername());
        sender.setPassword(config.getPassword());
        sender.setDefaultEncoding("UTF-8");
        Properties properties = new Properties();
        // Authentication is turned on only when a non-empty password is set.
        properties.put("mail.smtp.auth", String.valueOf(config.getPassword() != null && !config.getPassword().isEmpty()));
        // A useSsl value of 1 turns on SMTP over SSL; any other value gives a plain connection.
        properties.put("mail.smtp.ssl.enable", String.valueOf(Integer.valueOf(1).equals(config.getUseSsl())));
        // Connect and read timeouts of 10 s each bound how long a send can block.
        properties.put("mail.smtp.connectiontimeout", "10000");
        properties.put("mail.smtp.timeout", "10000");
        sender.setJavaMailProperties(properties);
        try {
            MimeMessage message = sender.createMimeMessage();
            MimeMessageHelper helper = new MimeMessageHelper(message, "UTF-8");
            // The sender address is the SMTP username, shown with fromName.
            helper.setFrom(config.getUsername(), config.getFromName());
            // All recipients go in one message's To header, so each one sees the others.
            helper.setTo(toEmails.toArray(new String[0]));
            helper.setSubject(subject);
            helper.setText(content);
            sender.send(message);
            return true;
        } catch (Exception e) {
            // Any failure, including connection, authentication and address errors, ends here as
            // false.
            log.error("邮件发送失败：" + e.getMessage());
            return false;
        }
    }

    /**
     * 用启用的短信配置发送一条短信：POST JSON {account, secret, signName, phone, content} 到网关地址，
     * 网关回复 {"code":0} 为成功
     */
    public boolean sendSms(String phone, String content) {
        for (SysSmsConfigEntity config : sysSmsConfigService.getSmsConfig()) {
            if (Integer.valueOf(1).equals(config.getStatus())) {
                // Same rule as email: only the first enabled row is tried.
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
            // A null or malformed URL throws here and is caught below as a failed send.
            HttpRequest request = HttpRequest.newBuilder(URI.create(config.getUrl()))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toJSONString()))
                    .build();
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            // A reply that is not JSON throws and counts as a failure.
            JSONObject reply = JSON.parseObject(response.body());
            // Success needs a code of exactly 0. A missing code or any other value logs the reply
            // body and returns false.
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
