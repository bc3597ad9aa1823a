/*
 * Keeps the per-device quarantine rows in step with device commands and reports. It sends command
 * 38 frames through NettyUtils to set or query protocol port filtering. Type 1 rows hold port
 * filtering for each uplink and are rewritten from command 38 replies. Type 2 rows hold physical
 * port isolation and are bulk-reset by setRows before command 37 replies mark single ports. Report
 * payloads are hex text whose byte length sits in characters 12–15, and the parsers use that
 * length to tell a bare acknowledgment from a report.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDevicePbxQuarantineDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDevicePbxQuarantineEntity;
import com.jl.modules.sys.service.QdDevicePbxQuarantineService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDevicePbxQuarantineService")
public class QdDevicePbxQuarantineServiceImpl extends ServiceImpl<QdDevicePbxQuarantineDao, QdDevicePbxQuarantineEntity> implements QdDevicePbxQuarantineService {
    @Autowired
    private NettyUtils nettyUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // The deviceId filter applies only when the parameter is non-blank, so without it every
        // device's rows are paged, ordered by type and then link.
        return new PageUtils(this.selectPage(new Query<QdDevicePbxQuarantineEntity>(params).getPage(), new EntityWrapper<QdDevicePbxQuarantineEntity>()
                .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId")).orderBy("type").orderBy("link")));
    }

    /**
     * 协议端口过滤：指令 38，载荷 18 字节 动作(1) 端口选择(1，第 n-1 位为端口 n) 端口1(2) 端口2(2) 端口3高(2) 端口3低(2) 端口4高低 端口5高低
     */
    @Override
    public boolean nettySetAgreement(String sn, String data) {
        // The fixed header already carries payload length 0x12 (18 bytes), so data must be exactly
        // 36 hex characters; success means the device answered with command 38.
        return nettyUtils.sendCommandAndCheck("FE38000700000012" + data, sn, "38");
    }

    /**
     * 查询协议端口过滤：指令 38，无载荷
     */
    @Override
    public boolean nettyQueryAgreement(String sn) {
        // The header states a zero-length payload; the device's reply carrying data is parsed by
        // pbxQuarantine.
        return nettyUtils.sendCommandAndCheck("FE38000700000000", sn, "38");
    }

    /**
     * Overwrites status and link info on every row of one device and type in a single update; the
     * change entity carries only these two values.
     */
    private void setRows(String deviceId, int type, int status, String linkInfo) {
        QdDevicePbxQuarantineEntity changes = new QdDevicePbxQuarantineEntity();
        changes.setStatus(status);
        changes.setLinkInfo(linkInfo);
        this.update(changes, new EntityWrapper<QdDevicePbxQuarantineEntity>().eq("device_id", deviceId).eq("type", type));
    }

    @Override
    public void cancelAgreementBydeviceId(String deviceId) {
        // Type 1 is the port-filter row set that pbxQuarantine rewrites; status 0 with "-" is the
        // same cleared state it writes for unselected links.
        setRows(deviceId, 1, 0, "-");
    }

    @Override
    public void noQuarantena(String deviceId) {
        setRows(deviceId, 2, 0, "-");
    }

    @Override
    public void downQuarantena(String deviceId) {
        // Status 1 with link info "1" marks every physical row as downlink-isolated, the state
        // deviceQuarantine sets for mode 1.
        setRows(deviceId, 2, 1, "1");
    }

    /**
     * 协议端口过滤上报（指令 38 的应答，载荷同下发）；选中的上联口记下动作与端口，其余清空；无载荷为下发的应答
     */
    @Override
    public void pbxQuarantine(String data, QdDeviceEntity device) {
        // A payload shorter than 18 bytes is the bare acknowledgment of a send, so nothing is
        // updated.
        if (Integer.parseInt(data.substring(12, 16), 16) < 18) {
            return;
        }
        int action = Integer.parseInt(data.substring(16, 18), 16);
        int mask = Integer.parseInt(data.substring(18, 20), 16);
        List<String> ports = new ArrayList<>();
        // Two single ports, 4 hex characters each, at characters 20–27; a zero value means the
        // slot is unused.
        for (int i = 0; i < 2; i++) {
            int port = Integer.parseInt(data.substring(20 + i * 4, 24 + i * 4), 16);
            if (port != 0) {
                ports.add(String.valueOf(port));
            }
        }
        // Three ranges start at character 28, 8 characters each, high value first; a range counts
        // only when its high value is nonzero and is stored as "low-high", e.g. high 0x01F4 and
        // low 0x0064 give "100-500".
        for (int i = 0; i < 3; i++) {
            int high = Integer.parseInt(data.substring(28 + i * 8, 32 + i * 8), 16);
            if (high != 0) {
                ports.add(Integer.parseInt(data.substring(32 + i * 8, 36 + i * 8), 16) + "-" + high);
            }
        }
        for (QdDevicePbxQuarantineEntity row : this.selectList(new EntityWrapper<QdDevicePbxQuarantineEntity>().eq("device_id", device.getDeviceId()).eq("type", 1))) {
            // Link n is selected when bit n-1 of the mask is set, e.g. mask 0x05 selects links 1
            // and 3; links outside 1–8 are never selected.
            boolean selected = row.getLink() >= 1 && row.getLink() <= 8 && (mask >> (row.getLink() - 1) & 1) == 1;
            row.setStatus(selected ? action : 0);
            // A selected link with no nonzero port still gets "-", while its status still takes
            // the action value.
            row.setLinkInfo(selected && !ports.isEmpty() ? String.join(", ", ports) : "-");
            this.updateById(row);
        }
    }

    /**
     * 物理端口隔离上报（指令 37 查询的应答）：载荷 9 字节 模式(1，0=无隔离 1=下联口隔离 2=故障点隔离) 端口1-8 是否隔离(各 1 字节)；无载荷为下发的应答
     */
    @Override
    public void deviceQuarantine(String data, QdDeviceEntity device) {
        // Payloads under 9 bytes are acknowledgments of a send and are ignored.
        if (Integer.parseInt(data.substring(12, 16), 16) < 9) {
            return;
        }
        String deviceId = String.valueOf(device.getDeviceId());
        int mode = Integer.parseInt(data.substring(16, 18), 16);
        // Mode 1 marks every physical row at once, so the per-port bytes are not read.
        if (mode == 1) {
            downQuarantena(deviceId);
            return;
        }
        // Every other mode first clears all physical rows; for any mode other than 2 they stay
        // cleared.
        noQuarantena(deviceId);
        if (mode == 2) {
            for (int link = 1; link <= 8; link++) {
                // The flag for port n is at characters 16+2n to 17+2n, so port 1 sits right after
                // the mode byte at 18–19.
                if (Integer.parseInt(data.substring(16 + link * 2, 18 + link * 2), 16) == 1) {
                    QdDevicePbxQuarantineEntity changes = new QdDevicePbxQuarantineEntity();
                    changes.setStatus(2);
                    changes.setLinkInfo("2");
                    this.update(changes, new EntityWrapper<QdDevicePbxQuarantineEntity>().eq("device_id", deviceId).eq("type", 2).eq("link", link));
                }
            }
        }
    }
}
