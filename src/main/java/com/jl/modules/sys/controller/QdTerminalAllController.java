/*
 * Serves CRUD endpoints for a table of discovered network terminals, and finds cameras of three
 * vendor families over UDP. At bean start, three listener threads each block on a shared
 * MulticastSocket field and store each recognised reply in a static map keyed by the sender's IP.
 * A search call sends a fixed probe from that same socket, so replies addressed back to the
 * sending port reach the listener thread. The search then waits 500 ms, turns the map into
 * entities, replaces that vendor's rows and clears the map. The socket fields are shared by
 * request threads and listener threads, and whichever side finds one null creates it.
 */
package com.jl.modules.sys.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.exception.RRException;
import com.jl.common.utils.ConfigConstant;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.entity.QdTerminalAllEntity;
import com.jl.modules.sys.service.QdTerminalAllService;

import io.swagger.annotations.Api;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import lombok.SneakyThrows;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.json.JSONObject;
import org.json.XML;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Mapped under sys/qdTerminalAll; the CRUD endpoints delegate to QdTerminalAllService, while
 * searchIpc and hkIpcUpdateIp talk to devices over UDP.
 */
@Api(tags = "终端搜索接口")
@RestController
@RequestMapping("sys/qdTerminalAll")
public class QdTerminalAllController {
    @Autowired
    private QdTerminalAllService qdTerminalAllService;

    /**
     * Bound to HP_IPC_UPD_PORT; the HK listener thread receives on it, searchHkIpc and
     * hkIpcUpdateIp send from it, and the listener resets it to null when it fails.
     */
    private MulticastSocket hkMulticastSocket;

    /**
     * Bound to DH_IPC_UPD_PORT and shared by the DH listener and searchDHIpc in the same way.
     */
    private MulticastSocket dhMulticastSocket;

    /**
     * Bound to YS_IPC_UPD_PORT_A; probes leave from it toward YS_IPC_UPD_PORT_B, and the YS
     * listener reads from this same socket.
     */
    private MulticastSocket ysMulticastSocket;
    /** 摄像头发现的组播、广播地址 */
    @Value("${jldyx.ipc.hkAddress:239.255.255.250}")
    private String hkAddress;
    /**
     * Destination of DH probes; the listener joins it as a group only when it is a multicast
     * address.
     */
    @Value("${jldyx.ipc.dhAddress:239.255.255.251}")
    private String dhAddress;
    /**
     * Destination of YS probes; the YS listener never joins it and only checks it when leaving
     * after a failure.
     */
    @Value("${jldyx.ipc.ysAddress:255.255.255.255}")
    private String ysAddress;

    private static final Logger log = LoggerFactory.getLogger(QdTerminalAllController.class);
    /**
     * Reply stores that listener threads fill and search methods drain; keys are sender IP
     * strings, so a second reply from one device overwrites the first. HK values are the
     * ProbeMatch objects.
     */
    private static ConcurrentHashMap hkIpc = new ConcurrentHashMap<String, JSONObject>();
    /**
     * DH values are the whole JSON body of each reply.
     */
    private static ConcurrentHashMap dhIpc = new ConcurrentHashMap<String, JSONObject>();
    /**
     * YS values are empty strings; only the keys, the sender addresses, are used.
     */
    private static ConcurrentHashMap ysIpc = new ConcurrentHashMap<String, JSONObject>();

    /**
     * 列表
     */
    @RequestMapping("/list")
    public R list(@RequestParam Map<String, Object> params){
        // params carries the paging and filter keys that the service's queryPage reads.
        PageUtils page = qdTerminalAllService.queryPage(params);
        return R.ok().put("page", page);
    }


    /**
     * 信息
     */
    @RequestMapping("/info/{id}")
    public R info(@PathVariable("id") Long id){
        QdTerminalAllEntity qdTerminalAll = qdTerminalAllService.selectById(id);
        return R.ok().put("qdTerminalAllEntity", qdTerminalAll);
    }

    /**
     * 保存
     */
    @RequestMapping("/save")
    public R save(@RequestBody QdTerminalAllEntity qdTerminalAll){
        qdTerminalAllService.insert(qdTerminalAll);
        return R.ok();
    }

    /**
     * 修改
     */
    @RequestMapping("/update")
    public R update(@RequestBody QdTerminalAllEntity qdTerminalAll){
        qdTerminalAllService.updateById(qdTerminalAll);
        return R.ok();
    }

    /**
     * 删除
     */
    @RequestMapping("/delete")
    public R delete(@RequestBody Long[] ids){
        // ids come as a JSON array in the body, e.g. [3,7] deletes the rows with ids 3 and 7.
        qdTerminalAllService.deleteBatchIds(Arrays.asList(ids));
        return R.ok();
    }

    /**
     * types is a JSON array of vendor codes handled in order, e.g. [1,3] runs the HK search and
     * then the YS search, each blocking for about 500 ms; codes other than 1 to 4 are ignored.
     */
    @RequestMapping("searchIpc")
    public R searchIpc(@RequestBody Integer[] types){
        // Each element is unboxed here, so a null in the array throws NullPointerException.
        for (int type : types) {
            if(type == 1){
                //海康
                searchHkIpc();
            }else if(type == 2){
                //大华
                searchDHIpc();
            }else if(type == 3){
                //宇视
                searchYSIpc();
            }else if(type == 4){
                //onvif
                searchONVIFIpc();
            }
        }
        // Success is returned however many devices replied; the results are only persisted, not
        // returned.
        return R.ok();
    }

    /**
     * HK search: probe, wait, collect, then replace the rows of type 1.
     */
    public void searchHkIpc() {
        try {
            // Creates the socket if the listener has not done so yet or has reset it after a
            // failure; creating it here does not join the group.
            if(hkMulticastSocket == null){
                hkMulticastSocket = new MulticastSocket(ConfigConstant.HP_IPC_UPD_PORT);
            }
            byte[] bytes = Hex.decodeHex(("3c3f786d6c2076657273696f6e3d22312e302220656e636f64696e673d227574662d38223f3e3c50726f62653e3c557569643e31324431373632362d304445312d343844422d393745332d3430423130363436373933323c2f557569643e3c54797065733e696e71756972793c2f54797065733e3c2f50726f62653e").toCharArray());
            // Sent to the group and port the HK listener uses, from the socket that thread reads,
            // so replies addressed back to this port are stored by the listener.
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(hkAddress), ConfigConstant.HP_IPC_UPD_PORT);
            hkMulticastSocket.send(packet);
            // Gives the listener 500 ms to store replies; anything arriving later stays in hkIpc
            // until the next search.
            try { Thread.sleep(500); } catch (InterruptedException ie) { ie.printStackTrace(); }
            List<QdTerminalAllEntity> list = new ArrayList<>();
            hkIpc.forEach((k,v)->{
                QdTerminalAllEntity qdTerminalAll = new QdTerminalAllEntity();
                JSONObject jsonObject = (JSONObject) v;
                qdTerminalAll.setIpAddress(k.toString());
                // The ProbeMatch element must contain MAC, DeviceDescription and DeviceSN; if one
                // is missing, org.json's get throws a JSONException that the IOException catch
                // below does not handle, so the request fails and nothing is saved.
                qdTerminalAll.setMacAddress(jsonObject.get("MAC").toString());
                qdTerminalAll.setTerminalType("IPC");
                qdTerminalAll.setModel(jsonObject.get("DeviceDescription").toString());
                qdTerminalAll.setType(1);
                qdTerminalAll.setName(jsonObject.get("DeviceSN").toString());
                qdTerminalAll.setCreateTime(new Date());
                list.add(qdTerminalAll);
            });
            // Earlier type 1 rows are deleted and replaced only when at least one device answered,
            // so an empty scan keeps the previous results.
            if(!CollectionUtils.isEmpty(list)){
                qdTerminalAllService.delete(new EntityWrapper<QdTerminalAllEntity>().eq("type",1));
                qdTerminalAllService.insertBatch(list);
            }
            // Emptied so that the next search sees only fresh replies.
            hkIpc.clear();
        } catch (IOException | DecoderException e) {
            // Socket failures and hex decoding failures both surface as this RRException.
            throw new RRException("37020 1");
        }
    }

    /**
     * Runs once after injection and starts a thread that receives HK replies until the socket
     * fails.
     */
    @PostConstruct
    public void hkIpcListener() {
        new Thread() {
            @Override
            @SneakyThrows
            public void run() {
                try {
                    // Creates the socket unless a search already did.
                    if(hkMulticastSocket == null){
                        hkMulticastSocket = new MulticastSocket(ConfigConstant.HP_IPC_UPD_PORT);
                    }
                    // Joining the group is needed to receive multicast traffic addressed to
                    // hkAddress; a non-multicast address is used without joining.
                    if (InetAddress.getByName(hkAddress).isMulticastAddress()) {
                        hkMulticastSocket.joinGroup(InetAddress.getByName(hkAddress));
                    }
                    log.info("----------UDP HK_Server start: [port:"+ConfigConstant.HP_IPC_UPD_PORT+"]");
                    while (true) {
                        // A new 2048-byte buffer for each datagram; receive truncates longer
                        // datagrams to fit.
                        byte[] buf = new byte[2048];
                        DatagramPacket dp = new DatagramPacket(buf,buf.length);
                        hkMulticastSocket.receive(dp);
                        byte[] bytes = dp.getData();
                        // The first six bytes, as twelve upper-case hex digits, are compared to a
                        // fixed marker. On a match the sender gets back the twelve ASCII
                        // characters of that hex text, not the six bytes, and the packet is not
                        // parsed further.
                        if("4A4C5F544350".equals(Hex.encodeHexString(bytes).substring(0,12).toUpperCase())){
                            byte[] reBytes = "4A4C5F544350".getBytes(StandardCharsets.UTF_8);
                            DatagramPacket packet = new DatagramPacket(reBytes, reBytes.length,dp.getSocketAddress());
                            hkMulticastSocket.send(packet);
                            continue;
                        }
                        // Encodes the buffer to hex and back through hexToAscii, which gives one
                        // char per byte.
                        String data = hexToAscii(Hex.encodeHexString(bytes).replace(" ",""));
                        JSONObject reply = XML.toJSONObject(data);
                        try {
                            // A reply without a ProbeMatch element makes getJSONObject throw, and
                            // the empty catch drops it, so only matches reach hkIpc.
                            JSONObject probeMatch = reply.getJSONObject("ProbeMatch");
                            hkIpc.put(dp.getAddress().getHostAddress(), probeMatch);
                        } catch (Exception e) {
                            // not a ProbeMatch reply, ignore it
                        }
                    }
                } catch (Exception e) {
                    // On any failure the socket is torn down and the field nulled, then
                    // hkIpcListener starts a fresh thread that recreates the socket. @SneakyThrows
                    // lets leaveGroup's IOException leave run without being declared. If the field
                    // was already null, the thread simply ends.
                    if(hkMulticastSocket != null){
                        if (InetAddress.getByName(hkAddress).isMulticastAddress()) {
                            hkMulticastSocket.leaveGroup(InetAddress.getByName(hkAddress));
                        }
                        hkMulticastSocket.close();
                        hkMulticastSocket = null;
                        System.out.println("hkMulticastSocket 异常重新监听");
                        hkIpcListener();
                    }
                }
            }
        }.start();
    }

    /**
     * Runs the same receive loop as the HK listener, on DH_IPC_UPD_PORT with dhAddress, and is
     * started once after injection.
     */
    @PostConstruct
    public void dhIpcListener() {
        new Thread() {
            @Override
            @SneakyThrows
            public void run() {
                try {
                    if(dhMulticastSocket == null){
                        dhMulticastSocket = new MulticastSocket(ConfigConstant.DH_IPC_UPD_PORT);
                    }
                    if (InetAddress.getByName(dhAddress).isMulticastAddress()) {
                        dhMulticastSocket.joinGroup(InetAddress.getByName(dhAddress));
                    }
                    log.info("----------UDP DH_Server start: [port:"+ConfigConstant.DH_IPC_UPD_PORT+"]");
                    while (true) {
                        // 610-byte buffer; receive truncates longer datagrams.
                        byte[] buf = new byte[610];
                        DatagramPacket dp = new DatagramPacket(buf,buf.length);
                        dhMulticastSocket.receive(dp);
                        byte[] bytes = dp.getData();
                        if("4A4C5F544350".equals(Hex.encodeHexString(bytes).substring(0,12).toUpperCase())){
                            byte[] reBytes = "4A4C5F544350".getBytes(StandardCharsets.UTF_8);
                            DatagramPacket packet = new DatagramPacket(reBytes, reBytes.length,dp.getSocketAddress());
                            dhMulticastSocket.send(packet);
                            continue;
                        }
                        String data = hexToAscii(Hex.encodeHexString(bytes).replace(" ",""));
                        // Only packets whose text contains deviceInfo are kept; the rest are
                        // skipped without parsing.
                        if(data.indexOf("deviceInfo")<0){
                            continue;
                        }
                        // Parsing starts at the first opening brace, which drops any header bytes
                        // before the JSON; a malformed body throws and sends control to the
                        // restart path below.
                        JSONObject jsonObject = new JSONObject(data.substring(data.indexOf("{")));
                        dhIpc.put(dp.getAddress().getHostAddress(), jsonObject);
                    }
                } catch (Exception e) {
                    // Tears down and restarts the socket the same way as the HK listener.
                    if(dhMulticastSocket != null){
                        if (InetAddress.getByName(dhAddress).isMulticastAddress()) {
                            dhMulticastSocket.leaveGroup(InetAddress.getByName(dhAddress));
                        }
                        dhMulticastSocket.close();
                        dhMulticastSocket = null;
                        System.out.println("dhMulticastSocket 异常重新监听");
                        dhIpcListener();
                    }
                }
            }
        }.start();
    }

    /**
     * DH search: probe, wait, collect, then replace the rows of type 2.
     */
    public void searchDHIpc() {
        try {
            if(dhMulticastSocket == null){
                dhMulticastSocket = new MulticastSocket(ConfigConstant.DH_IPC_UPD_PORT);
            }
            byte[] bytes = Hex.decodeHex(("20000000444849500000000000000000490000000000000049000000000000007b20226d6574686f6422203a20224448446973636f7665722e736561726368222c2022706172616d7322203a207b20226d616322203a2022222c2022756e6922203a2031207d207d0a").toCharArray());
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(dhAddress), ConfigConstant.DH_IPC_UPD_PORT);
            dhMulticastSocket.send(packet);
            try { Thread.sleep(500); } catch (InterruptedException ie) { ie.printStackTrace(); }
            List<QdTerminalAllEntity> list = new ArrayList<>();
            dhIpc.forEach((k,v)->{
                QdTerminalAllEntity qdTerminalAll = new QdTerminalAllEntity();
                JSONObject jsonObject = (JSONObject) v;
                // Each stored body must hold params.deviceInfo with DeviceType, MachineName and
                // DeviceClass, plus a top-level mac; a missing key throws out of this request.
                JSONObject params = (JSONObject)jsonObject.get("params");
                JSONObject deviceInfo = (JSONObject) params.get("deviceInfo");
                qdTerminalAll.setModel(deviceInfo.get("DeviceType").toString());
                qdTerminalAll.setName(deviceInfo.get("MachineName").toString());
                qdTerminalAll.setTerminalType(deviceInfo.get("DeviceClass").toString());
                qdTerminalAll.setIpAddress(k.toString());
                qdTerminalAll.setMacAddress(jsonObject.get("mac").toString());
                qdTerminalAll.setType(2);
                qdTerminalAll.setCreateTime(new Date());
                list.add(qdTerminalAll);
            });
            // Type 2 rows are replaced only when the scan found something.
            if(!CollectionUtils.isEmpty(list)){
                qdTerminalAllService.delete(new EntityWrapper<QdTerminalAllEntity>().eq("type",2));
                qdTerminalAllService.insertBatch(list);
            }
            dhIpc.clear();
        } catch (IOException e) {
            throw new RRException("37810_dh ");
        } catch (DecoderException e) {
            e.printStackTrace();
        }
    }

    /**
     * YS listener: started once after injection; it joins no group and catches only IOException.
     */
    @PostConstruct
    public void ysIpcListener() {
        new Thread() {
            @Override
            @SneakyThrows
            public void run() {
                try {
                    if(ysMulticastSocket == null){
                        // Bound to port A, the port this thread reads YS replies on.
                        ysMulticastSocket = new MulticastSocket(ConfigConstant.YS_IPC_UPD_PORT_A);
                    }
                    log.info("----------UDP YS_Server start: [port:"+ConfigConstant.YS_IPC_UPD_PORT_A+"]");
                    while (true) {
                        byte[] buf = new byte[2234];
                        DatagramPacket dp = new DatagramPacket(buf,buf.length);
                        ysMulticastSocket.receive(dp);
                        byte[] bytes = dp.getData();
                        if("4A4C5F544350".equals(Hex.encodeHexString(bytes).substring(0,12).toUpperCase())){
                            byte[] reBytes = "4A4C5F544350".getBytes(StandardCharsets.UTF_8);
                            DatagramPacket packet = new DatagramPacket(reBytes, reBytes.length,dp.getSocketAddress());
                            ysMulticastSocket.send(packet);
                            continue;
                        }
                        // The decoded text is not kept; any datagram other than the marker counts
                        // as a device at its sender address.
                        hexToAscii(Hex.encodeHexString(bytes).replace(" ",""));
                        // An empty string serves as the value because ConcurrentHashMap rejects
                        // null values.
                        ysIpc.put(dp.getAddress().getHostAddress(), "");
                    }
                } catch (IOException e) {
                    // Leaves ysAddress only if it is multicast, then closes the socket, nulls the
                    // field and restarts like the other listeners.
                    if(ysMulticastSocket != null){
                        if (InetAddress.getByName(ysAddress).isMulticastAddress()) {
                            ysMulticastSocket.leaveGroup(InetAddress.getByName(ysAddress));
                        }
                        ysMulticastSocket.close();
                        ysMulticastSocket = null;
                        System.out.println("ysMulticastSocket 异常重新监听");
                        ysIpcListener();
                    }
                }
            }
        }.start();
    }

    /**
     * YS search: probe to port B, wait, collect, then replace the rows of type 3.
     */
    public void searchYSIpc() {
        try {
            if(ysMulticastSocket == null){
                ysMulticastSocket = new MulticastSocket(ConfigConstant.YS_IPC_UPD_PORT_A);
            }
            byte[] bytes = Hex.decodeHex(("3c3f786d6c2076657273696f6e3d22312e302220656e636f64696e673d225554462d38223f3e0a3c534f41502d454e563a456e76656c6f706520786d6c6e733a534f41502d454e563d22687474703a2f2f7777772e77332e6f72672f323030332f30352f736f61702d656e76656c6f70652220786d6c6e733a534f41502d454e433d22687474703a2f2f7777772e77332e6f72672f323030332f30352f736f61702d656e636f64696e672220786d6c6e733a7873693d22687474703a2f2f7777772e77332e6f72672f323030312f584d4c536368656d612d696e7374616e63652220786d6c6e733a7873643d22687474703a2f2f7777772e77332e6f72672f323030312f584d4c536368656d612220786d6c6e733a786f703d22687474703a2f2f7777772e77332e6f72672f323030342f30382f786f702f696e636c7564652220786d6c6e733a7773613d22687474703a2f2f736368656d61732e786d6c736f61702e6f72672f77732f323030342f30382f61646472657373696e672220786d6c6e733a746e733d22687474703a2f2f736368656d61732e786d6c736f61702e6f72672f77732f323030352f30342f646973636f766572792220786d6c6e733a646e3d22687474703a2f2f7777772e6f6e7669662e6f72672f76657231302f6e6574776f726b2f7773646c2220786d6c6e733a777361353d22687474703a2f2f7777772e77332e6f72672f323030352f30382f61646472657373696e67223e3c534f41502d454e563a4865616465723e3c7773613a4d65737361676549443e75726e3a757569643a31313738342d362d643638612d316464322d313162322d613130352d3031303230333034303530363c2f7773613a4d65737361676549443e3c7773613a546f20534f41502d454e563a6d757374556e6465727374616e643d2274727565223e75726e3a736368656d61732d786d6c736f61702d6f72673a77733a323030353a30343a646973636f766572793c2f7773613a546f3e3c7773613a416374696f6e20534f41502d454e563a6d757374556e6465727374616e643d2274727565223e687474703a2f2f736368656d61732e786d6c736f61702e6f72672f77732f323030352f30342f646973636f766572792f50726f62653c2f7773613a416374696f6e3e3c2f534f41502d454e563a4865616465723e3c534f41502d454e563a426f64793e3c746e733a556e697669657750726f62653e3c746e733a54797065733e646e3a4e6574776f726b566964656f5472616e736d69747465723c2f746e733a54797065733e3c2f746e733a556e697669657750726f62653e3c2f534f41502d454e563a426f64793e3c2f534f41502d454e563a456e76656c6f70653e").toCharArray());
            // Sent to ysAddress on YS_IPC_UPD_PORT_B, while replies are read on this socket's own
            // port A.
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(ysAddress), ConfigConstant.YS_IPC_UPD_PORT_B);
            ysMulticastSocket.send(packet);
            try { Thread.sleep(500); } catch (InterruptedException ie) { ie.printStackTrace(); }
            List<QdTerminalAllEntity> list = new ArrayList<>();
            ysIpc.forEach((k,v)->{
                QdTerminalAllEntity qdTerminalAll = new QdTerminalAllEntity();
                // Only the address is known for these devices, so MAC, model and name stay unset.
                qdTerminalAll.setIpAddress(k.toString());
                qdTerminalAll.setType(3);
                qdTerminalAll.setTerminalType("IPC");
                qdTerminalAll.setCreateTime(new Date());
                list.add(qdTerminalAll);
            });
            // Type 3 rows are replaced only when at least one sender was recorded.
            if(!CollectionUtils.isEmpty(list)){
                qdTerminalAllService.delete(new EntityWrapper<QdTerminalAllEntity>().eq("type",3));
                qdTerminalAllService.insertBatch(list);
            }
            ysIpc.clear();
        } catch (IOException | DecoderException e) {
            throw new RRException("3702_YS ");
        }
    }

    public void searchONVIFIpc() {

    }

    /**
     * Sends an update datagram to the HK group, built from the entity's MAC and IP. It does not
     * wait for a device reply and returns success once the packet is sent.
     */
    @RequestMapping("hkIpcUpdateIp")
    public R hkIpcUpdateIp(@RequestBody QdTerminalAllEntity qdTerminalAll) throws IOException, DecoderException {
        try {
            // Only socket creation is mapped to RRException; encoding and send failures propagate
            // as the declared exceptions.
            if(hkMulticastSocket == null){
                hkMulticastSocket = new MulticastSocket(ConfigConstant.HP_IPC_UPD_PORT);
            }
        } catch (SocketException e) {
            throw new RRException("37020 1");
        }
        String probeHead = "3C 3F 78 6D 6C 20 76 65 72 73 69 6F 6E 3D 22 31 2E 30 22 20 65 6E 63 6F 64 69 6E 67 3D 22 75 74 66 2D 38 22 3F 3E 3C 50 72 6F 62 65 3E 3C 55 75 69 64 3E 31 32 44 31 37 36 32 36 2D 30 44 45 31 2D 34 38 44 42 2D 39 37 45 33 2D 34 30 42 31 30 36 34 36 37 39 33 32 3C 2F 55 75 69 64 3E 3C 54 79 70 65 73 3E 75 70 64 61 74 65 3C 2F 54 79 70 65 73 3E 3C 50 57 45 72 72 6F 72 50 61 72 73 65 3E 74 72 75 65 3C 2F 50 57 45 72 72 6F 72 50 61 72 73 65 3E 3C 4D 41 43 3E ";
        // Spaces are stripped so that the segments are plain hex digits that can be concatenated
        // and decoded.
        probeHead = probeHead.replace(" ","");
        String probeMid = "3C 2F 4D 41 43 3E 3C 50 61 73 73 77 6F 72 64 20 62 53 61 6C 74 3D 22 74 72 75 65 22 3E 6B 46 6E 73 4D 61 51 72 7A 6D 47 69 38 39 2B 36 74 78 65 70 43 31 52 4E 6E 5A 4D 53 69 2F 66 41 31 36 2B 55 64 6A 46 4F 6D 71 42 6D 6F 56 43 63 2F 7A 65 5A 38 58 36 6F 5A 6D 4C 42 64 57 61 58 6E 76 77 54 78 6A 4C 49 51 42 73 4C 73 44 50 30 78 6A 48 77 3D 3D 3C 2F 50 61 73 73 77 6F 72 64 3E 3C 49 50 76 34 41 64 64 72 65 73 73 3E ";
        probeMid = probeMid.replace(" ","");
        String probeTail = "3C 2F 49 50 76 34 41 64 64 72 65 73 73 3E 3C 43 6F 6D 6D 61 6E 64 50 6F 72 74 3E 38 30 30 30 3C 2F 43 6F 6D 6D 61 6E 64 50 6F 72 74 3E 3C 49 50 76 34 53 75 62 6E 65 74 4D 61 73 6B 3E 32 35 35 2E 32 35 35 2E 32 35 35 2E 30 3C 2F 49 50 76 34 53 75 62 6E 65 74 4D 61 73 6B 3E 3C 49 50 76 34 47 61 74 65 77 61 79 3E 31 39 32 2E 31 36 38 2E 36 36 2E 32 35 34 3C 2F 49 50 76 34 47 61 74 65 77 61 79 3E 3C 49 50 76 36 41 64 64 72 65 73 73 3E 3A 3A 3C 2F 49 50 76 36 41 64 64 72 65 73 73 3E 3C 49 50 76 36 47 61 74 65 77 61 79 3E 3A 3A 3C 2F 49 50 76 36 47 61 74 65 77 61 79 3E 3C 49 50 76 36 4D 61 73 6B 4C 65 6E 3E 36 34 3C 2F 49 50 76 36 4D 61 73 6B 4C 65 6E 3E 3C 44 48 43 50 3E 66 61 6C 73 65 3C 2F 44 48 43 50 3E 3C 48 74 74 70 50 6F 72 74 3E 38 30 3C 2F 48 74 74 70 50 6F 72 74 3E 0A 3C 2F 50 72 6F 62 65 3E 0D 0A ";
        probeTail = probeTail.replace(" ","");
        // The MAC and IP are hex-encoded and spliced between the fixed segments; e.g. the
        // characters "192" contribute "313932". A null MAC or IP fails in asciiToHex with
        // NullPointerException.
        String data = probeHead+asciiToHex(qdTerminalAll.getMacAddress())+probeMid+asciiToHex(qdTerminalAll.getIpAddress())+probeTail;
        // Decoding needs an even number of hex digits, so a character that encodes to an odd count
        // makes decodeHex throw DecoderException.
        byte[] bytes = Hex.decodeHex(data.toCharArray());
        DatagramPacket packet = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(hkAddress), ConfigConstant.HP_IPC_UPD_PORT);
        hkMulticastSocket.send(packet);
        return R.ok();
    }

    /**
     * Hex-encodes each char by its code with no padding, e.g. "A1" becomes "4131". Printable ASCII
     * always gives two digits, but a code below 0x10 gives one and a code above 0xFF gives three
     * or four.
     */
    private static String asciiToHex(String asciiStr) {
        char[] chars = asciiStr.toCharArray();
        StringBuilder hex = new StringBuilder();
        for (char ch : chars) {
            hex.append(Integer.toHexString(ch));
        }
        return hex.toString();
    }

    /**
     * Reads the string two hex digits at a time and appends the char with that code, e.g. "3132"
     * becomes "12"; an odd length throws StringIndexOutOfBoundsException at the last pair.
     */
    private static String hexToAscii(String hex) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            String hexPair = hex.substring(i, i + 2);
            output.append((char) Integer.parseInt(hexPair, 16));
        }
        return output.toString();
    }
}
