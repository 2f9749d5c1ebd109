/*
 * Resolves a channel setting by key from the app's manifest meta-data, with a special path for
 * AW_CHANNEL_ID. For that key it first reads the channel type from meta-data. For five known types
 * it asks PowerChannelReportPresent for the reported channel, and uses the channelId asset value
 * while none is known yet. Any other type uses the asset value if it is non-empty, and otherwise
 * the AW_CHANNEL_ID meta-data.
 */
package com.dradevan.base.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dradevan.base.PowerBase;
import com.dradevan.base.present.PowerChannelReportPresent;

public class ChannelUtils {
    /**
     * 获取渠道配置值：AW_CHANNEL_ID 优先按渠道类型获取，否则读取应用元数据
     * @param key
     * @return
     */
    public static String getChannelId(String key) {
        //判空
        if(PowerBase.mApplication ==null){
            return "";
        }

        if (TextUtils.isEmpty(key)) {
            return "";
        }

        if(key.equals("AW_CHANNEL_ID")){
            //channelId
            String type = getChannelId("AW_SDK_CHANNEL_TYPE");
            String assetKey = "channelId";
            switch ( type ){
                case "dyxsb" :
                    String dyxsbChannelId = PowerChannelReportPresent.getChannel("dyxsb");
                    LogTool.d("抖音小手柄channelId ："+dyxsbChannelId);
                    if (Kits.Empty.check(dyxsbChannelId)) {//此时还没获取到渠道信息
                        // The asset value is returned even when empty, so these five types never
                        // reach the meta-data. For example, type kuaishou with no reported channel
                        // yet yields the channelId asset.
                        return AssetsUtil.getValue(PowerBase.mApplication, assetKey);
                    }
                    if(!Kits.Empty.check(dyxsbChannelId)) {
                        return dyxsbChannelId;
                    }
                    break;
                case "kuaishou" :
                    String kuaishouChannelId = PowerChannelReportPresent.getChannel("kuaishou");
                    LogTool.d("快手channelId ："+kuaishouChannelId);
                    if (Kits.Empty.check(kuaishouChannelId)) {//此时还没获取到渠道信息
                        return AssetsUtil.getValue(PowerBase.mApplication, assetKey);
                    }
                    if(!Kits.Empty.check(kuaishouChannelId)) {
                        return kuaishouChannelId;
                    }
                    break;
                case "taptap" :
                    String taptapChannelId = PowerChannelReportPresent.getChannel("taptap");
                    LogTool.d("TapTap channelId ："+taptapChannelId);
                    if (Kits.Empty.check(taptapChannelId)) {//此时还没获取到渠道信息
                        return AssetsUtil.getValue(PowerBase.mApplication, assetKey);
                    }
                    if(!Kits.Empty.check(taptapChannelId)) {
                        return taptapChannelId;
                    }
                    break;
                case "toutiao":
                    String toutiaoChannelId = PowerChannelReportPresent.getChannel("toutiao");
                    LogTool.d("头条channelId ："+toutiaoChannelId+" version:"+PowerChannelReportPresent.getVersion());
                    if (Kits.Empty.check(toutiaoChannelId)) {//此时还没获取到渠道信息
                        return AssetsUtil.getValue(PowerBase.mApplication, assetKey);
                    }
                    if(!Kits.Empty.check(toutiaoChannelId)) {
                        return toutiaoChannelId;
                    }
                    break;
                case "tencent":
                    String tencentChannelId = PowerChannelReportPresent.getChannel("tencent");
                    LogTool.d("广点通channelId ："+tencentChannelId);
                    if (Kits.Empty.check(tencentChannelId)) {//此时还没获取到渠道信息
                        return AssetsUtil.getValue(PowerBase.mApplication, assetKey);
                    }
                    if(!Kits.Empty.check(tencentChannelId)) {
                        return tencentChannelId;
                    }
                    break;
                default:
                    String value = AssetsUtil.getValue(PowerBase.mApplication, assetKey);
                    // Only this branch lets an empty asset value fall through to the meta-data
                    // lookup below, with the key still AW_CHANNEL_ID.
                    if(!Kits.Empty.check(value)) {
                        return value;
                    }
                    break;
            }
        }

        // 获取元数据
        String value = "";
        try {
            PackageManager pm = PowerBase.mApplication.getPackageManager();
            if (pm != null) {
                ApplicationInfo ai = pm.getApplicationInfo(PowerBase.mApplication.getPackageName(), PackageManager.GET_META_DATA);
                Bundle data = ai.metaData;
                // Bundle.get returns an Object, and String.valueOf turns a numeric meta-data entry
                // into its text form. An entry that Kits.Empty.check flags leaves value empty.
                if (data != null && data.containsKey(key) && !Kits.Empty.check(data.get(key))) {
                    value = String.valueOf(data.get(key));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged, and the empty default is returned.
            LogTool.e(e);
        }

        return value;
    }
}
