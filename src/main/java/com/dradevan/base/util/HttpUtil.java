/*
 * Builds the parameters sent with every request and appends parameters to a URL as a query string.
 * getParams reads channel, device, role and session values at call time, so each request carries
 * the current role and token. buildUrlWithQueryParams URL-encodes each key and value as UTF-8.
 */
package com.dradevan.base.util;

import android.os.Build;

import com.dradevan.base.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {
    private static final String SDK_VERSION = "1.0.0";

    /**
     * 每个请求都带的公共参数：渠道、设备、游戏角色、token 与 SDK 版本
     */
    public static HashMap<String, Object> getParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("channel_id", Constants.CHANNEL_ID);
        params.put("channel_type", Constants.CHANNEL_TYPE);
        params.put("android_id", DeviceUtil.getAndroidId());
        params.put("manufacturer", DeviceUtil.getManufacturer());
        params.put("model", DeviceUtil.getModel());
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("network", DeviceUtil.GetNetworkType());
        params.put("server_id", Constants.server_id);
        params.put("role_id", Constants.role_id);
        params.put("game_level", Constants.game_level);
        // MMKVUtils.init must have run first, because getToken reads its static kv.
        params.put("token", MMKVUtils.getToken());
        params.put("sdk_version", SDK_VERSION);
        // Seconds since the epoch, not milliseconds.
        params.put("time", System.currentTimeMillis() / 1000L);
        return params;
    }

    /**
     * url 后接编码后的参数（已有 ? 时用 & 接），null 值为空串
     */
    public static String buildUrlWithQueryParams(String url, Map<String, Object> params) {
        // Null or empty params return url unchanged, with no "?" added.
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Chooses "&" when url already has a query. For example, "a?x=1" with {k: "v w"} becomes
        // "a?x=1&k=v+w". Pairs follow the map's iteration order, which a HashMap does not fix.
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            sb.append(encode(entry.getKey())).append('=').append(encode(value == null ? "" : String.valueOf(value))).append('&');
        }
        // Drops the "&" left after the last pair. params is non-empty here, so there is at least
        // one pair.
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the checked exception is rethrown
     * unchecked.
     */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
