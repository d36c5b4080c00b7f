package com.tortetix.gomopay.common;

import android.content.Context;

import com.tortetix.sdk.GomoLogger;
import com.tortetix.crypto.Base64Util;
import com.tortetix.gomopay.GomoPayApi;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Device information utility class, collects basic device related information
 */
public class DeviceBase64 {

    /**
     * Get basic device information as Base64 of its UTF-8 JSON text; the JSON contains
     * <pre>
     * String did 设备ID
     * String dtype 设备类型
     * String lang 手机语言
     * String country 手机国家, 通过Sim获取
     * String country_sim 手机国家, 通过Sim获取
     * String net_type Network type
     * String channel 渠道标识
     * String phone_model 设备型号
     * String app_version_number 软件版本
     * String app_version_name 软件版本名称
     * String system_version_name 系统版本名称
     * </pre>
     * @return Base64 encoded basic information of the device, or null on failure
     */
    public static String base64() {
        // UTF-8 is required on every Java platform, so this catch is not expected to run in
        // practice.
        try {
            JSONObject rlt = device();
            // Null when GomoPayApi is not initialized or when collecting any single field failed.
            if ( rlt == null ) {
                return null;
            }
            return Base64Util.encodeToString(rlt.toString().getBytes("utf-8"));
        } catch ( UnsupportedEncodingException e ) {
            GomoLogger.log("DeviceBase64", e.toString());
        }

        return null;
    }

    /**
     * Get basic device information in json format, see {@link #base64()} for the keys
     * @return Basic information of the device, or null when GomoPayApi is not initialized
     */
    public static JSONObject device() {
        // Checked first so the application context is never requested before initialization.
        if (!GomoPayApi.isInit()) return null;
        return device(GomoPayApi.getApplicationContext());
    }

    /**
     * Get basic device information in json format, see {@link #base64()} for the keys
     * @param context context used to read the device information
     * @return Basic information of the device in json format, or null on failure
     */
    public static JSONObject device(Context context) {
        // Any exception from a Machine getter discards the whole object and returns null, never a
        // partial JSON.
        try {
            JSONObject rlt = new JSONObject();
            rlt.put("did", Machine.getDeviceId(context));
            rlt.put("dtype", Machine.getDeviceType());
            rlt.put("lang", Machine.getLanguage(context));
            // country and country_sim are both read from the SIM, so they carry the same value.
            rlt.put("country", Machine.getCountryFromSim(context));
            rlt.put("country_sim", Machine.getCountryFromSim(context)); // 通过Sim获取
            rlt.put("net_type", Machine.getNetworkTypeString(context)); // Network type
            rlt.put("channel", Machine.getChannel(context));
            rlt.put("phone_model", Machine.getPhoneModel());
            rlt.put("app_version_number", Machine.getAppVersion(context));
            rlt.put("app_version_name", Machine.getVersionName(context));
            rlt.put("system_version_name", Machine.getSystemVersionName());
            return rlt;
        } catch ( Exception e ) {
            GomoLogger.log("DeviceBase64", e.toString());
        }

        return null;
    }
}
