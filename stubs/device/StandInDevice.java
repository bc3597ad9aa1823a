/*
 * 现场设备替身（stand-in）：代替真实的监控设备，供本地试运行与测试使用。
 * 连接平台的设备 TCP 端口，发送注册帧（指令码 01，载荷为 ASCII 序列号），再发送给定的上报帧；
 * 对收到的每条指令打印出来，并以同一指令码回复成功：FE 指令码 00 00 07 00 长度(2) 原载荷 校验(2)。
 * 升级：开始升级（F2，8 字节，无载荷）回复 00（可以升级），收到升级文件地址（F3）后上报升级完成（F2，载荷 01）。
 * 设备发出的帧都在末尾加 2 字节 CRC-16/MODBUS 校验。
 * 它也应答平台的 UDP 设备搜索（不带校验）：90 回复本设备信息，91 修改网络参数、9A 修改密码（设备密码初始 8888），
 * 回复的第 3 字节为结果（0=成功），载荷为序列号。
 * 运行：java -Dsearch=127.0.0.2:8002 stubs/device/StandInDevice.java [主机 默认127.0.0.1] [端口 默认8001] [序列号 默认JL0001] [上报帧十六进制...]
 * 之后从标准输入每行读一帧十六进制（不含校验）发送。
 */

package device;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInDevice {
    private final Socket socket;
    private final OutputStream out;
    /** 收到的指令（十六进制） */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public StandInDevice(String host, int port, String sn) throws IOException {
        socket = new Socket(host, port);
        out = socket.getOutputStream();
        Thread reader = new Thread(this::readCommands, "stand-in-device");
        reader.setDaemon(true);
        reader.start();
        send(frame("01", "00000000", hex(sn.getBytes(StandardCharsets.US_ASCII))));
    }

    /** 帧：FE + 指令码 + 4 字节 + 载荷字节数(2) + 载荷 */
    public static String frame(String code, String flags, String payload) {
        return "FE" + code + flags + String.format("%04X", payload.length() / 2) + payload;
    }

    /** 发送一帧（十六进制，不含校验），末尾加 CRC */
    public synchronized void send(String hex) throws IOException {
        byte[] body = bytes(hex);
        int crc = crc16(body);
        out.write(body);
        out.write(new byte[]{(byte) crc, (byte) (crc >> 8)});
        out.flush();
    }

    private void readCommands() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] header = new byte[8];
                in.readFully(header);
                String code = hex(header).substring(2, 4);
                byte[] payload = new byte["F2".equals(code) ? 0 : ((header[6] & 0xFF) << 8) | (header[7] & 0xFF)];
                in.readFully(payload);
                String command = hex(header) + hex(payload);
                received.add(command);
                System.out.println("RECV " + command);
                // Every command is acknowledged as successful and its own payload is echoed back
                // (F2 gets 00), whatever the command asks for. No command changes this device's
                // state or is ever refused, unlike a real device acting on it.
                send(frame(code, "00000700", "F2".equals(code) ? "00" : hex(payload)));
                if ("F3".equals(code)) {
                    // Upgrade completion is reported as soon as the F3 address arrives, without
                    // fetching anything from that address. So, unlike a real device, no download
                    // takes place and the upgrade can never fail.
                    send(frame("F2", "00000000", "01"));
                }
            }
        } catch (IOException e) {
            System.out.println("closed: " + e.getMessage());
        }
    }

    /**
     * 在 bindIp:port 上应答设备搜索；返回的套接字关闭即停止
     */
    public static DatagramSocket answerSearch(String sn, String bindIp, int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(bindIp, port));
        String[] net = {hex(InetAddress.getByName(bindIp).getAddress()), "FFFFFF00", "7F000001", "1F90", "7F000001", "1F41"};
        String[] password = {"8888"};
        String snHex = hex(sn.getBytes(StandardCharsets.US_ASCII));
        Thread thread = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    String data = hex(java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
                    String code = data.substring(2, 4);
                    System.out.println("UDP " + data);
                    String reply;
                    if ("90".equals(code)) {
                        reply = frame("90", "00000000", String.format("%02X", sn.length()) + snHex
                                + "040208020802000102010204" + "01010101" + String.join("", net));
                    } else {
                        int i = 16 + 2 + Integer.parseInt(data.substring(16, 18), 16) * 2;
                        String[] fields = "91".equals(code) ? new String[]{data.substring(i, i + 40), data.substring(i + 40)}
                                : new String[]{data.substring(i), ""};
                        boolean ok;
                        if ("91".equals(code)) {
                            ok = fields[1].isEmpty() || text(fields[1], 0).equals(password[0]);
                            if (ok) {
                                String f = fields[0];
                                net[0] = f.substring(0, 8);
                                net[1] = f.substring(8, 16);
                                net[2] = f.substring(16, 24);
                                net[3] = f.substring(24, 28);
                                net[4] = f.substring(28, 36);
                                net[5] = f.substring(36, 40);
                            }
                        } else {
                            String old = text(fields[0], 0);
                            ok = old.equals(password[0]);
                            if (ok) {
                                password[0] = text(fields[0], 2 + old.length() * 2);
                            }
                        }
                        reply = frame(code, ok ? "00000700" : "01000700", snHex);
                    }
                    byte[] bytes = bytes(reply);
                    socket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in-search");
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    /** 长度(1) 加 ASCII 文本，从 hex 的 start 处读 */
    private static String text(String hex, int start) {
        int len = Integer.parseInt(hex.substring(start, start + 2), 16);
        return new String(bytes(hex.substring(start + 2, start + 2 + len * 2)), StandardCharsets.US_ASCII);
    }

    public void close() throws IOException {
        socket.close();
    }

    static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    static byte[] bytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    public static void main(String[] args) throws Exception {
        String sn = args.length > 2 ? args[2] : "JL0001";
        String[] search = System.getProperty("search", "127.0.0.2:8002").split(":");
        answerSearch(sn, search[0], Integer.parseInt(search[1]));
        StandInDevice device = new StandInDevice(args.length > 0 ? args[0] : "127.0.0.1",
                args.length > 1 ? Integer.parseInt(args[1]) : 8001, sn);
        for (int i = 3; i < args.length; i++) {
            device.send(args[i]);
        }
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        for (String line = stdin.readLine(); line != null; line = stdin.readLine()) {
            if (!line.trim().isEmpty()) {
                device.send(line.trim().toUpperCase());
            }
        }
        Thread.currentThread().join();
    }
}
