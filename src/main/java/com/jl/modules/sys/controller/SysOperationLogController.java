/*
 * Serves the operation log under /sys/operationLog: a paged listing, an Excel export, deletion by
 * ids and deletion by time range, all through SysOperationLogService. The export and the
 * time-range delete share one thread-local formatter. Exported time text and accepted range bounds
 * therefore use the same yyyy-MM-dd HH:mm:ss pattern.
 */
package com.jl.modules.sys.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.exportEntitys.SysOperationLogExportEntity;
import com.jl.common.utils.DateUtils;
import com.jl.common.utils.ExportExcelUtils;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.MapUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.entity.SysOperationLog;
import com.jl.modules.sys.service.SysOperationLogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统操作日志接口
 */
@Api(tags="系统操作日志接口")
@RestController
@RequestMapping("/sys/operationLog")
public class SysOperationLogController {


    @Autowired
    private SysOperationLogService sysOperationLogService;

    /**
     * SimpleDateFormat is not thread-safe, so each request thread gets its own instance.
     */
    private final static ThreadLocal<SimpleDateFormat> SIMPLE_DATE_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss"));

    /**
     * 列表
     */
    @ApiOperation(value = "操作日志列表",notes = "获取操作日志分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params) {
        PageUtils page = sysOperationLogService.queryPage(params);
        return R.ok().put("page", page);
    }

    /**
     * 导出日志
     */
    @SysLog("导出操作日志")
    @ApiOperation(value="导出操作日志",notes = "导出操作日志")
    @GetMapping("/logExport")
    public void logExport(HttpServletResponse response) {
        // The export uses the service's paged query with MapUtil.getEmptyParam(). The rows written
        // are exactly what that query returns for those parameters.
        PageUtils page = sysOperationLogService.queryPage(MapUtil.getEmptyParam());
        List<SysOperationLogExportEntity> exportList = new LinkedList<>();
        page.getList().forEach(e -> {
            // Page entries are cast to SysOperationLog and copied field by field into the export
            // shape, with the time rendered as text.
            SysOperationLog sysOperationLog = (SysOperationLog) e;
            SysOperationLogExportEntity export = SysOperationLogExportEntity.builder()
                    .serialNumber(sysOperationLog.getSerialNumber())
                    .operationModule(sysOperationLog.getOperationModule())
                    .moduleNo(sysOperationLog.getModuleNo()).operationMode(sysOperationLog.getOperationMode())
                    .operatorName(sysOperationLog.getOperatorName())
                    .operationTime(SIMPLE_DATE_FORMAT.get().format(sysOperationLog.getOperationTime())).build();
            exportList.add(export);
        });
        // The file name is the localized export.operation text followed by the current time.
        String filename = I18nUtil.getMessage("export.operation") + DateUtils.format(new Date(), "yyyyMMddHHmmsss");
        // Column headers and field order come from SysOperationLogExportEntity, and the sheet is
        // written straight to the response.
        ExportExcelUtils.export(response, exportList, filename, SysOperationLogExportEntity.getExcelHeaders(),
                SysOperationLogExportEntity.EXCEL_FIELDS_OPERATION_LOG);
    }

    /**
     * 删除
     */
    @SysLog("删除操作日志")
    @ApiOperation(value="删除操作日志",notes = "根据id批量删除操作日志")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids) {
        // Success is whatever deleteBatchIds reports for the whole batch.
        if (sysOperationLogService.deleteBatchIds(Arrays.asList(ids))) {
            return  R.ok();
        } else {
            return  R.error();
        }
    }

    /**
     * 删除
     */
    @SysLog("删除操作日志")
    @ApiOperation(value="删除操作日志",notes = "根据yyyy-mm-dd格式年月日时间段批量删除操作日志")
    @PostMapping("/deleteByTime")
    public R deleteByTime(@RequestBody Map<String, String> params) {
        try {
            String startDate = params.get("startDate");
            String endDate = params.get("endDate");

            // Both bounds must be present and non-blank, or nothing is deleted.
            if (StringUtils.isBlank(startDate) || StringUtils.isBlank(endDate)) {
                return  R.error();
            }

            // Each bound must parse with yyyy-MM-dd HH:mm:ss, so a date without a time part throws
            // ParseException and the catch returns R.error(). The SQL between includes both ends.
            if (sysOperationLogService.delete(new EntityWrapper<SysOperationLog>().between("operation_time", SIMPLE_DATE_FORMAT.get().parse(startDate), SIMPLE_DATE_FORMAT.get().parse(endDate)))) {
                return R.ok();
            }
        } catch (Exception e) {
            return  R.error();
        }

        // Reached when the service reports that the delete did not succeed.
        return  R.error();
    }
}
