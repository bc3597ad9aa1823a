/*
 * REST endpoints under sys/qdTerminal that manage terminal records through QdTerminalService. They
 * cover paging, lookup, create, update and delete, bulk region assignment, the patrol flag, and
 * Excel template download and import. Deleting a terminal also deletes the camera rows in
 * QdDeviceCameraService whose ip equals that terminal's IP address. The template download and the
 * import share one six-column order (IP, name, terminal type, MAC, model, address):
 * getExcelTerminalHeaders supplies the titles, EXCEL_TERMINAL_FIELDS the entity property names,
 * and terminalImport reads cells 0 to 5 in that order. Every JSON result is wrapped in R.
 */
package com.jl.modules.sys.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.ExcelRead;
import com.jl.common.utils.ExportExcelUtils;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.entity.QdTerminalAllEntity;
import com.jl.modules.sys.entity.QdTerminalEntity;
import com.jl.modules.sys.service.QdDeviceCameraService;
import com.jl.modules.sys.service.QdTerminalService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 终端设备
 *
 */
@Api(tags="终端管理接口")
@RestController
@RequestMapping("sys/qdTerminal")
public class QdTerminalController {
    @Autowired
    private QdTerminalService qdTerminalService;
    @Autowired
    private QdDeviceCameraService qdDeviceCameraService;

    /**
     * 列表
     */
    @RequestMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        PageUtils page = qdTerminalService.queryPage(params);
        return R.ok().put("page", page);
    }

    /**
     * 信息
     */
    @RequestMapping("/info/{id}")
    public R info(@PathVariable("id") Long id) {
        QdTerminalEntity qdTerminalEntity = qdTerminalService.selectById(id);
        return R.ok().put("qdTerminalEntity", qdTerminalEntity);
    }

    /**
     * 保存
     */
    @RequestMapping("/save")
    public R save(@RequestBody QdTerminalEntity qdTerminalEntity) {
        qdTerminalService.insert(qdTerminalEntity);
        return R.ok();
    }
    /**
     * 批量管理区域信息
     */
    @PostMapping("/addTerminalRegion")
    public R addTerminalRegion(@RequestBody Map<String,Object> map) {
        // The list is cast unchecked, and each element is passed to selectById as it arrives; ids
        // with no stored terminal are skipped without a message.
        List<String> terminalIds=(List) map.get("terminalIds");
        // The value is turned into text before parsing, so an absent regionId becomes "null" and
        // Long.valueOf throws NumberFormatException before any terminal is touched.
        Long regionId=Long.valueOf(map.get("regionId")+"");
        // Each terminal is read and updated separately, so every found terminal ends with the same
        // regionId.
        for (String terminalId:terminalIds){
           QdTerminalEntity entity= qdTerminalService.selectById(terminalId);
           if(entity==null){
               continue;
           }
           entity.setRegionId(regionId);
           qdTerminalService.updateById(entity);
        }
        return R.ok();
    }
    /**
     * 修改
     */
    @RequestMapping("/update")
    public R update(@RequestBody QdTerminalEntity qdTerminalEntity) {
        qdTerminalService.updateById(qdTerminalEntity);
        return R.ok();
    }

    /**
     * 删除
     */
    @RequestMapping("/delete")
    public R delete(@RequestBody Long[] ids) {
        // Camera rows are removed first, matched by the terminal's IP address, because the
        // terminal row holding that address is gone once the batch delete below runs.
        for (Long id : ids){
            QdTerminalEntity terminalEntity= qdTerminalService.selectById(id);
            if (terminalEntity == null) {
                continue;
            }
            qdDeviceCameraService.delete(new EntityWrapper().eq("ip",terminalEntity.getIpAddress()));
        }
        // The batch delete gets every requested id, including ids skipped above because no
        // terminal was found.
        qdTerminalService.deleteBatchIds(Arrays.asList(ids));
        return R.ok();
    }

    /**
     * 终端设备加入系统中
     */
    @SysLog("终端设备录入")
    @ApiOperation(value = "终端设备录入", notes = "终端设备加入系统中")
    @PostMapping("/addTerminal")
    public R addTerminal(@RequestBody List<QdTerminalAllEntity> list){
        for(QdTerminalAllEntity entity : list){
            // Uniqueness is by MAC address. Each insert runs before the next item's lookup, so a
            // MAC repeated later in the same list is caught too. Items inserted before the first
            // duplicate stay stored when the error is returned, because the method has no
            // transaction.
            QdTerminalEntity terminalEntity = qdTerminalService.selectOne(new EntityWrapper<QdTerminalEntity>()
                    .eq("mac_address", entity.getMacAddress()));
            if(terminalEntity != null){
                return R.error(I18nUtil.getMessage("terminal.mac.not.repeat")+": "+terminalEntity.getMacAddress());
            }
            terminalEntity = new QdTerminalEntity();
            terminalEntity.setIpAddress(entity.getIpAddress());
            terminalEntity.setMacAddress(entity.getMacAddress());
            terminalEntity.setModel(entity.getModel());
            terminalEntity.setName(entity.getName());
            terminalEntity.setTerminalType(entity.getTerminalType());
            terminalEntity.setType(entity.getType());
            // The creation time is set on the server. Only the six fields copied here are taken
            // from the request item.
            terminalEntity.setCreateTime(new Date());
            qdTerminalService.insert(terminalEntity);
        }
        return R.ok();
    }

    /**
     * 判断是要进行巡检设备还是取消巡检设备
     */
    @SysLog("操作终端设备巡检状态")
    @ApiOperation(value = "操作终端设备巡检状态", notes = "根据id操作终端设备巡检状态")
    @PostMapping("/updateTerminalPatrol/{type}")
    @Transactional
    public R updateTerminalPatrol( @RequestBody Long[] terminalIds,@PathVariable("type") Integer type){
        List<QdTerminalEntity> entities = new ArrayList<>();
        // An empty id array means every terminal. For example, type 1 with [] sets patrol to 1 on
        // all stored terminals.
        if (terminalIds.length == 0){
            List<QdTerminalEntity>  list = qdTerminalService.selectList(new EntityWrapper<QdTerminalEntity>());
            for (int i = 0 ;i<list.size();i++){
                list.get(i).setPatrol(type);
                entities.add(list.get(i));
            }
        }else {
            for (int i = 0;i<terminalIds.length;i++){
                QdTerminalEntity entity = qdTerminalService.selectById(terminalIds[i]);
                if(entity==null){
                    continue;
                }
                entity.setPatrol(type);
                entities.add(entity);
            }
        }
        // Skips the batch update when nothing was collected, for example when every given id is
        // unknown. Under @Transactional, all the patrol changes are written together.
        if (entities.size() > 0){
            qdTerminalService.updateBatchById(entities);
        }
        return R.ok().put("str","success!");
    }

    /**
     * 下载空模板
     */
    @ApiOperation(value = "下载空模板",notes = "下载空模板")
    @GetMapping("/downloadTerminalTemplate")
    public void downloadTerminalTemplate(HttpServletResponse response) {
        // Passes an empty data list with the same headers and field names that terminalImport
        // expects, so a filled-in template can be imported back.
        ExportExcelUtils.export(response, new ArrayList<>(), I18nUtil.getMessage("terminal.1"), getExcelTerminalHeaders(), EXCEL_TERMINAL_FIELDS);
    }
    /**
     * 导入终端设备
     * @throws IOException
     */
    @SysLog("导入终端设备")
    @ApiOperation(value = "导入终端设备", notes = "导入终端设备")
    @PostMapping("/terminalImport")
    public R terminalImport(@RequestParam Map<String,Object> map) throws IOException {
        String baseDir = System.getProperty("user.dir");
        // The url parameter is appended to the working directory as a relative path. For example,
        // url "/upload/a.xls" under working directory /app gives /app/upload/a.xls.
        String filePath = baseDir+map.get("url");
        File file = new File(filePath);
        // Rejects any url that resolves outside the working directory, such as "/../x.xls".
        if (!isInsideDirectory(new File(baseDir), file)) {
            return R.error(I18nUtil.getMessage("the.import.failed"));
        }
        MultipartFile multipartFile = ExcelRead.getMultipartFile(file);
        String name = multipartFile.getOriginalFilename();
        long size = multipartFile.getSize();
        // A missing or empty original file name, or a zero-byte file, is reported as empty
        // content.
        if (name==null||("").equals(name)||size==0){
            return R.error(I18nUtil.getMessage("the.file.content.is.empty"));
        }
        // A name with no "." makes lastIndexOf return -1, and substring(-1) throws
        // StringIndexOutOfBoundsException.
        String suffix = name.substring(name.lastIndexOf("."));
        // A contains check, so both ".xls" and ".xlsx" pass.
        if (!suffix.contains(".xls")){
            return R.error(I18nUtil.getMessage("the.import.failed"));
        }
        List<ArrayList<String>> list = new ExcelRead().readExcel(multipartFile);
        if(list == null){
            return R.error(I18nUtil.getMessage("the.file.format.is.incorrect"));
        }
        StringBuilder stringBuilder = new StringBuilder();
        List<QdTerminalEntity> terminalList=new ArrayList<>();
        list.forEach(e ->{
            // Rows with a blank first cell (IP address) are skipped; return inside the forEach
            // lambda acts as continue.
            if(e.get(0) == null || ("").equals(e.get(0).trim())) {
                return;
            }
                //判断IP地址重复
                QdTerminalEntity terminalEntity = qdTerminalService.selectOne(new EntityWrapper<QdTerminalEntity>()
                        .eq("ip_address", e.get(0)));
                // A row whose IP address is already stored, or came in an earlier row of the file, is
                // skipped without any message.
                if(terminalEntity != null || terminalList.stream().anyMatch(t -> e.get(0).equals(t.getIpAddress()))){
                    return;
                }
                // Cells map by position: 0 IP, 1 name, 2 terminal type, 3 MAC, 4 model, 5 address.
                // A row with fewer than six cells makes get throw IndexOutOfBoundsException.
                terminalEntity=new QdTerminalEntity();
                terminalEntity.setIpAddress(e.get(0));
                terminalEntity.setName(e.get(1));
                terminalEntity.setTerminalType(e.get(2));
                terminalEntity.setMacAddress(e.get(3));
                terminalEntity.setModel(e.get(4));
                terminalEntity.setAddress(e.get(5));
                terminalList.add(terminalEntity);
        });
        // Inserts only when at least one new row was collected. If every row is blank or a
        // duplicate IP, a plain R.error() with no message is returned.
        if(terminalList.size()>0){
            qdTerminalService.insertBatch(terminalList);
            return  R.ok();
        }
        return R.error();
    }
    /**
     * Canonical paths resolve ".." segments and symbolic links before the comparison.
     * Path.startsWith compares whole name elements, so /app2/x does not count as inside /app.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        Path base = baseDir.getCanonicalFile().toPath();
        Path target = file.getCanonicalFile().toPath();
        return target.startsWith(base);
    }
    /**
     * Excel导出列标题
     */
    public static String [] getExcelTerminalHeaders(){
        // Titles are resolved once with the current locale, and their order must stay aligned with
        // EXCEL_TERMINAL_FIELDS.
        Locale local = I18nUtil.getLocal();
        String ipAddress= I18nUtil.getMessage("export.device.2", local);
        String name=I18nUtil.getMessage("alert.list.15", local);
        String terminalType=I18nUtil.getMessage("terminalAll.2", local);
        // This column title is a fixed literal and is not looked up in the message bundle.
        String macAddress="MAC";
        String model= I18nUtil.getMessage("terminal.2", local);
        String address=I18nUtil.getMessage("address", local);
        return new String []{
                ipAddress,
                name,
                terminalType,
                macAddress,
                model,
                address
        };
    }
    /**
     * 终端设备 Excel导出字段
     */
    public static final String [] EXCEL_TERMINAL_FIELDS=new String []{
            "ipAddress",
            "name",
            "terminalType",
            "macAddress",
            "model",
            "address"
    };
}
