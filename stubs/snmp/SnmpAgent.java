/*
 * 网管交换机替身（stand-in）：代替现场的网管交换机应答平台的 SNMP 请求（v1、v2c，团体名 public），供本地试运行与测试使用。
 * 有 n 个接口（默认 8），每个接口应答 IF-MIB 的 ifDescr（GigabitEthernet1/n）、ifSpeed、ifAdminStatus，
 * 以及私有 MIB 的 POE 开关 1.3.6.1.4.1.12284.5.2.1.1.3.n；支持 GET、GETNEXT，以及对 ifAdminStatus、POE 的 SET（值须为 1 或 2，
 * 否则回 wrongValue）。关掉的接口速率为 0。
 * 运行：java -cp ~/.m2/repository/org/snmp4j/snmp4j/3.8.2/snmp4j-3.8.2.jar stubs/snmp/SnmpAgent.java [地址 默认127.0.0.1] [端口 默认1161] [接口数 默认8]
 */

package snmp;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAgent implements CommandResponder {
    private static final OID IF_DESCR = new OID("1.3.6.1.2.1.2.2.1.2");
    private static final OID IF_SPEED = new OID("1.3.6.1.2.1.2.2.1.5");
    private static final OID IF_ADMIN_STATUS = new OID("1.3.6.1.2.1.2.2.1.7");
    private static final OID POE = new OID("1.3.6.1.4.1.12284.5.2.1.1.3");
    private final TreeMap<OID, Variable> values = new TreeMap<>();
    private final Snmp snmp;

    public SnmpAgent(String host, int port, int ports) throws IOException {
        for (int i = 1; i <= ports; i++) {
            values.put(new OID(IF_DESCR).append(i), new OctetString("GigabitEthernet1/" + i));
            values.put(new OID(IF_SPEED).append(i), new Integer32(1000000000));
            values.put(new OID(IF_ADMIN_STATUS).append(i), new Integer32(1));
            values.put(new OID(POE).append(i), new Integer32(1));
        }
        snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(host + "/" + port)));
        snmp.addCommandResponder(this);
        snmp.listen();
    }

    /** 当前的值，供查看 */
    public synchronized Variable get(String oid) {
        return values.get(new OID(oid));
    }

    @Override
    public synchronized <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        if (request == null || !"public".equals(new String(event.getSecurityName()))) {
            return;
        }
        PDU response = new PDU(request);
        response.setType(PDU.RESPONSE);
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            if (request.getType() == PDU.GETNEXT) {
                // Both GETNEXT past the last OID and GET of an unknown OID give endOfMibView or
                // noSuchObject here, even for v1 requests. A standard v1 agent instead answers
                // with a noSuchName error status.
                Map.Entry<OID, Variable> next = values.higherEntry(vb.getOid());
                vb.setOid(next == null ? vb.getOid() : next.getKey());
                vb.setVariable(next == null ? Null.endOfMibView : next.getValue());
            } else if (request.getType() == PDU.SET) {
                boolean writable = vb.getOid().startsWith(IF_ADMIN_STATUS) || vb.getOid().startsWith(POE);
                // Each binding is checked and written on its own, so valid bindings stay written
                // when another binding in the same SET fails. A standard SNMP SET applies all
                // bindings or none.
                if (!writable || !values.containsKey(vb.getOid())) {
                    response.setErrorStatus(PDU.notWritable);
                    response.setErrorIndex(i + 1);
                } else if (vb.getVariable().toInt() != 1 && vb.getVariable().toInt() != 2) {
                    response.setErrorStatus(PDU.wrongValue);
                    response.setErrorIndex(i + 1);
                } else {
                    values.put(vb.getOid(), vb.getVariable());
                    if (vb.getOid().startsWith(IF_ADMIN_STATUS)) {
                        values.put(new OID(IF_SPEED).append(vb.getOid().last()), new Integer32(vb.getVariable().toInt() == 1 ? 1000000000 : 0));
                    }
                }
            } else {
                // Every request type other than GETNEXT and SET, including GETBULK, is answered
                // here as a plain GET of the exact OIDs. A standard v2c agent walks forward
                // through the MIB on GETBULK.
                Variable value = values.get(vb.getOid());
                vb.setVariable(value == null ? Null.noSuchObject : value);
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(), event.getSecurityName(),
                    event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            System.out.println("reply failed: " + e.getMessage());
        }
        event.setProcessed(true);
    }

    public void close() throws IOException {
        snmp.close();
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 1161;
        new SnmpAgent(host, port, args.length > 2 ? Integer.parseInt(args[2]) : 8);
        System.out.println("SNMP switch stand-in on " + host + ":" + port);
        Thread.currentThread().join();
    }
}
