/*
 * Central builder of Redis key strings: a few fixed keys plus static methods that join a namespace
 * prefix (sys, device, delay, history) with a colon-separated label and the caller's identifier.
 * Writers and readers must build keys through the same method, because any change to a label or
 * separator makes entries stored under the old spelling unreachable. The methods only concatenate
 * strings, so a null argument becomes the text "null" inside the key.
 */
package com.jl.common.utils;

/**
 * Redis所有Keys
 */
public class RedisKeys {

    /**
     * SYS is the prefix getSysConfigKey uses, so getSysConfigKey("sms") yields "sys:config:sms",
     * the same string as SMS_CONFIG.
     */
    public static final String SYS="sys";

    public static final String USER="user";
    public static final String DEVICE ="device";

    public static final String DELAY ="delay";
    public static final String HISTORY ="history";

    //项目启动后加载到Redis中的系统设置
    public static final String SMS_CONFIG="sys:config:sms";
    public static final String LOGIN_CONFIG="sys:config:login";
    public static final String EMAIL_CONFIG="sys:config:email";
    public static final String LOCALE_CONFIG="sys:config:locale";
    public static final String EXPIRED_CONFIG="sys:config:expired";
    //user：shiro：session：
    public static final String SYS_SHIRO_SESSION="user:shiro:session:";

    //DelayKEY
    public static final String DELAY_GENERATE_ORDER="delay:generateOrder:";
    public static String getSysConfigKey(String key){
        return SYS+":config:"+key;
    }

    /**
     * With deviceAlertId 42 the key is "delay:generateOrder:42"; the prefix constant already ends
     * with the colon, so none is added here.
     */
    public static String getDelayGenerateOrderKey(Long deviceAlertId){
        return DELAY_GENERATE_ORDER + deviceAlertId;
    }


    /**
     * Takes no argument; the returned key is one fixed string ending in a colon.
     */
    public static String getDeviceNoSet(){
        return DEVICE+":JL_deviceNO_set:";
    }
    /***************deviceClientId****************/
    public static String getClientIdByIP(String ip){
        return DEVICE+":JL_clientId_ip:"+ip;
    }

    public static String getClientIdByMacNo(String MacNo){
        return DEVICE+":JL_clientId_macno:"+MacNo;
    }

    /**
     * For clientId "c7" this yields "device:JL_deviceMac_clientId:c7"; the client-id keys by IP
     * and by MAC number follow the same shape.
     */
    public static String getDeviceMacNoByClientId(String clientId){
        return DEVICE+":JL_deviceMac_clientId:"+clientId;
    }


    /***************设备实时信息****************/
    public static String getDeviceKey(String key){
        // Most device status labels end with an underscore before the colon, so key "A1" here
        // gives "device:JL_device_:A1"; keep that underscore when adding labels or reading
        // existing entries.
        return DEVICE+":JL_device_:"+key;
    }

    /***************设备IP****************/
    public static String getDeviceIpKey(String key){
        return DEVICE+":JL_deviceIp_:"+key;
    }

    /***************空调状态****************/
    public static String getDeviceAcListKey(String key){
        return DEVICE+":JL_deviceAcList_:"+key;
    }

    /***************外电状态****************/
    public static String getDeviceOutListKey(String key){
        return DEVICE+":JL_deviceOutList_:"+key;
    }

    /***************风机状态****************/
    public static String getDeviceFanListKey(String key){
        return DEVICE+":JL_deviceFanList_:"+key;
    }

    /***************门禁状态****************/
    public static String getDeviceDoorListKey(String key){
        return DEVICE+":JL_deviceDoorList_:"+key;
    }

    /***************开关量状态****************/
    public static String getDeviceSwitchListKey(String key){
        return DEVICE+":JL_deviceSwitchList_:"+key;
    }
    //可管理交换机
    public static String getManagedSwitchListKey(String key){
        return DEVICE+":JL_ManagedSwitchList_:"+key;
    }

    /***************漏水状态****************/
    public static String getDeviceLeakageListKey(String key){
        return DEVICE+":JL_deviceLeakageList_:"+key;
    }

    /***************灭火状态****************/
    public static String getDeviceZchListKey(String key){
        return DEVICE+":JL_deviceZchList_:"+key;
    }

    /***************空开信息****************/

    public static String getDeviceAirListKey(String key){
        return DEVICE+":JL_deviceAirList_:"+key;
    }

    /***************UPS信息****************/
    public static String getDeviceUpsListKey(String key){
        return DEVICE+":JL_deviceUpsList_:"+key;
    }

    /***************断路器信息****************/
    public static String getDeviceCircuitBreakerListKey(String key){
        return DEVICE+":JL_deviceCircuitBreakerList_:"+key;
    }

    /***************智能电表****************/
    public static String getDeviceMeterListKey(String key){
        return DEVICE+":JL_deviceMeterList_:"+key;
    }

    public static String getDeviceMeterTwoListKey(String key){
        return DEVICE+":JL_deviceMeterTwoList_:"+key;
    }

    public static String getDeviceElectricListKey(String key){
        return DEVICE+":JL_deviceElectricList_:"+key;
    }

    /***************碰撞灯****************/
    public static String getLiangQingListKey(String key){
        // Unlike the status keys around it, this label has no trailing underscore:
        // "device:JL_liangQing:" plus the key.
        return DEVICE+":JL_liangQing:"+key;
    }

    /***************传感器电压****************/
    public static String getDeviceSensorVolListKey(String key){
        return DEVICE+":JL_deviceSensorVolList_:"+key;
    }

    /***************传感器电流****************/
    public static String getDeviceSensorCurrentListKey(String key) {
        return DEVICE+":JL_deviceSensorCurrentList_:"+key;
    }

    /***************维护记录状态****************/
    public static String getDeviceRecordStatus(String key){
        // The label repeats the method name, including its "get" prefix, as in
        // "device:JL_getDeviceRecordStatus_:" plus the key.
        return DEVICE+":JL_getDeviceRecordStatus_:"+key;
    }

    /***************断路器配置****************/
    public static String getCircuitBreakerConfigKey(String key){
        return DEVICE+":JL_circuitBreakerConfig:"+key;
    }

    /*****************开关量配置***************/
    public static String getDeviceOpenConfigKey(String key){
        return DEVICE+":JL_openConfig:"+key;
    }

    /*****************网络配置***************/
    public static String getTemporaryIpKey(String key){
        // The temporary network keys share "device:temporary:" and differ only in the third
        // segment, ip, mask or gateway, before the caller's key.
        return DEVICE+":temporary:ip:"+key;
    }

    public static String getTemporaryMaskKey(String key){
        return DEVICE+":temporary:mask:"+key;
    }

    public static String getTemporaryGatewayKey(String key){
        return DEVICE+":temporary:gateway:"+key;
    }


    /*****************历史数据***************/
    public static String getHistoryKey(String sn,int type){
        // type 1 selects "ac", 2 selects "out" and every other value selects "zch"; sn "S9" with
        // type 2 gives "history:S9:out", with type 0 "history:S9:zch".
        return HISTORY+":"+sn+":"+(type==1?"ac":type==2?"out":"zch");
    }
}
