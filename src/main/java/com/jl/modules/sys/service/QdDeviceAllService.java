/*
 * Declares a MyBatis-Plus service for QdDeviceAllEntity records with a paged query, a search by IP
 * string, an update picked by an update-type string, and a password change. searchDevice and
 * updateDevice declare checked DecoderException and IOException, which callers must catch or
 * rethrow.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdDeviceAllEntity;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.codec.DecoderException;

public interface QdDeviceAllService extends IService<QdDeviceAllEntity> {

    void searchDevice(String ip) throws DecoderException;

    PageUtils queryPage(Map<String, Object> params);

    boolean updateDevice(QdDeviceAllEntity device, String udpUpdateType) throws IOException;

    /**
     * 设置设备密钥
     * @param deviceNo 被设置密钥的设备编号
     * @param password 设置的密钥
     * @param newPassword 新的密钥
     * @return 是否设置成功
     */
    boolean updateDevicePassword(String deviceNo, String password,String newPassword);
}
