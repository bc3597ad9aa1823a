/*
 * Exposes the REST endpoints for the single "about us" record: a paged list, a lookup by id, an
 * admin-only update, a file upload, and the login-page text. Each endpoint hands its work to
 * QdAboutService, or to FileUploadUtils for uploads. The update endpoint does three things in
 * order. It may first close the web site, then it writes the record, and last it evicts a Redis
 * cache entry.
 */
package com.jl.modules.sys.controller;

import com.alibaba.fastjson.JSONObject;
import com.jl.common.annotation.IsAdmin;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.entity.QdAboutEntity;
import com.jl.modules.sys.service.QdAboutService;
import com.jl.modules.utils.FileUploadUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 关于我们
 */
@Api(tags = "关于我们接口")
@RestController
@RequestMapping("sys/qdabout")
public class QdAboutController {
    private static final Logger log = LoggerFactory.getLogger(QdAboutController.class);
    @Autowired
    private QdAboutService qdAboutService;
    @Autowired
    private RedisUtils redisUtils;

    /**
     * Target directory for uploads, read from the jldyx.fileUpload.logoPath property and passed
     * unchanged to FileUploadUtils.upload.
     */
    @Value("${jldyx.fileUpload.logoPath}")
    private String IMG_PATH;

    /**
     * 列表
     */
    @ApiOperation(value = "获取关于我们列表", notes = "获取关于我们分页列表数据")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        PageUtils page = qdAboutService.queryPage(params);

        return R.ok().put("page", page);
    }

    /**
     * 信息
     */
    @ApiOperation(value = "获取关于我们信息", notes = "根据id获取关于我们信息")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
        QdAboutEntity qdAbout = qdAboutService.selectById(id);

        return R.ok().put("qdAbout", qdAbout);
    }

    /**
     * 修改信息
     */
    @IsAdmin
    @SysLog("修改关于我们信息")
    @ApiOperation(value = "修改关于我们信息", notes = "修改关于我们信息")
    @PostMapping("/update")
    @RequiresPermissions("sys:qdabout:update")
    public R update(@RequestBody QdAboutEntity qdAbout){
        // The creation timestamp is overwritten on every update, so after a save it holds the time
        // of the latest edit.
        qdAbout.setCreateTime(new Date());
        // closeWeb runs before the record is written, and only when openWeb is exactly the string
        // "0". A null or any other value skips it.
        if ("0".equals(qdAbout.getOpenWeb()))
            qdAboutService.closeWeb();
		// Writes every column of the entity, null ones included, so the request body must carry
		// the complete record.
		qdAboutService.updateAllColumnById(qdAbout);
        // Runs only after the write, so a later lookup of this key reloads data instead of serving
        // the value cached before the change.
        redisUtils.delete("sys:config:locale");//清空多语言的缓存
    	return R.ok();
    }

    @ApiOperation(value = "文件上传", notes = "文件上传")
    @PostMapping("/upload")
    public R upload(@RequestParam("file") MultipartFile files[], HttpServletRequest request) {
        // Uses the process working directory as the upload base, with any "%20" sequence turned
        // back into a space.
        String path = System.getProperty("user.dir").replace("%20", " ");
        // Static state shared by all requests; it must be set before upload is called.
        FileUploadUtils.setFilePath(path);
        JSONObject jsonObject = null;
        try {
            // If upload throws IOException, the stack trace is printed, jsonObject stays null, and
            // the response is still built with R.ok.
            jsonObject = FileUploadUtils.upload(files, request, IMG_PATH,2);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return R.ok(jsonObject);
    }

    /**
     * 获取平台语言类型和后台登录文本内容
     * @return 返回平台语言和后台登录文本内容
     */
    @ApiOperation(value = "获取平台语言类型", notes = "获取平台语言类型和登录页文本")
    @GetMapping("/getLoginPageContent")
    public R getLoginPageContent(){
        return R.ok().put("content",  qdAboutService.getLoginPageContent());
    }
}
