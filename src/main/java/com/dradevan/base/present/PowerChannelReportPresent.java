/*
 * Looks up channel values from the settings file through AssetsUtil, using PowerBase.mApplication
 * as the context.
 */
package com.dradevan.base.present;

import com.dradevan.base.PowerBase;
import com.dradevan.base.util.AssetsUtil;

/**
 * 平台渠道（抖音小手柄、快手、TapTap、头条、广点通）：此处没有平台 SDK 运行，
 * 渠道号取设置文件的 <platform>_channel_id，没有时为空
 */
public class PowerChannelReportPresent {

    /**
     * The key is built from the argument, so "ks" reads "ks_channel_id".
     */
    public static String getChannel(String platform) {
        return AssetsUtil.getValue(PowerBase.mApplication, platform + "_channel_id");
    }

    /**
     * The version comes from the fixed key channel_sdk_version.
     */
    public static String getVersion() {
        return AssetsUtil.getValue(PowerBase.mApplication, "channel_sdk_version");
    }
}
