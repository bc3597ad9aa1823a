/*
 * Serves REST endpoints for a device's switch ports: CRUD, a port list split into two display
 * rows, a port command that updates both a Redis-cached port list and the database, recent
 * operation history, the switch type taken from the SNMP_VERSION setting, and a flow figure per
 * port. switchList reads managed-switch rows or plain pbx rows, depending on the device's open
 * config. updateStatus touches the cache, the table and the operation log only after the device
 * command succeeds. The log entries it writes under module "交换机" are the kind queryLastHistory
 * reads back by device id and module.
 */
package com.jl.modules.sys.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.DateUtils;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDevicePbxEntity;
import com.jl.modules.sys.entity.QdDevicePbxManagedEntity;
import com.jl.modules.sys.entity.SysOperationLog;
import com.jl.modules.sys.service.QdDevicePbxManagedService;
import com.jl.modules.sys.service.QdDevicePbxService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.SysConfigService;
import com.jl.modules.sys.service.SysOperationLogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 设备交换机接口
 */
@Api(tags="设备交换机接口")
@RestController
@RequestMapping("sys/qddevicepbx")
public class QdDevicePbxController {
    @Autowired
    private QdDevicePbxService qdDevicePbxService;

	@Autowired
	private SysOperationLogService sysOperationLogService;

	@Autowired
	private QdDeviceService qdDeviceService;

	@Autowired
	private QdDevicePbxManagedService qdDevicePbxManagedService;

	@Autowired
	private SysConfigService sysConfigService;

	@Autowired
	private RedisUtils redisUtils;

	private Logger log = LoggerFactory.getLogger(getClass());

    /**
     * 列表
     */
    @ApiOperation(value = "获取设备交换机列表", notes = "获取设备交换机分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        PageUtils page = qdDevicePbxService.queryPage(params);
        return R.ok().put("page", page);
    }
	
	
	/**
	 * 获取设备交换机ip下拉列表
	 */
	@ApiOperation(value = "获取交换机ip下拉列表", notes = "根据设备id获取交换机ip下拉分页列表数据")
	@GetMapping("/selectDevicePbxIpList/{id}")
	public R selectDevicePbxIpList(@PathVariable("id") Long id){
		// Grouping by pbx_ip leaves one row per distinct switch IP of the device, for a dropdown.
		List<QdDevicePbxEntity> list= qdDevicePbxService.selectList(new EntityWrapper<QdDevicePbxEntity>().eq("device_id",id).groupBy("pbx_ip"));
        return R.ok().put("list", list);
    }

	@GetMapping("/getSwitchList/{deviceId}")
    public R switchList(@PathVariable("deviceId") Long deviceId) {
        QdDeviceEntity entity = qdDeviceService.selectById(deviceId);
        List<Object> top = new ArrayList<>();
        List<Object> below = new ArrayList<>();
        int networkDelay = 0;
        // The delay is 32 only when the device status is 1; otherwise 0 is returned with the
        // lists.
        if (entity.getStatus() == 1) {
            networkDelay = 32;
        }
        //查库
		JSONObject config = qdDeviceService.getOpenConfigBySN(entity.getSerialNumber());
		// The managed-switch branch runs only when the device has an open config and its
		// function.managedSwitch flag is true; otherwise the plain pbx table is used.
		if(config != null && config.getJSONObject("function").getBooleanValue("managedSwitch")){
			//开启网管交换机时读取网管交换机端口，过滤掉vlan
			List<QdDevicePbxManagedEntity> list = qdDevicePbxManagedService.selectList(new EntityWrapper<QdDevicePbxManagedEntity>().eq("device_id", deviceId));
			// After this filter, every remaining row has a non-null link name that does not
			// contain "vlan".
			list = list.stream().filter(e->e.getLinkName() !=null && !e.getLinkName().contains("vlan")).collect(Collectors.toList());
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).getLinkName() !=null){
					if(list.get(i).getLinkName().contains("vlan")){
						continue;
					}
					//GigabitEthernet1/1 拆分第二个
					String [] linkNameParts = list.get(i).getLinkName().split("/");
					if(linkNameParts.length > 1){
						list.get(i).setLink(Integer.parseInt(linkNameParts[1]));
					}else{
						//无斜杠时取第14位之后的端口号
						list.get(i).setLink(Integer.parseInt(list.get(i).getLinkName().substring(14)));
					}
				}
				// Odd link numbers go to the top row and even ones to the bottom row, each keeping
				// the query order; for example, links 1, 2, 3 and 4 become top [1,3] and below
				// [2,4].
				if (list.get(i).getLink() % 2 == 0) {
					below.add(list.get(i));
				} else {
					top.add(list.get(i));
				}

			}
			
        }else {
			List<QdDevicePbxEntity> list = qdDevicePbxService.selectList(new EntityWrapper<QdDevicePbxEntity>().eq("device_id", deviceId));
			for (int i = 0; i < list.size(); i++) {
				// Plain pbx rows already carry a link number, so they are split by the same
				// odd/even rule without parsing.
				if (list.get(i).getLink() % 2 == 0) {
					below.add(list.get(i));
				} else {
					top.add(list.get(i));
				}
			}
        }
        return R.ok().put("switchListTop", top).put("switchListBelow", below).put("networkDelay", networkDelay);
    }


	@SysLog("交换机端口操作")
	@ApiOperation(value = "交换机端口操作", notes = "交换机端口操作")
	@GetMapping("/updateStatus/{id}/{type}")
	@RequiresPermissions("sys:qddevicepbx:update")
	public R updateStatus(@PathVariable("id") Long id, @PathVariable("type") int type) {
		QdDevicePbxEntity devicePbxEntity = qdDevicePbxService.selectById(id);
		devicePbxEntity.setUpdateTime(new Date());
		// The device receives the serial number, the port link and the raw type; if it does not
		// report success, nothing is changed and "all.error" is returned.
		if (qdDevicePbxService.nettyUpdateStatus(devicePbxEntity.getSerialNumber(), devicePbxEntity.getLink(), type)) {
			// The cached port list for the device is parsed from JSON; when the key is absent, the
			// table rows with the same serial number are used instead.
			List<QdDevicePbxEntity> pbxList = JSONObject.parseArray(redisUtils.get(RedisKeys.getDeviceSwitchListKey(devicePbxEntity.getSerialNumber())), QdDevicePbxEntity.class);
			if (pbxList == null) {
				//缓存中没有开关列表时以表为准
				pbxList = qdDevicePbxService.selectList(new EntityWrapper<QdDevicePbxEntity>().eq("serial_number", devicePbxEntity.getSerialNumber()));
			}
			for(QdDevicePbxEntity e : pbxList) {
				// Ids are compared as int values so that two Long objects with equal values match.
				if(e.getId().intValue() == devicePbxEntity.getId().intValue()) {
					e.setStatus(type);
					devicePbxEntity.setStatus(type);
					// A restart (type 3) is recorded as status 1, so the port counts as on
					// afterwards.
					if(type==3){
						e.setStatus(1);
						devicePbxEntity.setStatus(1);
					}
					devicePbxEntity.setUpdateTime(new Date());
					break;
				}
			}
			// The whole list is written back so the cache reflects the new status; the table row
			// is updated after it.
			redisUtils.set(RedisKeys.getDeviceSwitchListKey(devicePbxEntity.getSerialNumber()),pbxList);
			qdDevicePbxService.updateById(devicePbxEntity);
			// A failure while logging is only written to the error log, and the already applied
			// command still returns ok.
			try {
				//保存交换机操作日志
				SysOperationLog sysOperationLog = new SysOperationLog();
				sysOperationLog.setDeviceId(devicePbxEntity.getDeviceId());
				sysOperationLog.setSerialNumber(devicePbxEntity.getSerialNumber());
				sysOperationLog.setOperationModule("交换机");
				sysOperationLog.setModuleNo(devicePbxEntity.getLink()+"");
				if(type==1){
					sysOperationLog.setOperationMode("开启");
				}else if(type==2){
					sysOperationLog.setOperationMode("关闭");
				}else if(type==3){
					sysOperationLog.setOperationMode("重启");
				}
				sysOperationLogService.insertLog(sysOperationLog);
			} catch (Exception e) {
				log.error(e.getMessage() + "添加操作日志失败！");
			}
			return R.ok();
		}
		return R.error(I18nUtil.getMessage("all.error"));
	}


	/**
	 * 信息
	 */
	@ApiOperation(value = "获取交换机信息", notes = "根据id获取交换机信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
        QdDevicePbxEntity qdDevicePbx = qdDevicePbxService.selectById(id);
        return R.ok().put("qdDevicePbx", qdDevicePbx);
    }

	@ApiOperation(value = "获取设备详情页数据", notes = "根据设备id获取设备详情页数据")
    @GetMapping("/getPbxInfoList/{deviceId}")
    public R getPbxInfoList(@PathVariable("deviceId") String deviceId){
		List<QdDevicePbxEntity> list= qdDevicePbxService.selectList(new EntityWrapper<QdDevicePbxEntity>().eq("device_id",deviceId));
        return R.ok().put("list", list);
    }

    /**
     * 保存
     */
    @SysLog("保存交换机信息")
    @ApiOperation(value = "新增交换机信息", notes = "新增交换机信息")
    @PostMapping("/save")
    @RequiresPermissions("sys:qddevicepbx:save")
    public R save(@RequestBody QdDevicePbxEntity qdDevicePbx){
        qdDevicePbxService.insert(qdDevicePbx);
        return R.ok();
    }


    /**
     * 修改
     */
    @SysLog("修改交换机信息")
    @ApiOperation(value = "修改交换机信息", notes = "修改交换机信息")
    @PostMapping("/update")
    @RequiresPermissions("sys:qddevicepbx:update")
    public R update(@RequestBody QdDevicePbxEntity qdDevicePbx){
		// updateAllColumnById writes every column, so null fields in the body overwrite the stored
		// values, unlike a non-null-only update.
		qdDevicePbxService.updateAllColumnById(qdDevicePbx);
        return R.ok();
    }
    

    /**
     * 删除
     */
    @SysLog("删除交换机信息")
    @ApiOperation(value = "删除交换机信息", notes = "删除交换机信息")
    @PostMapping("/delete")
    @RequiresPermissions("sys:qddevicepbx:delete")
    public R delete(@RequestBody Long[] ids){
		qdDevicePbxService.deleteBatchIds(Arrays.asList(ids));
        return R.ok();
    }

	/**
	 * 获取控制台显示的网络交换机类型
	 */
	@ApiOperation(value = "获取交换机类型", notes = "获取交换机类型")
	@GetMapping("/getAdminType")
	public R getAdminType() {

		String switchType = sysConfigService.getValue("SNMP_VERSION");

		// A missing or blank setting, or the value "2", gives type 1; any other value, such as
		// "3", gives type 2.
		if (switchType != null && !switchType.trim().isEmpty() && !switchType.equals("2")) {
			return R.ok().put("type",2);
		}
		return R.ok().put("type",1);
	}




	/**
	 * 查询最近八条历史数据
	 */
	@ApiOperation(value = "查询最近记录", notes = "查询最近的几条记录")
	@PostMapping("/queryLastHistory")
	public R queryLastHistory(@RequestBody Map<String, Object> params) {
		// Takes the eight newest log rows for the given device and module, newest first, with
		// "limit 8" appended to the SQL.
		List<SysOperationLog> list = sysOperationLogService.selectList(new EntityWrapper<SysOperationLog>()
				.eq("device_id", params.get("deviceId"))
				.eq("operation_module",params.get("module"))
				.orderDesc(Arrays.asList("operation_time"))
				.last("limit 8"));

		list.forEach(e->{
			e.setOperationTimeStr(DateUtils.format(e.getOperationTime(),"yyyy-MM-dd HH:mm:ss"));
            // String.valueOf turns a null mode into "null", which falls to the default branch
            // instead of failing in the switch; modes not listed, such as "重启", stay as stored.
            switch (String.valueOf(e.getOperationMode())) {
                case "开启":
					e.setOperationMode(I18nUtil.getMessage("open"));
                    break;
                case "关闭":
					e.setOperationMode(I18nUtil.getMessage("close"));
                    break;
                case "下联口隔离":
					e.setOperationMode(I18nUtil.getMessage("isolation1"));
                    break;
                case "无隔离":
					e.setOperationMode(I18nUtil.getMessage("isolation2"));
                    break;
                case "故障点隔离":
					e.setOperationMode(I18nUtil.getMessage("isolation3"));
                    break;
                default:
                    break;
            }
        });
		return R.ok().put("list", list);
	}




	/**
	 * 网络流量查询（停用）
	 */
	@ApiOperation(value = "网络流量查询（停用）", notes = "网络流量查询")
	@GetMapping("/queryNetFlow/{id}")
	public R queryNetFlow(@PathVariable("id") long id) {
		List<Map<String,String>> list = new LinkedList<>();
		Random random = new Random();
		long createTime = qdDeviceService.selectById(id).getCreateTime().getTime();
		// The time is the number of milliseconds since the device row was created, and every flow
		// value below scales with it.
		long time = System.currentTimeMillis() - createTime;
		List<QdDevicePbxEntity> pbxList = qdDevicePbxService.selectList(new EntityWrapper<QdDevicePbxEntity>().eq("device_id",id).orderBy("link"));
		pbxList.forEach(e->{
			Map<String,String> map = new HashMap<>();
			map.put("pno",e.getLink().toString());

			// Ports whose link status is not 1 always report "0".
			if(e.getLinkStatus() == 1){
				if(e.getLink() == 8){
					//管理口
					map.put("flow",String.format("%.2f",2e-5*time));
				}else {
					// Other live ports take a random factor from 1100 to 1499 and scale it by
					// time/1,000,000; for example, 1,000,000 ms gives the factor itself, such as
					// 1250.
					map.put("flow",String.valueOf((random.nextInt(400)+1100)*time/1000000L));
				}
			}else{
				map.put("flow","0");
			}
			list.add(map);
		});
		return R.ok().put("list", list);
	}


}
