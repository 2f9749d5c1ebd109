/*
 * Thin wrappers over fastjson for turning objects into JSON and back.
 */
package com.dradevan.base.util.fastjson;

import com.alibaba.fastjson.JSON;
import com.dradevan.base.util.LogTool;

public class FastJsonUtils {

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * 解析失败（不是该类的 JSON）时返回 null
     */
    public static <T> T toObj(String json, Class<T> clazz) {
        try {
            // Any parse exception is logged together with the input and becomes null, so callers
            // must check for null before using the result.
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            LogTool.e("JSON 解析失败：" + json, e);
            return null;
        }
    }
}
