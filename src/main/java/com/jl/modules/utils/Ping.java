/*
 * Checks whether a host answers within a number of tries.
 */
package com.jl.modules.utils;

import java.io.IOException;
import java.net.InetAddress;

/**
 * 连通性检测
 */
public class Ping {

    /**
     * 探测 count 次，每次等待 timeout 毫秒，有一次可达即为通
     */
    public static boolean ping(String host, int count, int timeout) {
        try {
            InetAddress address = InetAddress.getByName(host);
            // Stops at the first success; the worst case takes about count times timeout, e.g. 3
            // tries of 1000 ms take about 3 s, and a count of 0 returns false without probing.
            for (int i = 0; i < count; i++) {
                if (address.isReachable(timeout)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // UnknownHostException from the name lookup is an IOException, so a host that cannot
            // be resolved also gives false.
            return false;
        }
        return false;
    }
}
