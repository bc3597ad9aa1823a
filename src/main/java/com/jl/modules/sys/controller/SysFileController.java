/*
 * Exposes REST endpoints under sys/file for attachment records. Listing, lookup, save and update
 * hand the request straight to SysFileService. Upload writes files through FileUploadUtils and
 * then records the returned path, while delete removes files from disk before it removes rows.
 * Disk paths are the JVM working directory followed by the stored url, so a stored url is expected
 * to begin with a slash and point under upload. The preview endpoint turns the same url into an
 * absolute http address on this host.
 */
package com.jl.modules.sys.controller;

import com.alibaba.fastjson.JSONObject;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.entity.SysFileEntity;
import com.jl.modules.sys.service.SysFileService;
import com.jl.modules.utils.DeleteFileUtil;
import com.jl.modules.utils.FileUploadUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 系统附件记录表
 */
@Api(tags="系统附件接口")
@RestController
@RequestMapping("sys/file")
public class SysFileController {

    /**
     * Read only by generateDocumentQRCode, to get server.port for the preview address.
     */
    @Autowired
    Environment environment;
    @Autowired
    private SysFileService sysFileService;

    /**
     * 列表
     */
    @ApiOperation(value = "获取系统附件列表",notes = "获取系统附件分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params) {
        PageUtils page = sysFileService.queryPage(params);

        return R.ok().put("page", page);
    }


    /**
     * 信息
     */
    @ApiOperation(value = "获取系统附件信息",notes = "根据id获取系统附件信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id) {
        SysFileEntity sysFile = sysFileService.selectById(id);

        return R.ok().put("sysFile", sysFile);
    }

    /**
     * 保存
     */
    @SysLog("保存附件")
    @ApiOperation(value = "新增系统附件",notes = "新增系统附件，需要先上传附件获取附件url")
    @PostMapping("/save")
    public R save(@RequestBody SysFileEntity sysFile) {
        sysFileService.insert(sysFile);

        return R.ok();
    }

    /**
     * 修改
     */
    @SysLog("修改附件")
    @ApiOperation(value = "修改系统附件",notes = "修改系统附件，需要先上传附件获取附件url")
    @PostMapping("/update")
    public R update(@RequestBody SysFileEntity sysFile) {
        sysFileService.updateById(sysFile);

        return R.ok();
    }

    /**
     * 删除
     */
    @SysLog("删除附件")
    @ApiOperation(value = "删除系统附件",notes = "根据id删除系统附件")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids) {
        // This is the working directory with any %20 turned into a space. Stored urls are appended
        // to it, so a url of /upload/pdf/a.pdf maps to <dir>/upload/pdf/a.pdf.
        String path = System.getProperty("user.dir").replace("%20", " ");
        for (Long id : ids) {
            // Ids without a record are skipped here but are still passed to deleteBatchIds below.
            SysFileEntity sysFileEntity = sysFileService.selectById(id);
            if (sysFileEntity == null) {
                continue;
            }
            String url = sysFileEntity.getUrl();
            // 附件都上传在 upload 目录下，只删除该目录内的文件
            if (isInsideBase(path + "/upload", path + url)) {
                DeleteFileUtil.delete(path+url);
            }
        }

        // Rows are removed only after the file loop, in one batch for all ids.
        sysFileService.deleteBatchIds(Arrays.asList(ids));

        return R.ok();
    }

    /**
     * Both paths are made absolute and normalized before the prefix test, so /upload/../x resolves
     * outside the base and returns false. startsWith compares whole path elements, so a sibling
     * folder like upload2 does not count as inside. A string the file system rejects as a path
     * also returns false.
     */
    private static boolean isInsideBase(String base, String file) {
        try {
            Path basePath = Paths.get(base).toAbsolutePath().normalize();
            return Paths.get(file).toAbsolutePath().normalize().startsWith(basePath);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * 根据id生成附件预览url
     */
    @SysLog("生成二维码")
    @ApiOperation(value = "生成附件预览url",notes = "根据id生成附件预览url")
    @GetMapping("/generateDocumentQRCode/{id}")
    public R generateDocumentQRCode(@PathVariable("id") String id) {
        SysFileEntity sysFile = sysFileService.selectById(id);
        try {
            String ip = InetAddress.getLocalHost().getHostAddress();
            String port = environment.getProperty("server.port");
            String url = "http://" + ip + ":" + port + sysFile.getUrl();
            return R.ok().put("url", url);
        } catch (Exception e) {
            return R.error();
        }
    }

    /**
     * 上传文件
     */
    @SysLog("上传附件")
    @ApiOperation(value = "上传附件",notes = "上传附件")
    @PostMapping("/upload")
    public R upload(@RequestParam("file") MultipartFile[] file, HttpServletRequest request, String filename, String fileDescribe) {
        // An absent or empty file array returns before anything is written.
        if(file==null || file.length==0){
            return R.error(I18nUtil.getMessage("the.file.cannot.be.empty"));
        }
        String dirPath = "upload/pdf";
        String path = System.getProperty("user.dir").replace("%20", " ");
        // The working directory is set on FileUploadUtils before each upload call, so the files
        // are placed relative to it in dirPath.
        FileUploadUtils.setFilePath(path);
        JSONObject json = new JSONObject();
        try {
            json = FileUploadUtils.upload(file, request, dirPath, 2);
        } catch (IOException e) {
            return R.error();
        }
        //入库
        SysFileEntity sysFileEntity = new SysFileEntity();
        sysFileEntity.setName(filename);
        sysFileEntity.setDescribe(fileDescribe);
        // The upload result holds a list under path, and only its first entry is stored, so
        // several files in one request produce a single record. The name and description come from
        // the optional request parameters.
        String url =  (String) ((List)json.get("path")).get(0);
        sysFileEntity.setUrl(url);
        sysFileEntity.setCreateTime(new Date());
        // The insert result alone decides the response, and a failed insert leaves the uploaded
        // file on disk.
        boolean insert = sysFileService.insert(sysFileEntity);
        if(insert){
            return R.ok();
        }
        else{
            return R.error();
        }
    }

    /**
     * Wraps the single file in an array, saves it under upload/upgradeFiles and returns the raw
     * FileUploadUtils result as data, storing no record. An IOException propagates to the caller
     * instead of becoming R.error().
     */
    @RequestMapping(value="/uploadDeviceFile")
    public R upload(@RequestParam("file") MultipartFile file,HttpServletRequest request) throws IOException {
        MultipartFile[] files={file};
        String dirPath = "upload/upgradeFiles";
        String path = System.getProperty("user.dir").replace("%20", " ");
        FileUploadUtils.setFilePath(path);
        JSONObject jsonObject = FileUploadUtils.upload(files, request, dirPath,2);
        return R.ok().put("data",jsonObject);
    }
}
