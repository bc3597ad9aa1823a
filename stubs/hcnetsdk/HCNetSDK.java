/*
 * 摄像机厂商网络 SDK 的替身（stand-in）：厂商的 SDK 是本机库，这里拿不到，平台的 HcNetInit 改为调用这个类。
 * 只有 HcNetInit 用到的调用：初始化、登录、布防、注销。登录时连接摄像机地址的端口（SDK 端口 8000），
 * 连得上才返回登录句柄，否则 -1；不校验用户名与密码。布防对已登录的句柄返回布防句柄。
 */

package hcnetsdk;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HCNetSDK {
    public static final HCNetSDK INSTANCE = new HCNetSDK();
    private final Map<Integer, String> logins = new ConcurrentHashMap<>();
    private final AtomicInteger handles = new AtomicInteger();
    private volatile boolean ready;

    public boolean NET_DVR_Init() {
        ready = true;
        return true;
    }

    public int NET_DVR_Login_V30(String ip, short port, String userName, String password) {
        if (!ready) {
            return -1;
        }
        // This stub ignores userName and password, so any reachable port logs in; the real
        // HCNetSDK rejects wrong credentials.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), 1000);
        } catch (IOException e) {
            return -1;
        }
        int id = handles.getAndIncrement();
        logins.put(id, ip);
        return id;
    }

    public int NET_DVR_SetupAlarmChan_V30(int userId) {
        return logins.containsKey(userId) ? handles.getAndIncrement() : -1;
    }

    public boolean NET_DVR_Logout(int userId) {
        return logins.remove(userId) != null;
    }
}
