/*
 * 短信网关替身（stand-in）：代替真实的短信服务商，供本地试运行与测试使用。
 * 接收平台发送的短信请求 POST /sms/send {account, secret, signName, phone, content}，
 * 校验账号与密钥、手机号与内容，记录每条短信（打印到标准输出）并回复 {"code":0}；否则回复 {"code":1,"msg":...}。
 * 运行：java -cp fastjson.jar stubs/sms/SmsGateway.java [端口 默认8089] [账号 默认jldyx] [密钥 默认jldyx]
 */

package sms;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmsGateway {
    private final HttpServer server;
    /** 收到的短信 */
    public final List<JSONObject> messages = new CopyOnWriteArrayList<>();

    public SmsGateway(int port, String account, String secret) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sms/send", exchange -> {
            JSONObject reply = new JSONObject();
            try {
                JSONObject sms = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (sms == null || !account.equals(sms.getString("account")) || !secret.equals(sms.getString("secret"))) {
                    reply.put("code", 1);
                    reply.put("msg", "account or secret error");
                } else if (isBlank(sms.getString("phone")) || isBlank(sms.getString("content"))) {
                    reply.put("code", 1);
                    reply.put("msg", "phone and content are required");
                } else {
                    // This stub only keeps each accepted message in this list and prints it;
                    // unlike a real SMS provider, it never delivers a text to the phone.
                    messages.add(sms);
                    System.out.println("SMS to " + sms.getString("phone") + ": " + sms.getString("content"));
                    reply.put("code", 0);
                    reply.put("msg", "ok");
                }
            } catch (RuntimeException e) {
                reply.put("code", 1);
                reply.put("msg", "bad request");
            }
            byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        SmsGateway gateway = new SmsGateway(port, args.length > 1 ? args[1] : "jldyx", args.length > 2 ? args[2] : "jldyx");
        System.out.println("SMS gateway stand-in listening on 127.0.0.1:" + gateway.getPort() + "/sms/send");
    }
}
