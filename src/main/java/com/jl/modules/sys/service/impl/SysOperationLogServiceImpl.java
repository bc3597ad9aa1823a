/*
 * Serves the operation log: queryPage returns a filtered, newest-first page whose mode and module
 * texts are swapped for localized messages, and insertLog stamps and stores a new entry. When the
 * caller gives no operator, insertLog fills it from the current Shiro subject.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.sys.dao.SysOperationLogDao;
import com.jl.modules.sys.entity.SysOperationLog;
import com.jl.modules.sys.entity.SysUserEntity;
import com.jl.modules.sys.service.SysOperationLogService;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysOperationLogServiceImpl extends ServiceImpl<SysOperationLogDao, SysOperationLog> implements SysOperationLogService {

    @Autowired
    private SysOperationLogDao sysOperationLogDao;

    /**
     * Each LIKE filter is added only when its parameter is non-blank, so empty or missing values
     * leave that column unfiltered. Both parameters are cast to String, so a value of another type
     * throws ClassCastException. Query builds the page bounds from the same map.
     */
    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        Page<SysOperationLog> page = this.selectPage(
                new Query<SysOperationLog>(params).getPage(),
                new EntityWrapper<SysOperationLog>()
                        .like(StringUtils.isNotBlank((String) params.get("serialNumber")), "serial_number", (String) params.get("serialNumber"))
                        .like(StringUtils.isNotBlank((String) params.get("operatorName")), "operator_name", (String) params.get("operatorName"))
                        .orderBy("operation_time", false)

        );

        //植入I18n
        page.getRecords().forEach(e -> {
            switch (e.getOperationMode()) {
                case "开启": e.setOperationMode(I18nUtil.getMessage("open")); break;
                case "关闭": e.setOperationMode(I18nUtil.getMessage("close")); break;
                case "重启": e.setOperationMode(I18nUtil.getMessage("restart")); break;
                case "复位": e.setOperationMode(I18nUtil.getMessage("restoration")); break;
                case "恢复出厂": e.setOperationMode(I18nUtil.getMessage("deviceDetail.setting.Restart.factory")); break;
                case "下联口隔离": e.setOperationMode(I18nUtil.getMessage("isolation1")); break;
                case "无隔离": e.setOperationMode(I18nUtil.getMessage("isolation2")); break;
                case "故障点隔离": e.setOperationMode(I18nUtil.getMessage("isolation3")); break;
                case "低速": e.setOperationMode(I18nUtil.getMessage("operation.log16")); break;
                case "中速": e.setOperationMode(I18nUtil.getMessage("operation.log17")); break;
                case "高速": e.setOperationMode(I18nUtil.getMessage("operation.log18")); break;
            }
            switch (e.getOperationModule()) {
                case "内部告警": e.setOperationModule(I18nUtil.getMessage("operation.log1"));break;
                case "外部告警": e.setOperationModule(I18nUtil.getMessage("operation.log2"));break;
                case "GPRS开关": e.setOperationModule(I18nUtil.getMessage("operation.log3"));break;
                case "警灯开关": e.setOperationModule(I18nUtil.getMessage("operation.log4"));break;
                case "箱门": e.setOperationModule(I18nUtil.getMessage("operation.log5"));break;
                case "风扇转速": e.setOperationModule(I18nUtil.getMessage("operation.log6"));break;
                case "输出": e.setOperationModule(I18nUtil.getMessage("operation.log7"));break;
                case "输出全部端口": e.setOperationModule(I18nUtil.getMessage("operation.log8"));break;
                case "交换机": e.setOperationModule(I18nUtil.getMessage("operation.log9"));break;
                case "重合闸": e.setOperationModule(I18nUtil.getMessage("operation.log10"));break;
                case "设备操作": e.setOperationModule(I18nUtil.getMessage("operation.log11"));break;
                case "设备": e.setOperationModule(I18nUtil.getMessage("operation.log12"));break;
                case "端口隔离": e.setOperationModule(I18nUtil.getMessage("operation.log13"));break;
                case "协议端口开关": e.setOperationModule(I18nUtil.getMessage("operation.log14"));break;
            }
        });
        return new PageUtils(page);
    }

    /**
     * Returns false without inserting when no operator name was given and the subject has no
     * principal. The operator id is filled only together with a missing name, so a caller that
     * supplies a name keeps its own id.
     */
    @Override
    public boolean insertLog(SysOperationLog sysOperationLog) {
        if (sysOperationLog.getOperatorName() == null) {
            SysUserEntity user = (SysUserEntity) SecurityUtils.getSubject().getPrincipal();
            if (user == null) {
                return false;
            }
            sysOperationLog.setOperatorId(user.getUserId());
            sysOperationLog.setOperatorName(user.getUsername());
        }
        // Any time the caller supplied is overwritten with the current server time.
        sysOperationLog.setOperationTime(new Date());
        // Success means the insert reported at least one affected row.
        if (sysOperationLogDao.insert(sysOperationLog) > 0) {
            return true;
        }
        return false;
    }
}
