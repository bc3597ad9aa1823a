/*
 * Maps one row of qd_device, the main record of a device. It holds identity and online state,
 * optional GPRS and GPS modules, counts of each kind of port and part, location, environment
 * readings with their bounds, and a JSON setup text. Its primary key is deviceId rather than id,
 * the same name the per-part entities use for their deviceId field.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 设备信息
 */
@TableName("qd_device")
@Data
@ApiModel(description = "设备信息表")
public class QdDeviceEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	@ApiModelProperty(value = "设备id")
	private Long deviceId;
	@ApiModelProperty(value = "设备序列号")
	private String serialNumber;
	@ApiModelProperty(value = "状态 1=在线 2=离线")
	private Integer status;
	/**
	 * isShield is an integer code, not a boolean: 1 means armed and 2 means disarmed.
	 */
	@ApiModelProperty(value = "1=布防 2=撤防")
	private Integer isShield;
	/**
	 * gprs and gps say whether each module is fitted. gprsType and gpsType are the on/off switches
	 * (1 on, 2 off). gprsAddress is a single "ip:port" string that must be split before use.
	 */
	@ApiModelProperty(value = "是否有GPRS")
	private Integer gprs;
	@ApiModelProperty(value = "GPRS开关 1=开 2=关")
	private Integer gprsType;
	@ApiModelProperty(value = "GPRS上报服务器 ip:端口")
	private String gprsAddress;
	@ApiModelProperty(value = "是否有GPS")
	private Integer gps;
	@ApiModelProperty(value = "GPS开关 1=开 2=关")
	private Integer gpsType;
	@ApiModelProperty(value = "警灯开关 1=开 2=关")
	private Integer alarmLamp;
	@ApiModelProperty(value = "交流输入数")
	private Integer acInCount;
	@ApiModelProperty(value = "交流备用输入数")
	private Integer acBackInCount;
	@ApiModelProperty(value = "交流输出数")
	private Integer acOutCount;
	@ApiModelProperty(value = "直流输出数")
	private Integer dcOutCount;
	@ApiModelProperty(value = "告警输入数")
	private Integer warnInCount;
	@ApiModelProperty(value = "告警输出数")
	private Integer warnOutCount;
	@ApiModelProperty(value = "告警外接数")
	private Integer warnPutCount;
	@ApiModelProperty(value = "门数")
	private Integer doorNumsCount;
	@ApiModelProperty(value = "485口数")
	private Integer rs485Count;
	@ApiModelProperty(value = "232口数")
	private Integer rs232Count;
	@ApiModelProperty(value = "风扇数")
	private Integer fanCount;
	@ApiModelProperty(value = "网口数")
	private Integer linkCount;
	@ApiModelProperty(value = "设备密码")
	private String passWord;
	@ApiModelProperty(value = "地图类型")
	private Integer mapType;
	@ApiModelProperty(value = "分组id")
	private Long regionId;
	@ApiModelProperty(value = "品牌")
	private String brand;
	@ApiModelProperty(value = "供应商")
	private String supplier;
	/**
	 * Being a primitive boolean, this field is never null: true means the position comes from GPS,
	 * and false is also its value when unset. Lombok's getter is isPositionMode. lon and lat are
	 * strings.
	 */
	@ApiModelProperty(value = "定位方式 true=GPS定位")
	private boolean positionMode;
	@ApiModelProperty(value = "省")
	private String province;
	@ApiModelProperty(value = "市")
	private String city;
	@ApiModelProperty(value = "区")
	private String area;
	@ApiModelProperty(value = "地址")
	private String address;
	@ApiModelProperty(value = "经度")
	private String lon;
	@ApiModelProperty(value = "纬度")
	private String lat;
	/**
	 * temp is a Double but humidity is a String, while both bound pairs are Doubles. Humidity must
	 * therefore be parsed before it is checked against humidityMin and humidityMax.
	 */
	@ApiModelProperty(value = "温度")
	private Double temp;
	@ApiModelProperty(value = "湿度")
	private String humidity;
	@ApiModelProperty(value = "版本信息")
	private String versions;
	@ApiModelProperty(value = "温度下限")
	private Double tempMin;
	@ApiModelProperty(value = "温度上限")
	private Double tempMax;
	@ApiModelProperty(value = "湿度下限")
	private Double humidityMin;
	@ApiModelProperty(value = "湿度上限")
	private Double humidityMax;
	@ApiModelProperty(value = "光照下限")
	private Integer lightMin;
	@ApiModelProperty(value = "光照上限")
	private Integer lightMax;
	@ApiModelProperty(value = "网管交换机IP")
	private String linkIp;
	/**
	 * openConfig holds a JSON document as plain text, and this class neither parses nor checks it.
	 */
	@ApiModelProperty(value = "开局配置（JSON）")
	private String openConfig;
	@ApiModelProperty(value = "创建时间")
	private Date createTime;
	@ApiModelProperty(value = "修改时间")
	private Date updateTime;
}
