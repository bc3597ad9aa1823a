/*
 * Returns pages of system operation log records to callers of SysLogService, using the
 * MyBatis-Plus ServiceImpl base to run the query through SysLogDao. queryPage turns the request
 * parameter map into a page request and an optional username and IP filter, and fetches the newest
 * entries first. It then rewrites each fetched record's stored operation label into a message
 * looked up through I18nUtil. The rewrite happens in memory after the query returns, so filtering
 * and sorting act on the stored labels, while the PageUtils result carries the replaced text.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.sys.dao.SysLogDao;
import com.jl.modules.sys.entity.SysLogEntity;
import com.jl.modules.sys.service.SysLogService;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Registered as the bean sysLogService; selectPage and the other generic CRUD methods come from
 * ServiceImpl, which is bound here to SysLogDao as its mapper and SysLogEntity as its row type.
 */
@Service("sysLogService")
public class SysLogServiceImpl extends ServiceImpl<SysLogDao, SysLogEntity> implements SysLogService {

	/**
	 * Expects params to carry whatever paging values Query reads, plus optional username and ip
	 * entries. Those two must be Strings or absent, because each is cast to String before use and
	 * a value of any other type fails with ClassCastException before the query runs.
	 */
	@Override
	public PageUtils queryPage(Map<String, Object> params) {
		// Each like(...) takes a boolean first argument that decides whether the condition is
		// added at all. StringUtils.isNotBlank is false for null, empty or whitespace-only text,
		// so a missing or blank value drops that filter instead of matching on an empty string.
		// With both values present, the two conditions are joined with AND. orderBy with false
		// sorts create_date descending, so page one holds the latest entries. Example: {username:
		// "adm", ip: ""} filters on username only, and {} returns every record, newest first.
		Page<SysLogEntity> page = this.selectPage(
			new Query(params).getPage(),
			new EntityWrapper()
				.like(StringUtils.isNotBlank((String)params.get("username")),"username", (String)params.get("username"))
				.like(StringUtils.isNotBlank((String)params.get("ip")),"ip", (String)params.get("ip"))
				.orderBy("create_date", false)
		);
		// Operations are stored as fixed Chinese labels; replace them with the localized message
		for (SysLogEntity sysLog : page.getRecords()) {
			// A String switch matches by equals, so a label maps only when the stored text is
			// identical to a case, character for character. getOperation must not return null
			// here, because switching on a null String throws NullPointerException. Each case
			// replaces the label with the message for a key of the form log.<prefix>.<n>. For
			// example, a record stored as 用户登录 receives the result of
			// getMessage("log.SysLoginController.1").
			switch (sysLog.getOperation()) {
			// Keys under one prefix are numbered from 1 in the order their cases appear;
			// log.ScheduleJobController runs from .1 to .6 across the next six labels. A new label
			// needs its own case here, because without one it falls to default and is shown
			// exactly as stored.
			case "保存定时任务":
				sysLog.setOperation(I18nUtil.getMessage("log.ScheduleJobController.1"));
				break;
			case "修改定时任务":
				sysLog.setOperation(I18nUtil.getMessage("log.ScheduleJobController.2"));
				break;
			case "删除定时任务":
				sysLog.setOperation(I18nUtil.getMessage("log.ScheduleJobController.3"));
				break;
			case "立即执行任务":
				sysLog.setOperation(I18nUtil.getMessage("log.ScheduleJobController.4"));
				break;
			case "暂停定时任务":
				sysLog.setOperation(I18nUtil.getMessage("log.ScheduleJobController.5"));
				break;
			case "恢复定时任务":
				sysLog.setOperation(I18nUtil.getMessage("log.ScheduleJobController.6"));
				break;
			// The log.SysUserController group uses keys .1 to .4. The role, operation-log and menu
			// groups that follow use the same pattern with their own prefixes, each restarting at
			// 1.
			case "修改密码":
				sysLog.setOperation(I18nUtil.getMessage("log.SysUserController.1"));
				break;
			case "保存用户":
				sysLog.setOperation(I18nUtil.getMessage("log.SysUserController.2"));
				break;
			case "修改用户":
				sysLog.setOperation(I18nUtil.getMessage("log.SysUserController.3"));
				break;
			case "删除用户":
				sysLog.setOperation(I18nUtil.getMessage("log.SysUserController.4"));
				break;
			case "保存角色":
				sysLog.setOperation(I18nUtil.getMessage("log.SysRoleController.1"));
				break;
			case "修改角色":
				sysLog.setOperation(I18nUtil.getMessage("log.SysRoleController.2"));
				break;
			case "删除角色":
				sysLog.setOperation(I18nUtil.getMessage("log.SysRoleController.3"));
				break;
			// The two operation-log labels map to log.SysOperationLogController.1 and .2. These
			// are records about actions on this same log table, and they are translated like any
			// other entry.
			case "导出操作日志":
				sysLog.setOperation(I18nUtil.getMessage("log.SysOperationLogController.1"));
				break;
			case "删除操作日志":
				sysLog.setOperation(I18nUtil.getMessage("log.SysOperationLogController.2"));
				break;
			case "保存菜单":
				sysLog.setOperation(I18nUtil.getMessage("log.SysMenuController.1"));
				break;
			case "修改菜单":
				sysLog.setOperation(I18nUtil.getMessage("log.SysMenuController.2"));
				break;
			case "删除菜单":
				sysLog.setOperation(I18nUtil.getMessage("log.SysMenuController.3"));
				break;
			// The login prefix has a single key, so it stops at .1.
			case "用户登录":
				sysLog.setOperation(I18nUtil.getMessage("log.SysLoginController.1"));
				break;
			// Attachment labels take log.SysFileController keys .1 to .5. Each key is written out
			// as a literal string, so reordering these cases changes no mapping.
			case "保存附件":
				sysLog.setOperation(I18nUtil.getMessage("log.SysFileController.1"));
				break;
			case "修改附件":
				sysLog.setOperation(I18nUtil.getMessage("log.SysFileController.2"));
				break;
			case "删除附件":
				sysLog.setOperation(I18nUtil.getMessage("log.SysFileController.3"));
				break;
			case "生成二维码":
				sysLog.setOperation(I18nUtil.getMessage("log.SysFileController.4"));
				break;
			case "上传附件":
				sysLog.setOperation(I18nUtil.getMessage("log.SysFileController.5"));
				break;
			case "保存部门":
				sysLog.setOperation(I18nUtil.getMessage("log.SysDeptController.1"));
				break;
			case "修改部门":
				sysLog.setOperation(I18nUtil.getMessage("log.SysDeptController.2"));
				break;
			case "删除部门":
				sysLog.setOperation(I18nUtil.getMessage("log.SysDeptController.3"));
				break;
			// This is the longest Sys group, with thirteen keys from log.SysConfigController.1 to
			// .13. Keys .4 onward belong to labels that begin with 更新; for example, 更新SNMP配置 maps
			// to .8.
			case "保存配置":
				sysLog.setOperation(I18nUtil.getMessage("log.SysConfigController.1"));
				break;
			case "修改配置":
				sysLog.setOperation(I18nUtil.getMessage("log.SysConfigController.2"));
				break;
			case "删除配置":
				sysLog.setOperation(I18nUtil.getMessage("log.SysConfigController.3"));
				break;
			case "更新地图配置":
				sysLog.setOperation(I18nUtil.getMessage("log.SysConfigController.4"));
				break;
			case "更新邮件配置":
				sysLog.setOperation(I18nUtil.getMessage("log.SysConfigController.5"));
				break;
			case "备份数据库":
				sysLog.setOperation(I18nUtil.getMessage("log.SysConfigController.6"));
				break;
			case "恢复数据库":
				sysLog.setOperation(I18nUtil.getMessage("log.SysConfigController.7"));
				break;
			case "更新SNMP配置":
				sysLog.setOperation(I18nUtil.getMessage("log.SysConfigController.8"));
				break;
			case "更新黑白名单配置":
				sysLog.setOperation(I18nUtil.getMessage("log.SysConfigController.9"));
				break;
			case "更新告警配置":
				sysLog.setOperation(I18nUtil.getMessage("log.SysConfigController.10"));
				break;
			case "更新JSON外链配置":
				sysLog.setOperation(I18nUtil.getMessage("log.SysConfigController.11"));
				break;
			case "更新摄像头配置":
				sysLog.setOperation(I18nUtil.getMessage("log.SysConfigController.12"));
				break;
			case "更软件版本配置":
				sysLog.setOperation(I18nUtil.getMessage("log.SysConfigController.13"));
				break;
			// The Qd-prefixed keys begin here, and each prefix restarts its numbering at 1.
			// log.QdWorkOrderController covers .1 to .3.
			case "派发抢工单":
				sysLog.setOperation(I18nUtil.getMessage("log.QdWorkOrderController.1"));
				break;
			case "删除工单":
				sysLog.setOperation(I18nUtil.getMessage("log.QdWorkOrderController.2"));
				break;
			case "处理工单":
				sysLog.setOperation(I18nUtil.getMessage("log.QdWorkOrderController.3"));
				break;
			case "更新定时开关":
				sysLog.setOperation(I18nUtil.getMessage("log.QdTimeSwitchController.1"));
				break;
			case "保存定时开关":
				sysLog.setOperation(I18nUtil.getMessage("log.QdTimeSwitchController.2"));
				break;
			case "删除定时开关":
				sysLog.setOperation(I18nUtil.getMessage("log.QdTimeSwitchController.3"));
				break;
			case "保存分组":
				sysLog.setOperation(I18nUtil.getMessage("log.QdRegionController.1"));
				break;
			case "修改分组":
				sysLog.setOperation(I18nUtil.getMessage("log.QdRegionController.2"));
				break;
			case "删除分组":
				sysLog.setOperation(I18nUtil.getMessage("log.QdRegionController.3"));
				break;
			case "导出分组列表":
				sysLog.setOperation(I18nUtil.getMessage("log.QdRegionController.4"));
				break;
			case "导入分组列表":
				sysLog.setOperation(I18nUtil.getMessage("log.QdRegionController.5"));
				break;
			// log.QdDeviceZchController has five keys. The first label in the group, 雷击次数清零, is
			// .1, and the four that follow take .2 to .5.
			case "雷击次数清零":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceZchController.1"));
				break;
			case "保存重合闸":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceZchController.2"));
				break;
			case "修改重合闸":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceZchController.3"));
				break;
			case "操作重合闸开关":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceZchController.4"));
				break;
			case "删除重合闸":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceZchController.5"));
				break;
			case "保存UPS信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceUpsController.1"));
				break;
			case "修改UPS信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceUpsController.2"));
				break;
			case "删除UPS信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceUpsController.3"));
				break;
			case "保存防雷信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceThunderController.1"));
				break;
			case "修改防雷信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceThunderController.2"));
				break;
			case "删除防雷信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceThunderController.3"));
				break;
			case "保存水浸信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceSoakController.1"));
				break;
			case "修改水浸信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceSoakController.2"));
				break;
			case "删除水浸信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceSoakController.3"));
				break;
			case "保存烟感信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceSmokeController.1"));
				break;
			case "修改烟感信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceSmokeController.2"));
				break;
			case "删除烟感信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceSmokeController.3"));
				break;
			// log.QdDevicePbxQuarantineController spans seven keys, .1 to .7. The group includes a
			// query label at .7, so read-only actions recorded in the log are translated too.
			case "保存协议端口隔离信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDevicePbxQuarantineController.1"));
				break;
			case "修改协议端口隔离信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDevicePbxQuarantineController.2"));
				break;
			case "删除协议端口隔离信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDevicePbxQuarantineController.3"));
				break;
			case "下发协议端口隔离":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDevicePbxQuarantineController.4"));
				break;
			case "取消协议端口隔离":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDevicePbxQuarantineController.5"));
				break;
			case "设置物理端口隔离模式":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDevicePbxQuarantineController.6"));
				break;
			case "查询物理端口隔离":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDevicePbxQuarantineController.7"));
				break;
			// The switch labels here mix Latin and Chinese text, for example 交换机poe控制. Matching is
			// case-sensitive, so stored text that differs only in letter case falls to default.
			case "交换机poe控制":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDevicePbxController.1"));
				break;
			case "交换机端口操作":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDevicePbxController.2"));
				break;
			case "保存交换机信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDevicePbxController.3"));
				break;
			case "修改交换机信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDevicePbxController.4"));
				break;
			case "删除交换机信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDevicePbxController.5"));
				break;
			// Two different prefixes handle output labels: log.QdDeviceOutSetController here (.1
			// to .4) and log.QdDeviceOutController below (.1 to .7). The label text alone decides
			// which key is used.
			case "操作设备输出端口":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceOutSetController.1"));
				break;
			case "保存输出信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceOutSetController.2"));
				break;
			case "修改输出信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceOutSetController.3"));
				break;
			case "删除输出信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceOutSetController.4"));
				break;
			case "操作设备单个输出端口":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceOutController.1"));
				break;
			case "操作设备所有输出端口":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceOutController.2"));
				break;
			case "保存设备输出信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceOutController.3"));
				break;
			case "修改设备输出信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceOutController.4"));
				break;
			case "删除设备输出信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceOutController.5"));
				break;
			case "导出自定义名称列表":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceOutController.6"));
				break;
			case "导入自定义名称列表":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceOutController.7"));
				break;
			case "更新光功率":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceOpticalPowerController.1"));
				break;
			case "修改MAC信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceMacController.1"));
				break;
			case "查询MAC信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceMacController.2"));
				break;
			case "设置MAC信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceMacController.3"));
				break;
			case "保存漏电流信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceLeakageController.1"));
				break;
			case "修改漏电流信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceLeakageController.2"));
				break;
			case "删除漏电流信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceLeakageController.3"));
				break;
			case "保存设备IP信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceIpController.1"));
				break;
			case "修改设备IP信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceIpController.2"));
				break;
			case "删除设备IP信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceIpController.3"));
				break;
			case "IPC搜索":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceIPCController.1"));
				break;
			case "保存环境监测信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceHjjcController.1"));
				break;
			case "修改环境监测信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceHjjcController.2"));
				break;
			case "删除环境监测信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceHjjcController.3"));
				break;
			case "修改环境监测告警值":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceHjjcController.4"));
				break;
			case "修改频闪灯信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceFanController.1"));
				break;
			case "保存风扇信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceFanController.2"));
				break;
			case "操作设备风扇转速":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceFanController.3"));
				break;
			case "操作设备风扇温度上下限":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceFanController.4"));
				break;
			case "删除设备风扇":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceFanController.5"));
				break;
			case "保存电池信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceElectricController.1"));
				break;
			case "修改电池信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceElectricController.2"));
				break;
			case "删除电池信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceElectricController.3"));
				break;
			case "保存箱门信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceDoorController.1"));
				break;
			case "修改箱门信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceDoorController.2"));
				break;
			case "删除箱门信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceDoorController.3"));
				break;
			case "控制箱门开关":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceDoorController.4"));
				break;
			case "设置GPRS上报服务器IP端口":
				// log.QdDeviceController has the most keys in this switch, sixteen, running from
				// .1 to .16 and ending at 设备开局.
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceController.1"));
				break;
			case "操作GPRS开关":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceController.2"));
				break;
			case "操作GPS开关":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceController.3"));
				break;
			case "修改设备经纬度":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceController.4"));
				break;
			case "操作所有设备布防撤防":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceController.5"));
				break;
			case "操作单个设备布防撤防":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceController.6"));
				break;
			case "设备重启或恢复出厂设置":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceController.7"));
				break;
			case "导出设备配置文件":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceController.8"));
				break;
			case "导出设备列表":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceController.9"));
				break;
			case "导入设备列表":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceController.10"));
				break;
			case "设备升级":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceController.11"));
				break;
			case "保存设备信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceController.12"));
				break;
			case "修改设备信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceController.13"));
				break;
			case "删除设备信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceController.14"));
				break;
			case "操作设备警灯开关":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceController.15"));
				break;
			case "设备开局":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceController.16"));
				break;
			case "保存摄像机信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceCameraController.1"));
				break;
			case "修改摄像机信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceCameraController.2"));
				break;
			case "删除摄像机信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceCameraController.3"));
				break;
			case "摄像机下发拍照指令":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceCameraController.4"));
				break;
			case "搜索设备":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAllController.1"));
				break;
			case "保存搜索设备信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAllController.2"));
				break;
			case "添加所有搜索设备":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAllController.3"));
				break;
			case "添加搜索设备":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAllController.4"));
				break;
			case "修改搜索设备":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAllController.5"));
				break;
			case "删除搜索设备信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAllController.6"));
				break;
			case "更改外部告警触发条件":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAlertOutController.1"));
				break;
			case "保存外部告警信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAlertOutController.2"));
				break;
			case "修改外部告警信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAlertOutController.3"));
				break;
			case "删除外部告警信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAlertOutController.4"));
				break;
			case "操作外部告警单路开关":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAlertOutController.5"));
				break;
			// The alarm-linkage group has five keys. 保存告警联动数据 at .4 is a separate label from
			// 保存告警联动信息 at .1, so each keeps its own message.
			case "保存告警联动信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAlertLinkageController.1"));
				break;
			case "修改告警联动信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAlertLinkageController.2"));
				break;
			case "删除告警联动信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAlertLinkageController.3"));
				break;
			case "保存告警联动数据":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAlertLinkageController.4"));
				break;
			case "导入告警联动数据":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAlertLinkageController.5"));
				break;
			case "操作内部告警单路开关":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAlertInController.1"));
				break;
			case "保存内部告警信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAlertInController.2"));
				break;
			case "修改内部告警信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAlertInController.3"));
				break;
			case "删除内部告警信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAlertInController.4"));
				break;
			case "保存空调信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAirController.1"));
				break;
			case "修改空调信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAirController.2"));
				break;
			case "删除空调信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAirController.3"));
				break;
			case "保存设备输入信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAcController.1"));
				break;
			case "修改设备输入电压范围":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAcController.2"));
				break;
			case "删除设备输入信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdDeviceAcController.3"));
				break;
			case "保存告警信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdAlertController.1"));
				break;
			case "修改告警信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdAlertController.2"));
				break;
			case "删除告警信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdAlertController.3"));
				break;
			case "更新告警状态":
				sysLog.setOperation(I18nUtil.getMessage("log.QdAlertController.4"));
				break;
			case "导出告警信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdAlertController.5"));
				break;
			// log.QdAccountController covers seven labels, .1 to .7, including both export and
			// import at .6 and .7.
			case "维护人员注册":
				sysLog.setOperation(I18nUtil.getMessage("log.QdAccountController.1"));
				break;
			case "维护人员登录":
				sysLog.setOperation(I18nUtil.getMessage("log.QdAccountController.2"));
				break;
			case "修改维护人员密码":
				sysLog.setOperation(I18nUtil.getMessage("log.QdAccountController.3"));
				break;
			case "修改维护人员信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdAccountController.4"));
				break;
			case "删除维护人员信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdAccountController.5"));
				break;
			case "导出维护人员信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdAccountController.6"));
				break;
			case "导入维护人员信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdAccountController.7"));
				break;
			case "保存关于我们信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdAboutController.1"));
				break;
			case "修改关于我们信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdAboutController.2"));
				break;
			case "删除关于我们信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdAboutController.3"));
				break;
			// The log.SysIpListController prefix appears among the Qd groups. Case order has no
			// effect on which case runs, because a String switch selects only by equality.
			case "新增黑白名单":
				sysLog.setOperation(I18nUtil.getMessage("log.SysIpListController.1"));
				break;
			case "修改黑白名单":
				sysLog.setOperation(I18nUtil.getMessage("log.SysIpListController.2"));
				break;
			case "删除访问限制":
				sysLog.setOperation(I18nUtil.getMessage("log.SysIpListController.3"));
				break;
			case "保存大屏信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdLargeScreenController.1"));
				break;
			case "修改大屏信息":
				sysLog.setOperation(I18nUtil.getMessage("log.QdLargeScreenController.2"));
				break;
			// 终端设备导入 here and 导入终端设备 below are distinct cases with distinct keys, .1 and .3.
			// Stored text in either word order is translated, each to its own message.
			case "终端设备导入":
				sysLog.setOperation(I18nUtil.getMessage("log.QdTerminalController.1"));
				break;
			case "操作终端设备巡检状态":
				sysLog.setOperation(I18nUtil.getMessage("log.QdTerminalController.2"));
				break;
			case "导入终端设备":
				sysLog.setOperation(I18nUtil.getMessage("log.QdTerminalController.3"));
				break;
			// Any label without a case, including one that differs only by spacing or wording,
			// keeps its stored value. No record is removed from the page or rejected.
			default:
				break;
			}
		}
		// PageUtils wraps the same Page whose records were just rewritten, so the caller receives
		// the replaced operation text. Nothing in this method writes those changes back through
		// SysLogDao.
		return new PageUtils(page);
	}
}
