/*
 * Exposes REST endpoints under /config/ipList to list, fetch, add, edit and delete IP list entries
 * through SysIpListService. Listing takes an optional "type" parameter and applies the same
 * condition to both the page query and the total count, so the two agree. Save and update reject
 * blank or invalid addresses before touching storage, and save acts as an upsert keyed on the IP
 * string. The three write endpoints carry SysLog.
 */
package com.jl.modules.config.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.jl.common.annotation.SysLog;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.IPUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.R;
import com.jl.modules.config.entity.SysIpListEntity;
import com.jl.modules.config.service.SysIpListService;
import com.jl.modules.sys.controller.AbstractController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 黑白名单接口
 */
@Api(tags = "黑白名单接口")
@RestController
@RequestMapping("/config/ipList")
public class SysIpListController extends AbstractController {
    @Autowired
    private SysIpListService sysIpListService;

    /**
     * Query turns the request params into the page to fetch, so "data" holds only that page's
     * records.
     */
    @ApiOperation(value = "获取黑/白名单列表", notes = "查询所有黑/白名单")
    @GetMapping("/list")
    public R list(@RequestParam Map<String, Object> params) {
        //查询列表数据
        Page<SysIpListEntity> page = this.sysIpListService.selectPage(new Query<SysIpListEntity>(params).getPage(),
                new EntityWrapper<SysIpListEntity>()
                        .eq(params.get("type") != null, "type", params.get("type")));
        // The count runs as a second query with its own wrapper repeating the type condition, so
        // "count" is the total of matching rows across all pages; if the two conditions drifted
        // apart, the total would no longer describe the records.
        int count = this.sysIpListService.selectCount(new EntityWrapper<SysIpListEntity>()
                .eq(params.get("type") != null, "type", params.get("type")));
            return R.ok().put("data", page.getRecords()).put("count", count);
    }

    @ApiOperation(value = "获取黑/白名单", notes = "黑/白名单主键查询")
    @GetMapping("/info/{id}")
    public R info(@PathVariable("id") String id) {
        SysIpListEntity entity = sysIpListService.selectById(id);

        return R.ok().put("data", entity);
    }

    @SysLog("新增黑白名单")
    @ApiOperation(value = "新增黑白名单", notes = "新增黑白名单")
    @PostMapping("/save")
    public R save(@RequestBody SysIpListEntity entity) {
        // Null or whitespace-only input returns message key 8 here, so IPUtils is never handed a
        // null.
        if(entity.getIp() == null || entity.getIp().trim().isEmpty()){
            return R.error(I18nUtil.getMessage("config.center.ip.list.8"));
        }

        boolean validIP = IPUtils.isValidIPAddress(entity.getIp());
        if(validIP){
            // Posting an address that is already listed finds its row here and only rewrites that
            // row's type, rather than inserting a second row with the same IP; any id in the
            // request body is not used in that branch.
            SysIpListEntity e = sysIpListService.selectOne(new EntityWrapper<SysIpListEntity>().eq("ip", entity.getIp()));
            if(e == null){
                sysIpListService.insert(entity);
            } else {
                e.setIp(entity.getIp());
                e.setType(entity.getType());
                sysIpListService.updateById(e);
            }
            return R.ok();
        } else {
            return R.error(I18nUtil.getMessage("config.center.ip.list.7"));
        }
    }

    @SysLog("修改黑白名单")
    @ApiOperation(value = "修改黑白名单", notes = "修改黑白名单")
    @PostMapping("/update")
    public R update(@RequestBody SysIpListEntity entity) {
        if(entity.getIp() == null || entity.getIp().trim().isEmpty()){
            return R.error(I18nUtil.getMessage("config.center.ip.list.8"));
        }

        boolean validIP = IPUtils.isValidIPAddress(entity.getIp());
        if(validIP){
            SysIpListEntity e = sysIpListService.selectOne(new EntityWrapper<SysIpListEntity>().eq("ip", entity.getIp()));
            // Rejects only when a different row already holds this IP: editing id 5 to an address
            // owned by id 7 gives message key 9, while saving id 5 with its own address passes and
            // is updated.
            if(e != null && !e.getId().equals(entity.getId()) && e.getIp().equals(entity.getIp())){
                return R.error(I18nUtil.getMessage("config.center.ip.list.9"));
            } else {
                sysIpListService.updateById(entity);
            }
            return R.ok();
        } else {
            return R.error(I18nUtil.getMessage("config.center.ip.list.7"));
        }
    }

    @SysLog("删除访问限制")
    @ApiOperation(value = "删除黑/白名单", notes = "根据id批量删除告警信息")
    @PostMapping("/delete")
    public R delete(@RequestBody Long[] ids) {
        // An empty array returns success without calling deleteBatchIds.
        if (ids.length < 1) {
            return R.ok();
        }
        sysIpListService.deleteBatchIds(Arrays.asList(ids));
        return R.ok();
    }

}
