/*
 * Checks whether a string is an IPv4 or IPv6 address and picks the client address for a servlet
 * request. IPv4 is settled by a regex alone. IPv6 passes a loose regex first and is then parsed by
 * InetAddress.
 */
package com.jl.common.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * IP地址工具
 */
public class IPUtils {
	private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	/**
	 * Lets through any run of hex digits, colons and dots that has at least one colon, leaving the
	 * real IPv6 check to InetAddress.
	 */
	private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");

	/**
	 * 是否为合法的 IPv4 或 IPv6 地址（不做域名解析）
	 */
	public static boolean isValidIPAddress(String ip) {
		if (ip == null) {
			return false;
		}
		if (IPV4.matcher(ip).matches()) {
			return true;
		}
		try {
			// Every string reaching here has a colon, so getByName parses it as an IPv6 literal. A
			// malformed one throws UnknownHostException, which gives false.
			return IPV6.matcher(ip).matches() && InetAddress.getByName(ip) != null;
		} catch (UnknownHostException e) {
			return false;
		}
	}

	/**
	 * 客户端IP：经代理时取 X-Forwarded-For 的第一个地址
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		// A literal "unknown" header is treated the same as a missing one.
		if (StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) {
			return request.getRemoteAddr();
		}
		return ip.split(",")[0].trim();
	}
}
