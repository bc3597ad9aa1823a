/*
 * Maps one row of the qd_device_all table to a Java object through MyBatis-Plus annotations, and
 * Lombok's @Data generates its accessors, equals, hashCode and toString. It holds a device's port
 * and peripheral counts, network addresses, save flag and timestamps, plus two fields that live
 * only in memory.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 设备信息表
 */
@Data
@TableName("qd_device_all")
public class QdDeviceAllEntity implements Serializable {
	/**
	 * Fixed at 1 so serialized instances stay compatible across builds; changing it makes older
	 * serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Marks deviceId as the primary-key column used by MyBatis-Plus id-based lookups and updates.
	 */
	@TableId
	private Long deviceId;
	/**
	 * 序列号
	 */
	private String serialNumber;
	/**
	 * 交流输入数量
	 */
	private Integer acInCount;
	/**
	 * 交流备用输入
	 */
	private Integer acBackInCount;
	/**
	 * 交流输出数量
	 */
	private Integer acOutCount;
	/**
	 * 直流输出数量
	 */
	private Integer dcOutCount;
	/**
	 * 告警输入数量
	 */
	private Integer warnInCount;
	/**
	 * 告警输出数量
	 */
	private Integer warnOutCount;
	/**
	 * 本地告警输出
	 */
	private Integer warnPutCount;
	/**
	 * 门数量
	 */
	private Integer doorNumsCount;
	/**
	 * rs485
	 */
	private Integer rs485Count;
	/**
	 * rs232
	 */
	private Integer rs232Count;
	/**
	 * 风扇数量
	 */
	private Integer fanCount;
	/**
	 * GPRS
	 */
	private Integer gprs;
	/**
	 * GPRS类型
	 */
	private Integer gprsType;
	/**
	 * GPS
	 */
	private Integer gps;
	/**
	 * GPS类型
	 */
	private Integer gpsType;
	/**
	 * TCP连接数量
	 */
	private Integer linkCount;
	/**
	 * 本机ip
	 */
	private String clientIp;
	/**
	 * 掩码
	 */
	private String netmask;
	/**
	 * 广播
	 */
	private String broadcast;
	/**
	 * 连接端口
	 */
	private String clientPort;
	/**
	 * 服务器ip
	 */
	private String serverIp;
	/**
	 * 服务器端口
	 */
	private String serverPort;
	/**
	 * 是否保存
	 */
	private Integer isSave;
	/**
	 * 创建时间
	 */
	private Date createTime;
	/**
	 * 更新时间
	 */
	private Date updateTime;
	/**
	 * exist = false keeps this field out of generated SQL, so it is never read from or written to
	 * the table.
	 */
	@TableField(exist = false)
	private Integer isExist;
	/**
	 * Also excluded from the table mapping, so a value set here travels with the object but is not
	 * persisted.
	 */
	@TableField(exist = false)
	private String passWord;

}
