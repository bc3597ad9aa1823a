/*
 * Serves fixed-asset records in two ways. Listing pages through FixedAssetsDao and adds a mac
 * value to each row. Inserts and updates are built as parameterized SQL from a caller's
 * column-to-value map and run through JdbcTemplate. Both write paths first read the live column
 * names of fixed_assets and reject any checked key not among them, so only real column names are
 * concatenated into the SQL, while values always go in as bind parameters. Unknown columns and
 * database errors are logged and reported as false, and the remaining lookups delegate straight to
 * the DAO.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.modules.sys.dao.FixedAssetsDao;
import com.jl.modules.sys.dao.QdTerminalDao;
import com.jl.modules.sys.entity.FixedAssetsEntity;
import com.jl.modules.sys.entity.QdTerminalEntity;
import com.jl.modules.sys.service.FixedAssetsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service("fixedAssetsService")
public class FixedAssetsServiceImpl extends ServiceImpl<FixedAssetsDao, FixedAssetsEntity> implements FixedAssetsService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    @Resource
    private FixedAssetsDao fixedAssetsDao;

    /**
     * Runs the dynamically built INSERT and UPDATE statements and the column metadata probe.
     */
    @Resource
    private JdbcTemplate jdbcTemplate;
    /**
     * Used in queryPage to read the MAC address of the terminal bound to a type-2 row.
     */
    @Autowired
    private  QdTerminalDao terminalDao;
    @Override
    public Map<String, Object> queryPage(Map<String, Object> params) {
        Map<String,Object> page = new HashMap<>();
        //开始条数=(第几页 -1)*每页的条数
        String begin = (Integer.parseInt(params.get("page").toString()) - 1) * Integer.parseInt(params.get("limit").toString()) + "";
        params.put("begin",begin);
        List<Map<String, Object>> assets = fixedAssetsDao.queryPage(params);

        for (Map<String, Object> map : assets) {
            String type = map.get("type")+"";
            // Type "2" rows carry a terminal id in asset_bind_id; every other row gets an empty
            // mac, so the key exists on each row.
            if("2".equals(type)){
                QdTerminalEntity terminalEntity = terminalDao.selectById(map.get("asset_bind_id").toString());
                map.put("mac",terminalEntity.getMacAddress());
            }else{
                map.put("mac","");
            }
        }

        int totalCount = fixedAssetsDao.queryTotalCount(params);
        int pageSize = Integer.parseInt(params.get("limit").toString());
        page.put("totalCount",totalCount);
        page.put("pageSize",params.get("limit"));
        //(总条数+每页条数-1)/每页条数
        page.put("totalPage",(totalCount + pageSize -1)/pageSize);
        page.put("currPage",params.get("page"));
        page.put("list",assets);
        return page;
    }

    @Override
    public Map<String, Object> queryById(Long id){
        return fixedAssetsDao.queryById(id);
    }

    @Override
    public boolean saveFixed(Map<String, Object> fixedAssets) {
        StringBuilder sql = new StringBuilder("INSERT INTO fixed_assets (");

        Set<String> columns;
        try {
            columns = fixedAssetsColumns();
        }catch (Exception e){
            logger.error(e.getMessage());
            return false;
        }
        StringBuilder keyStr = new StringBuilder();
        StringBuilder valueStr = new StringBuilder();
        List<Object> values = new ArrayList<>();
        for (String key : fixedAssets.keySet()) {
            // A null key, or one that is not a real column of fixed_assets, rejects the whole
            // insert before any SQL runs.
            if (key == null || !columns.contains(key.toLowerCase(Locale.ROOT))) {
                return false;
            }
            keyStr.append(key).append(",");
            valueStr.append("?,");
            values.add(fixedAssets.get(key));
        }
        // The database clock always fills create_time. For keys name and type the statement
        // becomes INSERT INTO fixed_assets (name,type,create_time) values(?,?,now()), with values
        // bound in the same key order.
        keyStr.append("create_time");
        valueStr.append("now()");
        sql.append(keyStr).append(") values(").append(valueStr).append(")");
        try {
            jdbcTemplate.update(sql.toString(), values.toArray());
        }catch (Exception e){
            logger.error(e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public Map<String, Object> getAssetsByDeviceId(String deviceId, Integer type) {
        return fixedAssetsDao.getAssetsByDeviceId(deviceId,type);
    }

    @Override
    public boolean updateFixedById(Map<String, Object> fixedAssets) {
        StringBuilder sql = new StringBuilder("UPDATE fixed_assets SET ");
        List<Object> values = new ArrayList<>();

        Set<String> columns;
        try {
            columns = fixedAssetsColumns();
        }catch (Exception e){
            logger.error(e.getMessage());
            return false;
        }
        for (String key : fixedAssets.keySet()) {
            // id goes only into the WHERE clause and create_time is never overwritten, so neither
            // key is checked against the column set.
            if(!key.equals("id") && !key.equals("create_time")) {
                if (!columns.contains(key.toLowerCase(Locale.ROOT))) {
                    return false;
                }
                sql.append(key).append(" = ?,");
                values.add(fixedAssets.get(key));
            }
        }
        // Drops the trailing comma. For {id: 5, name: "b"} this gives UPDATE fixed_assets SET name
        // = ? WHERE id = ? with values ["b", 5], since id is added last to match the final
        // placeholder.
        sql.deleteCharAt(sql.length()-1);
        sql.append(" WHERE id = ?");
        values.add(fixedAssets.get("id"));
        try {
            jdbcTemplate.update(sql.toString(), values.toArray());
        }catch (Exception e){
            logger.error(e.getMessage());
            return false;
        }
        return true;
    }

    private Set<String> fixedAssetsColumns() {
        Set<String> columns = new HashSet<>();
        // WHERE 1 = 0 returns no rows, so only the result metadata is read. Names are lower-cased
        // to match the lower-cased keys tested by both write methods, and the set is rebuilt on
        // every call.
        for (String column : jdbcTemplate.queryForRowSet("SELECT * FROM fixed_assets WHERE 1 = 0").getMetaData().getColumnNames()) {
            columns.add(column.toLowerCase(Locale.ROOT));
        }
        return columns;
    }

    @Override
    public List<Map<String, Object>> selectDesc(String databaseName, String tableName) {
        return fixedAssetsDao.selectDesc(databaseName,tableName);
    }

    @Override
    public void unbindDevice(List<Long> device) {
        fixedAssetsDao.unbindDevice(device);


    }
}
