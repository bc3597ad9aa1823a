/*
 * Turns hex-string reports from connected devices into calls on per-feature device services, Redis
 * entries or a saved configuration file. Nearly every public method follows the same path: read
 * the device number that Redis holds for the Netty channel id, load the device by that number,
 * stop silently if none is found, then hand the raw report and the device to one service.
 * addRedisKey instead records a command's response status in Redis under the device number.
 * deviceMeter picks one of two meter services from the device's open configuration.
 * deviceLiangQing parses a list of temperature and humidity readings itself and stores it in
 * Redis. The class holds no state beyond its injected collaborators, so the handlers that resolve
 * a device rely on the channel-to-device-number mapping already being in Redis.
 */
package com.jl.modules.netty;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.service.QdDeviceAcService;
import com.jl.modules.sys.service.QdDeviceAirService;
import com.jl.modules.sys.service.QdDeviceAlertInService;
import com.jl.modules.sys.service.QdDeviceAlertOutService;
import com.jl.modules.sys.service.QdDeviceCircuitBreakerService;
import com.jl.modules.sys.service.QdDeviceDoorService;
import com.jl.modules.sys.service.QdDeviceElectricService;
import com.jl.modules.sys.service.QdDeviceFireService;
import com.jl.modules.sys.service.QdDeviceHjjcService;
import com.jl.modules.sys.service.QdDeviceIPCService;
import com.jl.modules.sys.service.QdDeviceKwhService;
import com.jl.modules.sys.service.QdDeviceLeakageService;
import com.jl.modules.sys.service.QdDeviceMacService;
import com.jl.modules.sys.service.QdDeviceMeterService;
import com.jl.modules.sys.service.QdDeviceMeterTwoService;
import com.jl.modules.sys.service.QdDeviceOutService;
import com.jl.modules.sys.service.QdDeviceOutSetService;
import com.jl.modules.sys.service.QdDevicePbxQuarantineService;
import com.jl.modules.sys.service.QdDevicePbxService;
import com.jl.modules.sys.service.QdDeviceRainService;
import com.jl.modules.sys.service.QdDeviceRateService;
import com.jl.modules.sys.service.QdDeviceSensorCurrService;
import com.jl.modules.sys.service.QdDeviceSensorVolService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.QdDeviceSolarEnergyService;
import com.jl.modules.sys.service.QdDeviceUpsService;
import com.jl.modules.sys.service.QdDeviceWaterPumpService;
import com.jl.modules.sys.service.QdDeviceZchService;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Function：netty 报文解析
 */
@Slf4j
@Component
@AllArgsConstructor
public class MessageAnalysis {

	/**
	 * Holds the channel-id to device-number mapping read at the start of most handlers, and
	 * receives the status keys and the reading list this class writes.
	 */
	private final RedisUtils redisUtils;
	/**
	 * Resolves devices by serial number for every handler that needs one, and also handles
	 * device-level reports (info, versions, screen, temperature, upgrade) and the
	 * open-configuration lookup directly.
	 */
	private final QdDeviceService qdDeviceService;
	private final QdDeviceAcService qdDeviceAcService;
	private final QdDeviceOutService qdDeviceOutService;
	private final QdDeviceWaterPumpService qdDeviceWaterPumpService;
	private final QdDeviceOutSetService qdDeviceOutSetService;
	private final QdDeviceLeakageService qdDeviceLeakageService;
	private final QdDeviceRateService qdDeviceRateService;
	private final QdDeviceDoorService qdDeviceDoorService;
	private final QdDeviceHjjcService qdDeviceHjjcService;
	private final QdDeviceSensorVolService qdDeviceSensorVolService;
	private final QdDeviceSensorCurrService qdDeviceSensorCurrService;
	private final QdDeviceAlertInService qdDeviceAlertInService;
	private final QdDeviceAlertOutService qdDeviceAlertOutService;
	private final QdDevicePbxService qdDevicePbxService;
	private final QdDevicePbxQuarantineService qdDevicePbxQuarantineService;
	private final QdDeviceMacService qdDeviceMacService;
	private final QdDeviceIPCService qdDeviceIPCService;
	private final QdDeviceAirService qdDeviceAirService;
	private final QdDeviceUpsService qdDeviceUpsService;
	private final QdDeviceElectricService qdDeviceElectricService;
	private final QdDeviceZchService qdDeviceZchService;
	private final QdDeviceMeterService qdDeviceMeterService;
	private final QdDeviceMeterTwoService qdDeviceMeterTwoService;
    private final QdDeviceCircuitBreakerService qdDeviceCircuitBreakerService;
	private final QdDeviceSolarEnergyService qdDeviceSolarEnergyService;
	private final QdDeviceRainService qdDeviceRainService;
	private final QdDeviceFireService qdDeviceFireService;
	private final QdDeviceKwhService qdDeviceKwhService;
	/**
	 * Supplies the path of the file that an F1 response body is written to.
	 */
	private final Environment environment;

	/**
	 * 添加Redis键
	 * @param ctx 客户端信息
	 * @param data 指令内容
	 * @param status 状态
	 * @param code 指令编号
	 */
	public void addRedisKey(ChannelHandlerContext ctx, String data, int status, String code){
		// The key is built from the Netty channel id, so the device number is known only once it
		// has been stored for this channel; without it the response cannot be attributed and is
		// skipped before any logging.
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		if(macno == null || macno.trim().isEmpty()) return;
		log.info("【设备号：{}】【指令编号：{}】【状态：{}】响应上报内容：{}", macno, code, status, data);
		// Character 9 is read as a single hex digit, and only the value 7 lets the response be
		// recorded. For example, a report with "7" there passes, while "A" (10) makes the method
		// do nothing beyond the log line. A report shorter than 10 characters throws here.
		if(0x07 == Integer.parseInt(data.substring(9, 10), 16)) {
			// Characters 4–5 equal to "00" enable the code-specific handling below; with any other
			// value the method still falls through to the plain status key.
			if("00".equals(data.substring(4, 6))) {
				if("F1".equals(code)){
					// The target path comes from configuration, and its parent directories are
					// created first so that opening the stream does not fail on a missing folder.
					File file = new File(environment.getProperty("jldyx.fileUpload.confPath"));
					file.getParentFile().mkdirs();
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// The configuration is not saved, so the export is recorded as failed.
						status = 1;
					}
					// Writing is attempted only if the stream opened; otherwise status already
					// holds 1 and is stored below.
					if(out != null) {
						FileChannel fileChannel = out.getChannel();
						// The buffer is sized to the whole report, which is always at least as
						// large as the slice put into it.
						ByteBuffer byteBuffer = ByteBuffer.allocate(data.getBytes().length);
						// The saved content drops the first 16 and the last 4 characters. For
						// example, a 40-character report yields characters 16 to 35, which is 20
						// bytes.
						byteBuffer.put(data.substring(16, data.length() - 4).getBytes());
						// flip sets the limit to what was put, so write sends only the slice and
						// not the unused remainder of the buffer.
						byteBuffer.flip();
						try {
							fileChannel.write(byteBuffer);
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
							// A failed write is reported through the same status key stored below,
							// as 1.
							status = 1;
						}
					}
				}
				if("F2".equals(code)){
				}
				if("E2".equals(code)) {
					// E2 responses are stored per sub-index: characters 16–17 are parsed as hex,
					// so "0A" yields the key <macno>:E2_10. Returning here keeps the generic key
					// below from also being written.
					redisUtils.set(macno + ":" + code + "_" + Integer.parseInt(data.substring(16, 18), 16), status);
					return;
				}
			}
			// Every other code, including F1 after its file attempt, stores its status under
			// <macno>:<code>. For F1 that status may have been changed to 1 by a file error.
			redisUtils.set(macno + ":" + code, status);
		}
	}

	/**
	 * 设备信息(除版本)
	 */
	public void deviceInfo(ChannelHandlerContext ctx, String data) {
		// Unlike most handlers, this one does not load the device entity; it passes the device
		// number and the peer's IP address to the service.
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		// The cast relies on the channel's remote address being an InetSocketAddress;
		// getHostAddress gives the textual IP.
		String ip = ((InetSocketAddress) ctx.channel().remoteAddress()).getAddress().getHostAddress();
		// The service is called only when a non-blank device number is found, so reports from a
		// channel with no mapping are ignored.
		if(StringUtils.isNotBlank(macno)) qdDeviceService.deviceInfo(data, macno, ip);
	}

	/**
	 * 设备所有版本信息
	 */
	public void deviceVersions(ChannelHandlerContext ctx, String data) {
		// The whole channel context is passed on, so the service resolves the device from it by
		// its own means.
		qdDeviceService.deviceVersions(ctx, data);
	}

	/**
	 * 液晶屏信息
	 */
	public void deviceLATInfo(ChannelHandlerContext ctx, String data) {
		// Shared pattern: resolve the device number for this channel, load the device by it, and
		// return without action when no device is found. The service then receives the raw report
		// together with that entity.
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDeviceService.deviceLATInfo(data, deviceEntity);
	}

	/**
	 * 设备温度信息
	 */
	public void deviceTemp(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDeviceService.deviceTemp(data, deviceEntity);
	}

	/**
	 * 空调信息
	 */
	public void deviceAc(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		// Air conditioner reports go to their own service, while the screen and temperature
		// reports above are handled by the device service.
		qdDeviceAcService.deviceAc(data, deviceEntity);
	}

	/**
	 * 上电恢复默认选择的输出信息
	 */
	public void devicePower(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		// Power-up default reports and output readings (deviceCurrent) both go to the output
		// service, through different methods.
		qdDeviceOutService.devicePower(data, deviceEntity);
	}

    /**
     * 水泵状态信息
     */
    public void deviceWaterPump(ChannelHandlerContext ctx, String data) {
    	String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
        QdDeviceEntity device = qdDeviceService.getDeviceBySN(macno);
        if(device == null) return;
        // The same pump service also saves run time in saveWaterPumpRunTime, which takes no
        // report.
        qdDeviceWaterPumpService.deviceWaterPump(data, device);
    }

	/**
	 * 设备口配置
	 */
	public void deviceOutSet(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDeviceOutSetService.deviceOutSet(data, deviceEntity);
	}

	/**
	 * 设备输出信息
	 */
	public void deviceCurrent(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDeviceOutService.deviceCurrent(data, deviceEntity);
	}

	/**
	 * 设备漏电检测
	 */
	public void deviceLeakage(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDeviceLeakageService.deviceLeakage(data, deviceEntity);
	}

	/**
	 * 所有输出口的费率信息
	 */
	public void deviceSelectRate(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDeviceRateService.deviceSelectRate(data, deviceEntity);
	}

	/**
	 * 门禁信息
	 */
	public void deviceDoor(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDeviceDoorService.deviceDoor(data, deviceEntity);
	}

	/**
	 * 红外 and 烟感检测
	 */
	public void deviceHjjc(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDeviceHjjcService.deviceHjjc(data, deviceEntity);
	}

    /**
     * 设备电压变送器上报信息
     */
    public void deviceSensorVol(ChannelHandlerContext ctx, String data) {
        String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
        QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
        if(deviceEntity == null) return;
        // Voltage and current transmitter reports go to two separate services with matching method
        // names.
        qdDeviceSensorVolService.deviceSensorVol(data, deviceEntity);
    }

    /**
     * 设备电流变送器上报信息
     */
    public void deviceSensorCurrent(ChannelHandlerContext ctx, String data) {
        String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
        QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
        if(deviceEntity == null) return;
        qdDeviceSensorCurrService.deviceSensorCurrent(data, deviceEntity);
    }

	/**
	 * 上报版本号
	 */
	public void upgrade(ChannelHandlerContext ctx, String data, int status, String code) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		// The channel context is passed on along with the device, unlike the other entity-based
		// handlers.
		qdDeviceService.upgrade(ctx, data, deviceEntity);
	}

	/**
	 * 设备输入信息
	 */
	public void deviceWarnIn(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		// Input and output alarm reports are split across two services.
		qdDeviceAlertInService.deviceWarnIn(data, deviceEntity);
	}

	/**
	 * 设备输出信息
	 */
	public void deviceWarnOut(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDeviceAlertOutService.deviceWarnOut(data, deviceEntity);
	}

	/**
	 * PBX信息
	 */
	public void deviceLink(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDevicePbxService.deviceLink(data, deviceEntity);
	}

	/**
	 * PBX检疫信息
	 */
	public void pbxQuarantine(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		// PBX quarantine reports and the quarantine device state in deviceQuarantine share one
		// service.
		qdDevicePbxQuarantineService.pbxQuarantine(data, deviceEntity);
	}

	/**
	 * macmakesn
	 */
	public void deviceMac(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDeviceMacService.deviceMac(data, deviceEntity);
	}

	/**
	 * macmakesn
	 */
	public void deviceMacIp(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		// MAC and MAC-IP reports share one service and differ only in the method called.
		qdDeviceMacService.deviceMacIp(data, deviceEntity);
	}

	/**
	 * 检疫设备最新状态信息
	 */
	public void deviceQuarantine(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDevicePbxQuarantineService.deviceQuarantine(data, deviceEntity);
	}

	/**
	 * IPC配置信息
	 */
	public void deviceIPC(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDeviceIPCService.deviceIPC(data, deviceEntity);
	}

	/**
	 * 模式
	 */
	public void deviceAir(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDeviceAirService.deviceAir(data, deviceEntity);
	}

	/**
	 * 设备UPS实时信息
	 */
	public void deviceUps(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDeviceUpsService.deviceUps(data, deviceEntity);
	}

    /**
     * 电动门
     */
    public void deviceElectric(ChannelHandlerContext ctx, String data) {
        String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
        QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
        if(deviceEntity == null) return;
        qdDeviceElectricService.deviceElectric(data, deviceEntity);
    }

	/**
	 * 主从机信息
	 */
	public void deviceZch(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDeviceZchService.deviceZch(data, deviceEntity);
	}

    /**
     * 电表
     */
    public void deviceMeter(ChannelHandlerContext ctx, String data) {
        String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
        QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
        if(deviceEntity == null) return;
        // The device's open configuration decides which meter parser applies; without a
        // configuration the report is dropped.
        JSONObject config = qdDeviceService.getOpenConfigBySN(macno);
        if(config == null) return;
        // meterTwo is tested first, so it wins when both flags are set.
        // {"meter":true,"meterTwo":true} gives type 2, {"meter":true} gives 1, and missing or
        // false flags give 0, which only logs a warning with the report.
        int type = config.getJSONObject("function").getBooleanValue("meterTwo") ? 2 : config.getJSONObject("function").getBooleanValue("meter") ? 1 : 0;
        if(type == 1) qdDeviceMeterService.deviceMeter(data, deviceEntity);
        else if(type == 2) qdDeviceMeterTwoService.deviceMeterTwo(data, deviceEntity);
        else log.warn("设备上报电表数据，但开局文件没有成功配置！报文内容：" + data);
    }

    /**
     * 断路器
     */
    public void deviceCircuitBreaker(ChannelHandlerContext ctx, String data) {
        String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
        QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
        if(deviceEntity == null) return;
        // Breaker readings and breaker configuration reports share one service.
        qdDeviceCircuitBreakerService.deviceCircuitBreaker(data, deviceEntity);
    }

    /**
     * 断路器配置
     */
    public void deviceCircuitBreakerConfig(ChannelHandlerContext ctx, String data) {
        String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
        QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
        if(deviceEntity == null) return;
        qdDeviceCircuitBreakerService.deviceCircuitBreakerConfig(data, deviceEntity);
    }
    /**
	 * 太阳能
	 */
    public void deviceSolar(ChannelHandlerContext ctx, String data) {
        String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
        QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
        if(deviceEntity == null) return;
        qdDeviceSolarEnergyService.deviceSolar(data, deviceEntity);
    }

    /**
	 * 雨量
	 */
    public void deviceRain(ChannelHandlerContext ctx, String data) {
        String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
        QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
        if(deviceEntity == null) return;
        qdDeviceRainService.deviceRain(data, deviceEntity);
    }

    /**
	 * 消防信息
	 */
    public void deviceFire(ChannelHandlerContext ctx, String data) {
        String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
        QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
        if(deviceEntity == null) return;
        qdDeviceFireService.deviceFire(data, deviceEntity);
    }

	/**
	 * 水泵
	 */
	public void saveWaterPumpRunTime(ChannelHandlerContext ctx) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		// No report is involved here; the service works from the device entity alone.
		qdDeviceWaterPumpService.saveWaterPumpRunTime(deviceEntity);
	}
	
	/**
	 * 仪表状态（总空调空开状态、总电机空开状态等）
	 */
	public void deviceKwh(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		qdDeviceKwhService.deviceKwh(data, deviceEntity);
	}

	/**
	 * 粮情温湿度列表，解析后存入Redis
	 */
	public void deviceLiangQing(ChannelHandlerContext ctx, String data) {
		String macno = redisUtils.get(RedisKeys.getDeviceMacNoByClientId(ctx.pipeline().channel().id().toString()));
		QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(macno);
		if(deviceEntity == null) return;
		// Characters 12–15 hold a hex length, and each reading takes 4 units of it and 8
		// characters of the report. For example, "0008" gives 8 and a count of 2, and the readings
		// start at character 16.
		int index = 12, len = Integer.parseInt(data.substring(index, index + 4), 16), count = len / 4;
		index += 4;
		QdDeviceEntity qdDeviceEntity;
		// The cached device JSON in Redis is preferred. Only when that key is absent is the device
		// read from the database by serial number, and a missing row stops the method.
		if(!redisUtils.hasKey(RedisKeys.getDeviceKey(deviceEntity.getSerialNumber()))){
			qdDeviceEntity = (QdDeviceEntity) qdDeviceService.selectOne(new EntityWrapper().eq("serial_number", deviceEntity.getSerialNumber()));
			if(qdDeviceEntity == null) return;
		}else{
			// Only the serial number of this entity is used afterwards, to build the list key.
			qdDeviceEntity = JSON.parseObject(redisUtils.get(RedisKeys.getDeviceKey(deviceEntity.getSerialNumber())), QdDeviceEntity.class);
		}
		List<Map<String,Object>> readings = new ArrayList<>();
		for(int i = 0; i < count; i++){
			Map<String,Object> reading = new HashMap<>();
			// Readings are numbered from 1 in report order.
			reading.put("no", i + 1);
			// Temperature is four hex characters divided by 100 and parsed unsigned: "0A28" is
			// 2600, giving 26.0. The range is 0.00 to 655.35.
			reading.put("temp", (1.0 * Integer.parseInt(data.substring(index, index + 4), 16))/100.0 );
			index += 4;
			// Humidity is the next four hex characters as a plain integer; for example, "0032"
			// gives 50. The index advances 8 characters per reading, so a report shorter than 16 +
			// 8 × count characters throws.
			reading.put("hum", Integer.parseInt(data.substring(index, index + 4), 16));
			index += 4;
			readings.add(reading);
		}
		// With a count of zero nothing is written, so whatever is already under the key stays as
		// it was. Otherwise the list is stored under the serial-number key.
		if(readings.size() > 0) redisUtils.set(RedisKeys.getLiangQingListKey(qdDeviceEntity.getSerialNumber()), readings);
	}
}
