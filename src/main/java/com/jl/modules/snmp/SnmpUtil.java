/*
 * Static helpers for SNMP requests and table walks against an agent over UDP. The community name
 * and port are injected by Spring into static fields. Each call opens its own Snmp session on a
 * fresh UDP transport, builds its target through target, and closes the session when done.
 * Timeouts and errors are reported by returning null rather than by throwing.
 */
package com.jl.modules.snmp;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * SNMP 读写网管交换机：团体名与端口来自配置 jldyx.snmp.community、jldyx.snmp.port
 */
@Component
public class SnmpUtil {
    /**
     * Static so the static methods can read them. Calls made before Spring runs the setters use
     * "public" and 161.
     */
    private static String community = "public";
    private static int port = 161;

    @Value("${jldyx.snmp.community:public}")
    public void setCommunity(String value) {
        community = value;
    }

    @Value("${jldyx.snmp.port:161}")
    public void setPort(int value) {
        port = value;
    }

    private static CommunityTarget<Address> target(int version, String agentIp) {
        CommunityTarget<Address> target = new CommunityTarget<>(GenericAddress.parse("udp:" + agentIp + "/" + port), new OctetString(community));
        target.setVersion(version);
        // A 1000 ms timeout with one retry means an unresponsive agent yields null after about two
        // seconds.
        target.setTimeout(1000);
        target.setRetries(1);
        return target;
    }

    /**
     * 发送一个请求（SET 的值为 Integer32），返回应答；超时或出错为 null
     */
    public static PDU sendSnmp(int version, String oid, String agentIp, int pduType, int value) {
        PDU pdu = new PDU();
        pdu.setType(pduType);
        // Only SET carries a value; every other PDU type sends the OID with an empty variable.
        pdu.add(pduType == PDU.SET ? new VariableBinding(new OID(oid), new Integer32(value)) : new VariableBinding(new OID(oid)));
        // try-with-resources closes the session and its transport on every return path.
        try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
            snmp.listen();
            ResponseEvent<Address> event = snmp.send(pdu, target(version, agentIp));
            // getResponse is null when the request times out.
            return event.getResponse();
        } catch (IOException | IllegalArgumentException e) {
            // Transport errors and invalid arguments give the same null as a timeout, so callers
            // cannot tell these cases apart.
            return null;
        }
    }

    /**
     * 逐行读取表的各列（GETNEXT），按行索引返回各列的值（缺的列为 null）；超时或出错为 null
     */
    public static Map<Integer, String[]> walkTable(int version, String agentIp, String... columns) {
        // Column OIDs keep the order of columns, and each returned row array uses the same
        // positions.
        OID[] oids = new OID[columns.length];
        for (int i = 0; i < columns.length; i++) {
            oids[i] = new OID(columns[i]);
        }
        try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
            snmp.listen();
            // Null lower and upper bounds walk every column to its end.
            List<TableEvent> events = new TableUtils(snmp, new DefaultPDUFactory(PDU.GETNEXT)).getTable(target(version, agentIp), oids, null, null);
            Map<Integer, String[]> rows = new TreeMap<>();
            for (TableEvent event : events) {
                // Any error event, including a timeout, discards the rows already gathered and
                // returns null.
                if (event.isError()) {
                    return null;
                }
                String[] row = new String[columns.length];
                for (VariableBinding vb : event.getColumns()) {
                    // A column missing from a row arrives as a null binding, so that position of
                    // the row stays null.
                    for (int i = 0; vb != null && i < oids.length; i++) {
                        if (vb.getOid().startsWith(oids[i])) {
                            row[i] = vb.getVariable().toString();
                        }
                    }
                }
                // Rows are keyed by the last sub-identifier of the row index, e.g. index 7 gives
                // key 7. The TreeMap returns the rows in ascending key order.
                rows.put(event.getIndex().last(), row);
            }
            // An agent with no table rows yields an empty map, not null.
            return rows;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
