/*
 * 摄像头替身（stand-in）：代替局域网内的海康、大华、宇视摄像头应答平台的发现探测，供本地试运行与测试使用。
 * 在给定地址上监听三个发现端口（37020、37810、3702），收到任何探测都回复本机的身份：
 * 海康回 XML ProbeMatch（MAC、DeviceDescription、DeviceSN），大华回 DHIP 头加 JSON（mac、params.deviceInfo），宇视回 SOAP ProbeMatches。
 * 平台的发现地址（jldyx.ipc.*）须指向这个地址。它也在该地址的 TCP 8000（摄像机 SDK 端口）上接受连接，供 SDK 替身登录。
 * 运行：java stubs/camera/CameraResponder.java [监听地址 默认127.0.0.2]
 */

package camera;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CameraResponder {
    private final List<DatagramSocket> sockets = new ArrayList<>();
    private final ServerSocket sdkPort = new ServerSocket();
    private final String ip;
    private final String mac;

    public CameraResponder(String bindIp) throws IOException {
        ip = bindIp;
        byte[] a = InetAddress.getByName(bindIp).getAddress();
        mac = String.format("02-00-%02x-%02x-%02x-%02x", a[0], a[1], a[2], a[3]);
        listen(37020, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ProbeMatch><Types>inquiry</Types><DeviceType>IPC</DeviceType>"
                + "<DeviceDescription>HK-IPC</DeviceDescription><DeviceSN>HK" + ip + "</DeviceSN><MAC>" + mac + "</MAC>"
                + "<IPv4Address>" + ip + "</IPv4Address></ProbeMatch>");
        listen(37810, "DHIP{\"mac\":\"" + mac.replace('-', ':') + "\",\"method\":\"client.notifyDevInfo\",\"params\":{\"deviceInfo\":"
                + "{\"DeviceType\":\"DH-IPC\",\"MachineName\":\"DH" + ip + "\",\"DeviceClass\":\"IPC\",\"IPv4Address\":{\"IPAddress\":\"" + ip + "\"}}}}");
        listen(3702, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<SOAP-ENV:Body><ProbeMatches><ProbeMatch><XAddrs>http://" + ip + "/onvif/device_service</XAddrs></ProbeMatch></ProbeMatches>"
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>");
        sdkPort.setReuseAddress(true);
        sdkPort.bind(new InetSocketAddress(ip, 8000));
        Thread sdk = new Thread(() -> {
            while (!sdkPort.isClosed()) {
                try {
                    // Each connection is accepted and closed at once with nothing read or written,
                    // whereas a real camera's SDK port 8000 goes on to carry out the vendor SDK
                    // login exchange. Here only reaching the port is imitated.
                    sdkPort.accept().close();
                } catch (IOException e) {
                    return;
                }
            }
        }, "camera-8000");
        sdk.setDaemon(true);
        sdk.start();
    }

    private void listen(int port, String answer) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(ip, port));
        sockets.add(socket);
        byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
        Thread thread = new Thread(() -> {
            byte[] buf = new byte[4096];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket probe = new DatagramPacket(buf, buf.length);
                    socket.receive(probe);
                    System.out.println("probe on " + port + " from " + probe.getSocketAddress());
                    socket.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        }, "camera-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        sockets.forEach(DatagramSocket::close);
        sdkPort.close();
    }

    public static void main(String[] args) throws Exception {
        new CameraResponder(args.length > 0 ? args[0] : "127.0.0.2");
        System.out.println("camera stand-in answering discovery on " + (args.length > 0 ? args[0] : "127.0.0.2"));
        Thread.currentThread().join();
    }
}
