/*
 * REST endpoints for a tree of groups whose codes are dash-separated paths such as "1", "1-2" and
 * "1-2-3", where the number of segments is the depth. Queries, deletes and sorting are passed to
 * QdRegionService. Saving derives a new code from the parent's code. Import reads spreadsheet
 * rows, sorts them into depth buckets and writes depth 1, then 2, then 3, so each parent's id is
 * already in a code-to-id map before its children look it up. Device reassignment writes to the
 * database and also refreshes each device's cached copy in Redis.
 */
package com.jl.modules.sys.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.annotation.SysLog;
import com.jl.common.exception.RRException;
import com.jl.common.exportEntitys.QdRegionExportEntity;
import com.jl.common.utils.DateUtils;
import com.jl.common.utils.ExcelRead;
import com.jl.common.utils.ExportExcelUtils;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.dao.QdDeviceDao;
import com.jl.modules.sys.dao.QdRegionDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdRegionEntity;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.QdRegionService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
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

@Api(tags = "分组接口")
@RestController
@RequestMapping("sys/qdregion")
public class QdRegionController {
	/**
	 * Services handle the entity-level reads and writes; the two DAOs supply the custom queries
	 * used by save and by the replace-mode import.
	 */
	@Autowired
	private QdRegionService qdRegionService;
	@Autowired
	private QdDeviceService qdDeviceService;
	@Autowired
	private RedisUtils redisUtils;
	@Resource
	private QdDeviceDao qdDeviceDao;
	@Resource
	private QdRegionDao qdRegionDao;

	/**
	 * 一级分组分页列表
	 */
	@GetMapping("/treeList")
	@RequiresPermissions("sys:qdregion:list")
	@ApiOperation(value = "获取一级分组列表", notes = "获取一级分组列表")
	public R treeList(@RequestParam Map<String, Object> params) {
		// The service reads the paging and filter keys from the raw query parameters; the
		// controller only wraps the resulting page under "page".
		PageUtils page = qdRegionService.queryTreePage(params);
		return R.ok().put("page", page);
	}

	@GetMapping("/getAllTree")
	@ApiOperation(value = "获取所有一级分组列表", notes = "获取所有一级分组列表")
	public R getAllTree() {
		List<QdRegionEntity> list = qdRegionService.getAllTree();
		return R.ok().put("list", list);
	}
	
	/**
	 * 获取父id下的所有子分组
	 */
	@GetMapping("/lazyTreeList/{parentRegionId}")
	@ApiOperation(value = "获取父id下的所有子分组", notes = "获取父id下的所有子分组")
	public R lazyTreeList(@PathVariable("parentRegionId") String parentRegionId) {
		List<QdRegionEntity> data = qdRegionService.lazyTreeList(parentRegionId);
		return R.ok().put("data", data);
	}

	/**
	 * 获取所有分组信息包括层级信息
	 */
	@GetMapping("/getAllTreeList")
	@ApiOperation(value = "获取所有分组信息包括层级信息", notes = "获取所有分组信息包括层级信息")
	public R getAllTreeList() {
		List<QdRegionEntity> qdRegionEntities = qdRegionService.getAllTreeList();
		return R.ok().put("list", qdRegionEntities);
	}

	/**
	 * 列表
	 */
	@ApiOperation(value = "获取一级分组列表", notes = "获取一级分组分页列表数据")
	@GetMapping("/list")
	@RequiresPermissions("sys:qdregion:list")
	public R list(@RequestParam Map<String, Object> params) {
		PageUtils page = qdRegionService.queryPage(params);
		return R.ok().put("page", page);
	}

	@GetMapping("/getRegionList")
	public R getRegionList() {
		List<Map<String, Object>> list = qdRegionService.getRegionList();
		return R.ok().put("list", list);
	}

	/**
	 * 获取列表（全部）
	 */
	@ApiOperation(value = "获取所有分组列表", notes = "获取所有分组分页列表数据")
	@GetMapping("/listAll")
	public R listAll() {
		// A null wrapper puts no condition on the query, so every group row is returned, unpaged.
		List<QdRegionEntity> list = qdRegionService.selectList(null);
		return R.ok().put("data", list);
	}

	/**
	 * 信息
	 */
	@ApiOperation(value = "获取分组信息", notes = "根据分组id获取分组信息")
	@GetMapping("/info/{regionId}")
	@RequiresPermissions("sys:qdregion:info")
	public R info(@PathVariable("regionId") Long regionId) {
		// When no row matches, the response is still ok and carries a null "qdRegion".
		QdRegionEntity qdRegion = qdRegionService.selectById(regionId);

		return R.ok().put("qdRegion", qdRegion);
	}

	/**
	 * 保存
	 */
	@SysLog("保存分组")
	@ApiOperation(value = "新增分组", notes = "新增分组")
	@PostMapping("/save")
	@RequiresPermissions("sys:qdregion:save")
	public R save(@RequestBody QdRegionEntity qdRegion) {
		// A blank or missing name is rejected before any code is generated, so a failed save uses
		// up no code.
		if (qdRegion.getRegionName() == null || qdRegion.getRegionName().trim().isEmpty()) {
			return R.error(I18nUtil.getMessage("the.group.name.cannot.be.empty"));
		}
		String insertCode;
		// A child's code extends its parent's code. A parent with a blank code has level 0 and is
		// refused. If the DAO yields no code, the first child gets the parent code plus "-1"; for
		// example, parent "3-2" gives "3-2-1".
		if (qdRegion.getParentRegionId() != null) {
			QdRegionEntity region = qdRegionService.selectById(qdRegion.getParentRegionId());
			if (region == null)
				return R.error();
			String parentRegionCode = region.getRegionCode();
			int level = getLevel(parentRegionCode);
			if (level == 0) {
				return R.error();
			}
			insertCode = qdRegionDao.getInsertCode(parentRegionCode);
			if (insertCode == null) {
				insertCode = parentRegionCode + "-" + 1;
			}
		} else {
			// Top-level groups use a null parent code; when the DAO returns nothing, numbering
			// starts at "1".
			insertCode = qdRegionDao.getInsertCode(null);
			if (insertCode == null) {
				insertCode = "1";
			}
		}
		qdRegion.setRegionCode(insertCode);
		// A missing sort number is stored as 0.
		qdRegion.setSortNumber(qdRegion.getSortNumber() == null ? 0 : qdRegion.getSortNumber());
		qdRegion.setCreateTime(new Date());
		if (qdRegionService.insert(qdRegion)) {
			return R.ok();
		}
		return R.error();
	}

	/**
	 * 修改
	 */
	@SysLog("修改分组")
	@ApiOperation(value = "修改分组", notes = "修改分组")
	@PostMapping("/update")
	@RequiresPermissions("sys:qdregion:update")
	public R update(@RequestBody QdRegionEntity qdRegion) {
		QdRegionEntity qdRegionEntity = qdRegionService.selectById(qdRegion.getRegionId());
		// A group that has children may be edited but not moved under another parent.
		// Objects.equals lets two null parents (both top level) compare as equal.
		int children = qdRegionService.selectCount(new EntityWrapper().eq("parent_region_id", qdRegion.getRegionId()));
		if (children > 0 && !Objects.equals(qdRegion.getParentRegionId(), qdRegionEntity.getParentRegionId())) {
			return R.error(I18nUtil.getMessage("config.center.group.1"));
		}
		if (qdRegionEntity != null) {
			qdRegion.setUpdateTime(new Date());
			// Every column is written, including nulls, so the request body must carry the full
			// group and not just the changed fields.
			qdRegionService.updateAllColumnById(qdRegion);
			return R.ok();
		}
		return R.error(I18nUtil.getMessage("groups.do.not.exist"));
	}

	@PostMapping("/verifyDelete")
	@ApiOperation(value = "验证删除的分组有没有绑定设备", notes = "验证删除的分组有没有绑定设备")
	public R verifyDelete(@RequestBody Long[] regionIds) {
		// A non-empty result lists the devices bound to the given groups and is returned under
		// "bindingList" with an error status.
		List<Map<String, List<String>>> maps = qdRegionService.verifyDelete(regionIds);
		if (!maps.isEmpty()) {
			return R.error().put("bindingList", maps);
		}
		return R.ok();
	}

	/**
	 * 删除
	 */
	@SysLog("删除分组")
	@ApiOperation(value = "删除分组", notes = "根据id批量删除分组")
	@PostMapping("/delete")
	@RequiresPermissions("sys:qdregion:delete")
	public R delete(@RequestBody Long[] regionIds) {
		if (qdRegionService.deleteByRegionIds(regionIds)) {
			return R.ok();
		}
		return R.error();
	}

	@ApiOperation(value = "设置分组排序", notes = "设置分组排序")
	@PostMapping("/setSort")
	@RequiresPermissions("sys:qdregion:update")
	public R setSort(@RequestBody QdRegionEntity region) {
		if (qdRegionService.setSort(region)) {
			return R.ok();
		}
		return R.error();
	}

	@PostMapping("/addDeviceRegion")
	@ApiOperation(value = "设备添加分组", notes = "设备添加分组")
	public R addDeviceRegion(@RequestBody Map<String, Object> map) {
		// The region id is parsed from its string form, so a numeric or a string JSON value both
		// work. If it is missing, "null" is parsed and a NumberFormatException is thrown.
		List<String> deviceIds = (List<String>) map.get("deviceIds");
		Long regionId =  Long.valueOf(map.get("regionId")+"");
		// Unknown device ids are skipped. Each known device is updated and then re-cached under
		// its serial-number key, so Redis holds the new region id.
		for (String deviceId : deviceIds) {
			QdDeviceEntity entity = qdDeviceService.selectById(deviceId);
			if (entity == null)
				continue;
			entity.setRegionId(regionId);
			qdDeviceService.updateById(entity);
			redisUtils.set(RedisKeys.getDeviceKey(entity.getSerialNumber()), entity);
		}
		return R.ok();
	}

	// ==========================================导入导出分组===========================================

	@SysLog("导出分组列表")
	@ApiOperation(value = "导出分组", notes = "导出分组")
	@GetMapping("/exportRegion")
	public void exportRegion(HttpServletResponse response) {

		// 查出所有分组信息
		List<QdRegionEntity> regionList = qdRegionService.selectList(new EntityWrapper().orderBy("region_code"));
		// 封装分组信息
		List<QdRegionExportEntity> exportList = new LinkedList<>();

		String fileName = I18nUtil.getMessage("export.group") + DateUtils.format(new Date(), "yyyyMMddHHmmsss");

		// Status 1 is exported as "Y" and any other value as "N". getRegionEntity maps this back,
		// with "Y" becoming 1 and anything else 2.
		regionList.forEach(region -> {
			exportList.add(QdRegionExportEntity.builder().regionCode(region.getRegionCode())
					.regionName(region.getRegionName()).leaderName(region.getLeaderName())
					.leaderPhone(region.getLeaderPhone()).province(region.getProvince()).city(region.getCity())
					.town(region.getTown()).address(region.getAddress())
					.status(region.getStatus() == 1 ? "Y" : "N")
					.sortNumber(String.valueOf(region.getSortNumber())).build());
		});
		ExportExcelUtils.export(response, exportList, fileName, QdRegionExportEntity.getExcelHeaders(),
				QdRegionExportEntity.EXCEL_FIELDS_GROUP);
	}

	@SysLog("导入分组列表")
	@ApiOperation(value = "导入分组", notes = "导入分组")
	@PostMapping("/importRegion")
	@RequiresPermissions({"sys:qdregion:save", "sys:qdregion:update"})
	@Transactional(rollbackFor = Exception.class)
	public R importRegion(@RequestBody Map<String, Object> map) throws IOException {
		// The url is resolved against the working directory and canonicalised. Any path whose
		// canonical form lies outside that directory, for example one climbing out with "..", is
		// refused.
		String baseDir = System.getProperty("user.dir");
		File file = new File(baseDir + map.get("url")).getCanonicalFile();
		if (!file.toPath().startsWith(new File(baseDir).getCanonicalFile().toPath())) {
			return R.error(I18nUtil.getMessage("the.import.failed"));
		}
		MultipartFile multipartFile = ExcelRead.getMultipartFile(file);
		// 文件名
		String name = multipartFile.getOriginalFilename();
		// 文件大小
		long size = multipartFile.getSize();
		// A missing or empty name, or a zero-byte file, is rejected before parsing.
		if (name == null || ("".equals(name) || size == 0)) {
			return R.error(I18nUtil.getMessage("the.file.content.is.empty"));
		}
		// Only the text after the last dot is checked. Because it uses contains, both ".xls" and
		// ".xlsx" pass.
		String suffix = name.substring(name.lastIndexOf("."));
		if (!suffix.contains(".xls")) {
			return R.error(I18nUtil.getMessage("the.import.failed"));
		}
		List<ArrayList<String>> list = new ExcelRead().readExcel(multipartFile);
		if (list == null) {
			return R.error(I18nUtil.getMessage("the.file.format.is.incorrect"));
		}
		// Rows with fewer cells than the export field list, such as blank trailing rows, are
		// dropped. The duplicate check below counts this filtered list.
		list = list.stream().filter(subList->subList.size()>= QdRegionExportEntity.EXCEL_FIELDS_GROUP.length)
				.collect(Collectors.toList());

		// codeSets finds duplicate codes. For example, five rows with "1-2" appearing twice give a
		// set of 4, which does not equal 5, so the import is rejected.
		Set<String> codeSets = new HashSet<>();
		List<QdRegionExportEntity> levelOneList = new LinkedList<>();
		List<QdRegionExportEntity> levelTwoList = new LinkedList<>();
		List<QdRegionExportEntity> levelThreeList = new LinkedList<>();
		Map<String, Long> allCodes = new HashMap<>();

		for (ArrayList<String> rowData : list) {
			try {
				QdRegionExportEntity region = new QdRegionExportEntity(rowData);
				if (StringUtils.isBlank(region.getRegionName())) {
					return R.error(I18nUtil.getMessage("export.group.tips.1"));
				}
				if (StringUtils.isBlank(region.getRegionCode())) {
					return R.error(I18nUtil.getMessage("export.group.tips.2"));
				}
				codeSets.add(region.getRegionCode());
				// Rows are bucketed by depth so that they can be written parents-first. A code
				// with more than three segments is rejected and names the offending code.
				switch (getLevel(region.getRegionCode())) {
				case 1:
					levelOneList.add(region);
					break;
				case 2:
					levelTwoList.add(region);
					break;
				case 3:
					levelThreeList.add(region);
					break;
				default:
					return R.error(I18nUtil.getMessage("export.group.tips.3") + " " + region.getRegionCode());
				}
			} catch (IndexOutOfBoundsException e) {
				// An index error raised while reading a row's cells is reported as a malformed row
				// rather than as a server error.
				return R.error(I18nUtil.getMessage("export.group.tips.12"));
			}
		}
		if (codeSets.size() != list.size()) {
			return R.error(I18nUtil.getMessage("export.group.tips.4"));
		}
		// A blank importType counts as 0, which is refused. Type 1 merges into the existing groups
		// and type 2 replaces them all.
		int importType = StringUtils.isBlank(map.get("importType").toString()) ? 0
				: Integer.parseInt(map.get("importType").toString());
		if (importType == 0) {
			return R.error(I18nUtil.getMessage("export.group.tips.5"));
		} else if (importType == 1) {
			// Merge mode first loads every existing code-to-id pair, so new sheet rows can attach
			// to parents that exist only in the database.
			List<QdRegionEntity> allRegions = qdRegionService.selectList(null);
			for (QdRegionEntity region : allRegions) {
				allCodes.put(region.getRegionCode(), region.getRegionId());
			}
			// A level-one row updates the group with the same code, or else inserts a new one.
			// After a successful write, its id is recorded under its code for the next level.
			for (QdRegionExportEntity one : levelOneList) {
				QdRegionEntity region = qdRegionService
						.selectOne(new EntityWrapper().eq("region_code", one.getRegionCode()));
				QdRegionEntity regionEntity;
				if (region != null) {
					regionEntity = getRegionEntity(region, one);
				} else {
					regionEntity = getRegionEntity(new QdRegionEntity(), one);
				}
				if (qdRegionService.insertOrUpdateAllColumn(regionEntity)) {
					allCodes.put(regionEntity.getRegionCode(), regionEntity.getRegionId());
				}
			}
			for (QdRegionExportEntity two : levelTwoList) {
				QdRegionEntity region = qdRegionService
						.selectOne(new EntityWrapper().eq("region_code", two.getRegionCode()));
				QdRegionEntity regionEntity;
				// An existing row keeps its stored parent, because getRegionEntity only fills in
				// an empty parent. A new row finds its parent by dropping the last segment, for
				// example "3-2" becomes "3".
				if (region != null) {
					regionEntity = getRegionEntity(region, two);
				} else {

					String parentCode = getParentCode(two.getRegionCode());
					if (StringUtils.isBlank(parentCode) || !allCodes.containsKey(parentCode)) {
						// Throwing rather than returning lets the rollbackFor=Exception
						// transaction undo every group already written in this import.
						throw new RRException(I18nUtil.getMessage("export.group.tips.6", new Object[]{two.getRegionCode(),parentCode}));
					}
					two.setParentRegionId(String.valueOf(allCodes.get(parentCode)));
					regionEntity = getRegionEntity(new QdRegionEntity(), two);
				}
				if (qdRegionService.insertOrUpdateAllColumn(regionEntity)) {
					allCodes.put(regionEntity.getRegionCode(), regionEntity.getRegionId());
				}
			}
			for (QdRegionExportEntity three : levelThreeList) {
				QdRegionEntity region = qdRegionService
						.selectOne(new EntityWrapper().eq("region_code", three.getRegionCode()));
				QdRegionEntity regionEntity;
				if (region != null) {
					regionEntity = getRegionEntity(region, three);
				} else {
					String parentCode = getParentCode(three.getRegionCode());
					if (StringUtils.isBlank(parentCode) || !allCodes.containsKey(parentCode)) {
						throw new RRException(I18nUtil.getMessage("export.group.tips.7", new Object[]{three.getRegionCode(),parentCode}));
					}
					three.setParentRegionId(String.valueOf(allCodes.get(parentCode)));
					regionEntity = getRegionEntity(new QdRegionEntity(), three);
				}
				if (qdRegionService.insertOrUpdateAllColumn(regionEntity)) {
					allCodes.put(regionEntity.getRegionCode(), regionEntity.getRegionId());
				}
			}
		} else if (importType == 2) {
			// The device serials and their current region codes are captured before the groups are
			// deleted, so devices can be re-bound by code once new ids exist.
			List<Map<String, String>> deviceAndRegionCode = qdDeviceDao.getDeviceAndRegionCode();
			// updateBatchById 不写空值：先把设备从旧分组解绑，下面只写回仍有的分组
			if (!deviceAndRegionCode.isEmpty()) {
				qdDeviceDao.unbindRegion(qdRegionService.selectList(null).stream().map(QdRegionEntity::getRegionId).collect(Collectors.toList()));
			}
			// A null wrapper deletes every group row. If the delete reports failure, the import
			// stops with an error response.
			if (!qdRegionService.delete(null)) {
				return R.error(I18nUtil.getMessage("export.group.tips.8"));
			}
			// In replace mode allCodes starts empty, so every parent referenced by a level-two or
			// level-three row must appear in the same sheet.
			for (QdRegionExportEntity one : levelOneList) {
				QdRegionEntity regionEntity = getRegionEntity(new QdRegionEntity(), one);
				if (qdRegionService.insert(regionEntity)) {
					allCodes.put(regionEntity.getRegionCode(), regionEntity.getRegionId());
				}
			}
			for (QdRegionExportEntity two : levelTwoList) {
				String parentCode = getParentCode(two.getRegionCode());
				if (StringUtils.isBlank(parentCode) || !allCodes.containsKey(parentCode)) {
					throw new RRException(I18nUtil.getMessage("export.group.tips.6", new Object[]{two.getRegionCode(),parentCode}));
				}
				two.setParentRegionId(String.valueOf(allCodes.get(parentCode)));
				QdRegionEntity regionEntity = getRegionEntity(new QdRegionEntity(), two);
				if (qdRegionService.insert(regionEntity)) {
					allCodes.put(regionEntity.getRegionCode(), regionEntity.getRegionId());
				}
			}
			for (QdRegionExportEntity three : levelThreeList) {
				String parentCode = getParentCode(three.getRegionCode());
				if (StringUtils.isBlank(parentCode) || !allCodes.containsKey(parentCode)) {
					throw new RRException(I18nUtil.getMessage("export.group.tips.6", new Object[]{three.getRegionCode(),parentCode}));
				}
				three.setParentRegionId(String.valueOf(allCodes.get(parentCode)));
				QdRegionEntity regionEntity = getRegionEntity(new QdRegionEntity(), three);
				if (qdRegionService.insert(regionEntity)) {
					allCodes.put(regionEntity.getRegionCode(), regionEntity.getRegionId());
				}
			}
			List<QdDeviceEntity> updateDevices = new LinkedList<>();
			// Each device is moved to the new group that has its old code. If the sheet dropped
			// that code, getOrDefault gives null and the device stays unbound; for example, a
			// device in "2-1" with no "2-1" row ends up with no region.
			for (Map<String, String> snAndCodes : deviceAndRegionCode) {
				String sn = snAndCodes.get("serial_number");
				String code = snAndCodes.get("region_code");
				QdDeviceEntity deviceEntity = qdDeviceService.getDeviceBySN(sn);
				if (deviceEntity == null) {
					continue;
				}
				deviceEntity.setRegionId(allCodes.getOrDefault(code, null));
				// Redis receives the full device entity, while the database update below uses a
				// sparse entity that sets only id, region and positionMode.
				redisUtils.set(RedisKeys.getDeviceKey(sn), deviceEntity);
				QdDeviceEntity device = new QdDeviceEntity();
				device.setDeviceId(deviceEntity.getDeviceId());
				device.setRegionId(deviceEntity.getRegionId());
				// positionMode 为基本类型，总会写入：带上设备自己的值
				device.setPositionMode(deviceEntity.isPositionMode());
				updateDevices.add(device);
			}
			if (!updateDevices.isEmpty()) {
				// All devices are written in one batch. A failure returns an error, and the group
				// writes above have already been made in this transaction.
				if (!qdDeviceService.updateBatchById(updateDevices)) {
					return R.error(I18nUtil.getMessage("export.group.tips.9"));
				}
			}
		}
		return R.ok();
	}

	/**
	 * 根据code获取分组等级
	 * 
	 * @param code code
	 * @return 等级
	 */
	public static int getLevel(String code) {
		// The level is the segment count: "1-2-3" gives 3 and a blank code gives 0. String.split
		// drops trailing empty parts, so "1-" counts as 1.
		if (StringUtils.isBlank(code)) {
			return 0;
		}
		String[] codes = code.split("-");
		return codes.length;
	}

	/**
	 * Returns the code without its last segment, so "1-2-3" gives "1-2". Codes of level 0 or 1
	 * have no parent and return null.
	 */
	public static String getParentCode(String code) {
		int level = getLevel(code);
		if (level == 0 || level == 1) {
			return null;
		} else {
			return code.substring(0, code.lastIndexOf("-"));
		}
	}

	/**
	 * Copies a sheet row onto an entity. The parent is set only when the entity has none, so
	 * updated rows keep their stored parent. Status "Y" becomes 1 and anything else 2. A
	 * non-numeric sort number throws NumberFormatException, which rolls back an import.
	 */
	public static QdRegionEntity getRegionEntity(QdRegionEntity region, QdRegionExportEntity regionExportEntity) {
		if (region.getParentRegionId() == null) {
			if (StringUtils.isBlank(regionExportEntity.getParentRegionId())) {
				region.setParentRegionId(null);
			} else {
				region.setParentRegionId(Long.valueOf(regionExportEntity.getParentRegionId()));
			}
		}
		if (StringUtils.isBlank(region.getRegionCode())) {
			region.setRegionCode(regionExportEntity.getRegionCode());
		}
		region.setRegionCode(regionExportEntity.getRegionCode());
		region.setRegionName(regionExportEntity.getRegionName());
		region.setLeaderName(regionExportEntity.getLeaderName());
		region.setLeaderPhone(regionExportEntity.getLeaderPhone());
		region.setProvince(regionExportEntity.getProvince());
		region.setCity(regionExportEntity.getCity());
		region.setTown(regionExportEntity.getTown());
		region.setAddress(regionExportEntity.getAddress());
		region.setStatus(regionExportEntity.getStatus().equals("Y") ? 1 : 2);
		region.setSortNumber(Integer.parseInt(regionExportEntity.getSortNumber()));
		return region;
	}

	@ApiOperation(value = "下载空模板", notes = "下载空模板")
	@GetMapping("/downloadRegion")
	public void downloadRegion(HttpServletResponse response) {
		// The template uses the same headers and field list as the export, with no rows, so a
		// filled-in template passes the import's row-length filter.
		ExportExcelUtils.export(response, new ArrayList<>(), I18nUtil.getMessage("export.group"),
				QdRegionExportEntity.getExcelHeaders(), QdRegionExportEntity.EXCEL_FIELDS_GROUP);
	}

}
