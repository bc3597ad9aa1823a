/*
 * Builds the per-device function menu tree, showing only the entries that a device's open
 * configuration enables and translating every label. getMenuByDeviceId looks up the device and
 * then its open configuration by serial number, and reads the "function" object from it. If any
 * step finds nothing, it falls back to the basic menu switches from BasicOpenConfigUtil.
 * getAllMenuList loads the roots under parent 0, and getMenuTreeList renames each entry and
 * recursively attaches the filtered children of catalog entries. At every level, queryListParentId
 * keeps an entry only if isShow finds its perms key set to true in that function object.
 * getSettingByDeviceId follows a similar fallback pattern for the "deviceSet" object.
 */
package com.jl.modules.device.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.Constant;
import com.jl.common.utils.I18nUtil;
import com.jl.modules.device.dao.SysMenuDeviceDao;
import com.jl.modules.device.entity.SysMenuDeviceEntity;
import com.jl.modules.device.service.SysMenuDeviceService;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.utils.BasicOpenConfigUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 智能设备-菜单 菜单管理服务实现类
 *
 */
@Service("sysMenuDeviceService")
public class SysMenuDeviceServiceImpl extends ServiceImpl<SysMenuDeviceDao, SysMenuDeviceEntity> implements SysMenuDeviceService {
    private static final Logger log = LoggerFactory.getLogger(SysMenuDeviceServiceImpl.class);


    /**
     * Source of device records and of each device's open configuration, looked up either by id or
     * by serial number.
     */
    @Autowired
    private QdDeviceService qdDeviceService;

    /**
     * The menu's perms string serves as the switch name, and isShow checks it against the function
     * object. For example, perms "fan" is kept only when functionList has fan set to true. The
     * mapper's order is preserved.
     */
    @Override
    public List<SysMenuDeviceEntity> queryListParentId(Long parentId, JSONObject functionList) {
        List<SysMenuDeviceEntity> menuList = queryListParentId(parentId);
        List<SysMenuDeviceEntity> deviceMenu = new LinkedList<>();
        for (SysMenuDeviceEntity menu : menuList) {
            if (isShow(menu.getPerms(), functionList)) {
                deviceMenu.add(menu);
            }
        }
        return deviceMenu;
    }

    @Override
    public List<SysMenuDeviceEntity> queryListParentId(Long parentId) {
        return baseMapper.queryListParentId(parentId);
    }

    /**
     * Builds the tree in place: the root entities returned by queryListParentId receive their
     * children and translated names, so the result of getMenuTreeList is not needed.
     */
    private List<SysMenuDeviceEntity> getAllMenuList(JSONObject functionList) {
        //查询根菜单列表
        List<SysMenuDeviceEntity> menuList = queryListParentId(0L, functionList);
        //递归获取子菜单
        getMenuTreeList(menuList, functionList);
        return menuList;
    }
    /**
     * Renames each entry before handling it, so labels at every depth are translated. Only
     * catalog-type entries recurse, and each level is filtered again with the same function
     * object, which means a hidden parent hides its whole subtree.
     */
    private List<SysMenuDeviceEntity> getMenuTreeList(List<SysMenuDeviceEntity> menuList, JSONObject functionList) {
        List<SysMenuDeviceEntity> subMenuList = new ArrayList<>();
        for (SysMenuDeviceEntity entity : menuList) {
            entity.setName(getI18nName(entity.getName()));
            if (entity.getType() == Constant.MenuType.CATALOG.getValue()) {//目录
                entity.setList(getMenuTreeList(queryListParentId(entity.getMenuId(), functionList), functionList));
            }
            subMenuList.add(entity);
        }
        return subMenuList;
    }

    /**
     * Maps a stored Chinese menu name to an I18nUtil message, mostly under device.menu.*, and uses
     * terminal.1 for the terminal entry. A null name throws NullPointerException in the String
     * switch.
     */
    @Override
    public String getI18nName(String name) {
        switch (name) {
            case "总览":
                return I18nUtil.getMessage("device.menu.overview");
            case "控制":
                return I18nUtil.getMessage("device.menu.control");
            case "输出":
                return I18nUtil.getMessage("device.menu.out");
            case "风扇":
                return I18nUtil.getMessage("device.menu.fan");
            case "箱门":
                return I18nUtil.getMessage("device.menu.door");
            case "零序检测":
                return I18nUtil.getMessage("device.menu.leakage");
            case "空调":
                return I18nUtil.getMessage("device.menu.air");
            case "重合闸":
                return I18nUtil.getMessage("device.menu.zch");
            case "电池":
                return I18nUtil.getMessage("device.menu.electric");
            case "智能空开":
                return I18nUtil.getMessage("device.menu.circuitBreaker");
            case "电表":
                return I18nUtil.getMessage("device.menu.meter");
            case "三相电表":
                return I18nUtil.getMessage("device.menu.meterTwo");
            case "水泵":
                return I18nUtil.getMessage("device.menu.waterPump");
            case "风机":
                return I18nUtil.getMessage("device.menu.windMachine");
            case "电量统计":
               return  I18nUtil.getMessage("device.menu.kwh");
            case "网络":
                return I18nUtil.getMessage("device.menu.network");
            case "交换机":
                return I18nUtil.getMessage("device.menu.pbx");
            case "管理型交换机":
                return I18nUtil.getMessage("device.menu.managedSwitch");
            case "防火墙":
                return I18nUtil.getMessage("device.menu.firewallLog");
            case "光功率":
                return I18nUtil.getMessage("device.menu.opticalPower");
            case "终端":
                return I18nUtil.getMessage("terminal.1");
            case "网络流量":
                return I18nUtil.getMessage("device.menu.networkFlow");
            case "协议端口开关":
                return I18nUtil.getMessage("device.menu.protocolPort");
            case "MAC绑定":
                return I18nUtil.getMessage("device.menu.macBinding");
            case "端口隔离":
                return I18nUtil.getMessage("device.menu.portIsolate");
            case "搜索IPC":
                return I18nUtil.getMessage("device.menu.queryIPC");
            case "串口设置":
                return I18nUtil.getMessage("device.menu.serialPortSet");
            case "摄像机":
                return I18nUtil.getMessage("device.menu.camera");
            case "告警":
                return I18nUtil.getMessage("device.menu.alert");
            case "内部告警":
                return I18nUtil.getMessage("device.menu.alertIn");
            case "外部告警":
                return I18nUtil.getMessage("device.menu.alertOut");
            case "告警联动":
                return I18nUtil.getMessage("device.menu.alertLinkage");
            case "供电状态":
                return I18nUtil.getMessage("device.menu.ac");
            case "环境监测":
                return I18nUtil.getMessage("device.menu.hjjc");
            case "电流检测":
                return I18nUtil.getMessage("device.menu.current");
            case "电压检测":
                return I18nUtil.getMessage("device.menu.voltage");
            case "太阳能":
               return I18nUtil.getMessage("device.menu.solar");
            case "雨量检测":
                return I18nUtil.getMessage("device.menu.rain");
            case "防火检测":
               return I18nUtil.getMessage("device.menu.fireDetection");
            case "设置":
                return I18nUtil.getMessage("device.menu.set");
            case "基础设置":
                return I18nUtil.getMessage("device.menu.settings");
            case "位置设置":
                return I18nUtil.getMessage("device.menu.position");
            case "关于设备":
                return I18nUtil.getMessage("device.menu.deviceAbout");
            case "防雷":
                return I18nUtil.getMessage("device.menu.thunder");
            case "烟感":
                return I18nUtil.getMessage("device.menu.smoke");
            case "水浸":
                return I18nUtil.getMessage("device.menu.soak");
        }
        // Names with no case are returned unchanged, so new menu rows still show their stored
        // label.
        return name;
    }

    /**
     * Returns the device's "deviceSet" object from the open configuration looked up by id. If
     * there is no configuration or no such key, it returns the basic setting instead. A deviceSet
     * value that is not a JSONObject would fail the cast below with ClassCastException.
     */
    @Override
    public JSONObject getSettingByDeviceId(Long deviceId) {
        JSONObject config = qdDeviceService.getOpenConfigByID(deviceId);
        if (config == null) {
            return BasicOpenConfigUtil.getBasicSetting();
        }
        JSONObject setting = (JSONObject) config.get("deviceSet");
        if (setting == null) {
            return BasicOpenConfigUtil.getBasicSetting();
        }
        return setting;
    }

    /**
     * Follows the chain device id, device record, serial number, open configuration, "function"
     * object, and falls back to the basic menu at the first missing link. Unlike
     * getSettingByDeviceId, the configuration here is found by serial number rather than by id.
     */
    @Override
    public List<SysMenuDeviceEntity> getMenuByDeviceId(Long deviceId) {
        QdDeviceEntity device = qdDeviceService.selectById(deviceId);
        if (device == null) {
            return this.getBaseMenuList();
        }
        JSONObject config = qdDeviceService.getOpenConfigBySN(device.getSerialNumber());
        if (config == null) {
            return this.getBaseMenuList();
        }
        // A function value that is not a JSONObject would make this cast throw ClassCastException
        // rather than fall back.
        JSONObject function = (JSONObject) config.get("function");
        if (function == null) {
            return this.getBaseMenuList();
        }
        return getAllMenuList(function);
    }

    /**
     * The same tree-building path, driven by the basic function switches instead of a device's own
     * configuration.
     */
    public List<SysMenuDeviceEntity> getBaseMenuList() {
        return getAllMenuList(BasicOpenConfigUtil.getBasicMenu());
    }

    /**
     * Each case reads the configuration key equal to the perms name itself, so this amounts to
     * config.getBooleanValue(name) limited to the names listed. fastjson's getBooleanValue returns
     * false for a missing key. For example, "ups" with {"ups": true} gives true, and "ups" with {}
     * gives false. A null name throws NullPointerException.
     */
    public boolean isShow(String name, JSONObject config) {
        switch (name) {
            case "overview":
                return config.getBooleanValue("overview");
            case "control":
                return config.getBooleanValue("control");
            case "network":
                return config.getBooleanValue("network");
            case "alert":
                return config.getBooleanValue("alert");
            case "set":
                return config.getBooleanValue("set");
            case "door":
                return config.getBooleanValue("door");
            case "ac":
                return config.getBooleanValue("ac");
            case "out":
                return config.getBooleanValue("out");
            case "fan":
                return config.getBooleanValue("fan");
            case "air":
                return config.getBooleanValue("air");
            case "zch":
                return config.getBooleanValue("zch");
            case "meter":
                return config.getBooleanValue("meter");
            case "meterTwo":
                return config.getBooleanValue("meterTwo");
            case "waterPump":
                return config.getBooleanValue("waterPump");
            case "windMachine":
                return config.getBooleanValue("windMachine");
            case "leakage":
                return config.getBooleanValue("leakage");
            case "hjjc":
                return config.getBooleanValue("hjjc");
            case "ups":
                return config.getBooleanValue("ups");
            case "electric":
                return config.getBooleanValue("electric");
            case "circuitBreaker":
                return config.getBooleanValue("circuitBreaker");
            case "solarEnergy":
                return config.getBooleanValue("solarEnergy");
            case "rain":
                return config.getBooleanValue("rain");
            case "fireDetection":
                return config.getBooleanValue("fireDetection");
            case "kwh":
                return config.getBooleanValue("kwh");
            case "pbx":
                return config.getBooleanValue("pbx");
            case "managedSwitch":
                return config.getBooleanValue("managedSwitch");
            case "firewallLog":
                return config.getBooleanValue("firewallLog");
            case "camera":
                return config.getBooleanValue("camera");
            case "opticalPower":
                return config.getBooleanValue("opticalPower");
            case "networkFlow":
                return config.getBooleanValue("networkFlow");
            case "portIsolate":
                return config.getBooleanValue("portIsolate");
            case "protocolPort":
                return config.getBooleanValue("protocolPort");
            case "macBinding":
                return config.getBooleanValue("macBinding");
            case "queryIPC":
                return config.getBooleanValue("queryIPC");
            case "serialPortSet":
                return config.getBooleanValue("serialPortSet");
            case "alertIn":
                return config.getBooleanValue("alertIn");
            case "alertOut":
                return config.getBooleanValue("alertOut");
            case "alertLinkage":
                return config.getBooleanValue("alertLinkage");
            case "currentDetection":
                return config.getBooleanValue("currentDetection");
            case "voltageDetection":
                return config.getBooleanValue("voltageDetection");
            case "settings":
                return config.getBooleanValue("settings");
            case "position":
                return config.getBooleanValue("position");
            case "deviceAbout":
                return config.getBooleanValue("deviceAbout");
            // Any perms name that is not listed stays hidden, even if the configuration sets it to
            // true, so a new menu entry needs a case here to appear.
            default:
                return false;
        }
    }
}
