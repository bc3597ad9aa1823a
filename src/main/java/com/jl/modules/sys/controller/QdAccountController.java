/*
 * Manages maintenance-personnel accounts: paged listing, lookup, registration, login, password
 * change, full update, batch delete, status toggling, Excel export and Excel import. Passwords are
 * stored as MD5Encode output. Registration, login, password change, update and import all hash
 * plain text the same way before storing or comparing. Status uses 1 and 2. Export maps 1 to "Y"
 * and anything else to "N", and import maps "Y" back to 1 and anything else to 2, so an exported
 * sheet can be re-imported. Import upserts rows keyed by the account column, and delete also
 * clears alert-person links for the removed ids.
 */
package com.jl.modules.sys.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.exportEntitys.QdAccountExportEntity;
import com.jl.common.utils.DateUtils;
import com.jl.common.utils.ExcelRead;
import com.jl.common.utils.ExportExcelUtils;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.MD5;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.PhoneCodeVer;
import com.jl.common.utils.R;
import com.jl.modules.config.service.QdAlertPersonService;
import com.jl.modules.sys.entity.QdAccountEntity;
import com.jl.modules.sys.entity.SysUserEntity;
import com.jl.modules.sys.service.QdAccountService;
import com.jl.modules.sys.shiro.ShiroUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 *  维护人员
 */
@Api(tags = "维护人员接口")
@RestController
@RequestMapping("sys/qdaccount")
public class QdAccountController {
    @Autowired
    private QdAccountService qdAccountService;
    /**
     * Used only by delete, to remove alert-person entries that point at deleted accounts.
     */
    @Autowired
    private QdAlertPersonService qdAlertPersonService;

    /**
     * 列表
     */
    @ApiOperation(value = "获取维护人员列表", notes = "获取维护人员分页列表数据")
    @GetMapping("/list")
    @RequiresPermissions("sys:qdaccount:list")
    public R list(@RequestParam Map<String, Object> params){
        // The request parameters are passed through untouched; export reuses this same query with
        // a large limit.
        PageUtils page = qdAccountService.queryPage(params);

        return R.ok().put("page", page);
    }

    /**
     * 信息
     */
    @ApiOperation(value = "获取维护人员信息", notes = "根据id获取维护人员信息")
    @GetMapping("/info/{id}")
    @RequiresPermissions("sys:qdaccount:info")
    public R info(@PathVariable("id") Long id){
        QdAccountEntity qdAccount = qdAccountService.selectById(id);

        return R.ok().put("qdAccount", qdAccount);
    }

    /**
     * 注册
     */
    @SysLog("维护人员注册")
    @ApiOperation(value = "维护人员注册", notes = "维护人员注册")
    @PostMapping("/save")
    @RequiresPermissions("sys:qdaccount:save")
    public R save(@RequestBody QdAccountEntity qdAccount){
        // Both the login account and the contact phone must pass the phone-number check, because
        // the account itself is a phone number.
        if (PhoneCodeVer.isPhone(qdAccount.getAccount()) && PhoneCodeVer.isPhone(qdAccount.getPhone())) {
            // Looks up the account first, so a second registration with the same account is
            // rejected rather than inserted.
            QdAccountEntity sameAccount = qdAccountService.selectOne(new EntityWrapper<QdAccountEntity>().eq("account",qdAccount.getAccount()));
            if (sameAccount == null){

                try{ //判断创建用户的用户是中国手机号还是其他
                    // isChina is copied from the logged-in system user. Any exception here, such
                    // as no session user, falls back to 1.
                    SysUserEntity user = ShiroUtils.getUserEntity();
                    qdAccount.setIsChina(user.getIsChina());
                }catch(Exception e){
                    qdAccount.setIsChina(1);
                }

                qdAccount.setEmail(qdAccount.getEmail());
                // Hashes the password before storage; login, updatePassword and update compare
                // against this hashed form.
                qdAccount.setPassword(MD5.MD5Encode(qdAccount.getPassword()));
                qdAccount.setCreateTime(new Date());
                qdAccountService.insert(qdAccount);
                return R.ok();
            }else {
                return R.error(I18nUtil.getMessage("the.mobile.phone.account.already.exists"));
            }
        } else {
            return R.error(I18nUtil.getMessage("wrong.format.of.mobile.phone.number"));
        }
    }

    /**
     * 登录检查
     */
    @SysLog("维护人员登录")
    @ApiOperation(value = "维护人员登录", notes = "维护人员登录")
    @PostMapping("/login")
    public R login(@RequestBody QdAccountEntity qdAccount){
        // A null or empty account skips the lookup and falls through to the username error at the
        // end.
        if(qdAccount.getAccount() != null && !qdAccount.getAccount().isEmpty()){
            QdAccountEntity account = qdAccountService.selectOne(new EntityWrapper<QdAccountEntity>().eq("account",qdAccount.getAccount()));
            if (account == null){
                return R.error("未找到用户");
            }
            // Hashes the submitted password and compares it with the stored hash.
            if (!MD5.MD5Encode(qdAccount.getPassword()).equals(account.getPassword())){
                return R.error("密码错误");
            }
            return R.ok("登陆成功").put("userInfo",account);
        }
        return R.error("用户名错误");
    }

    /**
     * 修改密码
     */
    @SysLog("修改维护人员密码")
    @ApiOperation(value = "修改维护人员密码（运维app用）", notes = "修改维护人员密码（运维app用）")
    @PostMapping("/updatePassword")
    public R updatePassword(@RequestBody JSONObject json){
        String oldPassword = json.getString("oldPassword");
        String newPassword = json.getString("newPassword");
        String accountId = json.getString("accountId");
        // accountId arrives as a string from the JSON body and is passed straight to selectById.
        QdAccountEntity qdAccountEntity = qdAccountService.selectById(accountId);
        if (qdAccountEntity == null){
            // Distinct codes let the app tell the cases apart: 501 means the account is missing,
            // 502 means the old password is wrong, and 503 means the write failed.
            return R.error(501,"用户不存在，请重新登录！");
        }
        if (!MD5.MD5Encode(oldPassword).equals(qdAccountEntity.getPassword())){
            return R.error(502,"输入的密码有误！");
        }
        qdAccountEntity.setPassword(MD5.MD5Encode(newPassword));
        if (qdAccountService.updateById(qdAccountEntity)){
            return R.ok("修改成功！");
        }else {
            return R.error(503,"修改失败，请重试！");
        }
    }

    /**
     * 修改维护人员信息
     */
    @SysLog("修改维护人员信息")
    @ApiOperation(value = "修改维护人员信息", notes = "修改维护人员信息")
    @PostMapping("/update")
    @RequiresPermissions("sys:qdaccount:update")
    public R update(@RequestBody QdAccountEntity qdAccount){
        // Checks run in this order: account format, phone format, record exists, account
        // unchanged. The first failing check decides the error.
        if (!PhoneCodeVer.isPhone(qdAccount.getAccount())){
            return R.error(I18nUtil.getMessage("wrong.format.of.mobile.login.account"));
        }
        if (!PhoneCodeVer.isPhone(qdAccount.getPhone())){
            return R.error(I18nUtil.getMessage("wrong.format.of.mobile.phone.number"));
        }
        QdAccountEntity storedAccount = qdAccountService.selectById(qdAccount.getId());
        if (storedAccount == null){
            return R.error();
        }
        // The login account cannot be changed through this endpoint; it must match the stored
        // value.
        if (!storedAccount.getAccount().equals(qdAccount.getAccount())){
            return R.error(I18nUtil.getMessage("account.list.1"));
        }
        // A submitted password equal to the stored hash means the client echoed the hash back, so
        // it is kept. Anything else is treated as new plain text and hashed. For example, sending
        // the stored hash leaves the password unchanged, while sending "abc" stores
        // MD5Encode("abc").
        if (!qdAccount.getPassword().equals(storedAccount.getPassword())){
            qdAccount.setPassword(MD5.MD5Encode(qdAccount.getPassword()));
        }

        qdAccount.setUpdateTime(new Date());

		// Writes every column, null ones included, so fields such as createTime must be present in
		// the body.
		qdAccountService.updateAllColumnById(qdAccount);//全部更新

        return R.ok();
    }

    /**
     * 删除
     */
    @SysLog("删除维护人员信息")
    @ApiOperation(value = "删除维护人员信息", notes = "根据id批量删除维护人员信息")
    @PostMapping("/delete")
    @RequiresPermissions("sys:qdaccount:delete")
    public R delete(@RequestBody Long[] ids){
		// Account rows are removed first, then their alert-person entries, with type 2 and the
		// same ids.
		qdAccountService.deleteBatchIds(Arrays.asList(ids));
        qdAlertPersonService.deleteByUser(ids, 2);

        return R.ok();
    }



    /**
     * 切换账号状态
     */
    @ApiOperation(value = "切换维护人员状态", notes = "根据id批量切换维护人员状态")
    @PostMapping("/switchAccountStatus")
    @RequiresPermissions("sys:qdaccount:update")
    public R switchAccountStatus(@RequestBody Long[] ids){
        // Ids that match no row are simply absent from the result.
        List<QdAccountEntity> accounts = qdAccountService.selectBatchIds(Arrays.asList(ids));
        List<QdAccountEntity> updateList = new ArrayList<>();

        Date now = new Date();
        for (QdAccountEntity account : accounts) {
            // Toggles the status: 2 becomes 1, and any other value becomes 2. For example, an
            // account at 1 moves to 2 and one at 2 moves back to 1.
            account.setStatus(account.getStatus() == 2? 1:2);
            account.setUpdateTime(now);
            updateList.add(account);
        }
        // Empty only when none of the given ids matched a stored account.
        if (updateList.isEmpty()){
            return R.error(I18nUtil.getMessage("work.order.3"));
        }
        if (qdAccountService.updateBatchById(updateList)) {
            return R.ok();
        }
        return R.error();
    }

    /**
     * 导出运维人员信息
     */
    @SysLog("导出维护人员信息")
    @ApiOperation(value = "导出维护人员信息", notes = "导出维护人员信息")
    @GetMapping("/export")
    @RequiresPermissions("sys:qdaccount:list")
    public void export(@RequestParam Map<String, Object> params,
                           HttpServletResponse response)
                            throws Exception{
        // Raises the page size so one page holds the whole export; rows beyond 100000 are not
        // included.
        params.put("limit",100000);
        PageUtils page = qdAccountService.queryPage(params);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<QdAccountExportEntity> exportList = new ArrayList<>();
        page.getList().forEach(e -> {
            // The page list is untyped, so each element is cast back to the account entity.
            QdAccountEntity account = (QdAccountEntity) e;
            QdAccountExportEntity export = QdAccountExportEntity.builder()
                    .account(account.getAccount())
                    .name(account.getName())
                    .phone(account.getPhone())
                    .email(account.getEmail())
                    .status(account.getStatus() == 1? "Y":"N")
                    .build();
            exportList.add(export);
        });

        // Appends a timestamp to the localized base name so successive exports get distinct file
        // names.
        String fileName = I18nUtil.getMessage("export.account") + DateUtils.format(new Date(),"yyyyMMddHHmmsss");
        ExportExcelUtils.export(response, exportList, fileName, QdAccountExportEntity.getExcelHeaders(), QdAccountExportEntity.EXCEL_FIELDS_ACCOUNT);
    }

    /**
     * 导入运维人员信息
     */
    @SysLog("导入维护人员信息")
    @ApiOperation(value = "导入维护人员信息", notes = "导入维护人员信息")
    @PostMapping("/importAccount")
    @RequiresPermissions({"sys:qdaccount:save", "sys:qdaccount:update"})
    public R importAccount(@RequestBody Map<String,Object> map) throws IOException {

        // The url from the body is appended to the working directory. The canonical-path check
        // rejects anything that resolves outside it; for example, "/../other.xlsx" returns the
        // import-failed message.
        File file = new File(System.getProperty("user.dir")+map.get("url"));
        if (!file.getCanonicalFile().toPath().startsWith(new File(System.getProperty("user.dir")).getCanonicalFile().toPath())) {
            return R.error(I18nUtil.getMessage("the.import.failed"));
        }
        MultipartFile multipartFile = ExcelRead.getMultipartFile(file);
        String name = multipartFile.getOriginalFilename();
        long size = multipartFile.getSize();
        // A missing file name or a zero-byte file is reported as empty content.
        if (name == null || ("").equals(name) || size == 0) {
            return R.error(I18nUtil.getMessage("the.file.content.is.empty"));
        }else {
            String suffix = name.substring(name.lastIndexOf("."));
            // The suffix test uses contains, so both ".xls" and ".xlsx" are accepted.
            if ((suffix.contains(".xls"))) {
                ExcelRead excelRead = new ExcelRead();
                List<ArrayList<String>> list = excelRead.readExcel(multipartFile);
                // A null list means readExcel could not parse the file.
                if (list == null){
                    return R.error(I18nUtil.getMessage("the.file.format.is.incorrect"));
                }
                // Rows with fewer cells than the export field list are dropped silently rather
                // than rejected.
                list = list.stream().filter(subList -> subList.size() >= QdAccountExportEntity.EXCEL_FIELDS_ACCOUNT.length)
                        .collect(Collectors.toList());
                if (list.isEmpty()){
                    return R.error(I18nUtil.getMessage("the.file.content.is.empty"));
                }
                Set<String> accountSet = new HashSet<>();
                //获取数据集合
                List<QdAccountExportEntity> importList = new LinkedList<>();

                // A blank account on any row aborts the whole import before anything is written.
                for (ArrayList<String> rowData : list) {
                    QdAccountExportEntity entity = new QdAccountExportEntity(rowData);
                    if (StringUtils.isBlank(entity.getAccount())){
                        return R.error(I18nUtil.getMessage("account.list.2"));
                    }
                    importList.add(entity);
                    accountSet.add(entity.getAccount());
                }

                // Duplicate accounts in the sheet shrink the set below the row count. For example,
                // three rows with two distinct accounts give 2 < 3, and the import is rejected.
                if (accountSet.size() < importList.size()){
                    return R.error(I18nUtil.getMessage("account.list.3"));
                }

                //判断账号是否存在
                List<QdAccountEntity> accountList =qdAccountService.selectList(new EntityWrapper<QdAccountEntity>().in("account", accountSet));
                // Indexing existing accounts by account value lets each sheet row choose update or
                // insert with one query.
                Map<String, QdAccountEntity> existAccounts = accountList.stream()
                        .collect(Collectors.toMap(QdAccountEntity::getAccount, i -> i));

                List<QdAccountEntity> saveOrUpdateList = new LinkedList<>();
                Date now = new Date();
                for (QdAccountExportEntity account : importList) {
                    QdAccountEntity entity;
                    // An existing account keeps its id, password hash, isChina and createTime, and
                    // only its updateTime is refreshed.
                    if (existAccounts.containsKey(account.getAccount())){
                        entity = existAccounts.get(account.getAccount());
                        entity.setUpdateTime(now);
                    }else {
                        // A new account gets isChina 1, the hashed default password and a creation
                        // time.
                        entity = new QdAccountEntity();
                        entity.setAccount(account.getAccount());
                        entity.setIsChina(1);
                        entity.setPassword(MD5.MD5Encode("123456"));//默认密码
                        entity.setCreateTime(now);
                    }
                    // These fields come from the sheet for both new and existing accounts, so the
                    // sheet overwrites stored values.
                    entity.setName(account.getName());
                    entity.setPhone(account.getPhone());
                    entity.setEmail(account.getEmail());
                    // Any status other than "Y" becomes 2, matching the mapping used by export.
                    entity.setStatus("Y".equals(account.getStatus())? 1:2);

                    saveOrUpdateList.add(entity);
                }

                if (saveOrUpdateList.isEmpty()){
                    return R.error(I18nUtil.getMessage("the.file.content.is.empty"));
                }
                // Entities carrying an id are updated and the rest are inserted; all columns are
                // written in both cases.
                if (qdAccountService.insertOrUpdateAllColumnBatch(saveOrUpdateList)) {
                    return R.ok();
                }
                return R.error();
            } else {
                return R.error(I18nUtil.getMessage("the.import.failed"));
            }
        }
    }

    /**
     * 下载空模板
     */
    @ApiOperation(value = "下载空模板", notes = "下载空模板")
    @GetMapping("/downloadTemplate")
    public void downloadTemplate(HttpServletResponse response) {
        // Produces a file with the same headers and field list as export but no rows, so a
        // filled-in template can be imported directly.
        String fileName = I18nUtil.getMessage("export.account");
        ExportExcelUtils.export(response, new ArrayList<>(), fileName, QdAccountExportEntity.getExcelHeaders(), QdAccountExportEntity.EXCEL_FIELDS_ACCOUNT);
    }
}
