/*
 * Reads single values from a properties file bundled in the app's assets.
 */
package com.dradevan.base.util;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * SDK 设置文件 assets/aw_sdk_config.properties
 */
public class AssetsUtil {
    private static final String CONFIG_FILE = "aw_sdk_config.properties";

    /**
     * 设置文件中 key 的值，没有该文件或该项时为 ""
     */
    public static String getValue(Context context, String key) {
        if (context == null) {
            return "";
        }
        Properties properties = new Properties();
        // The file is opened and parsed again on every call. Try-with-resources closes the stream
        // even when loading fails.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogTool.e("读取设置文件失败", e);
        }
        // Trailing whitespace is trimmed as well, so a line "key=abc " yields "abc".
        return properties.getProperty(key, "").trim();
    }
}
