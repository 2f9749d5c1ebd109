package com.dradevan.sdk.ui.present;

import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.MainLooper;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.sdk.ui.dialog.IndulgeHintDialog;

/**
 * 未成年人防沉迷（政府实名）
 */
public class AuthNamePresent {

    private static Runnable timeUp;

    /**
     * 成年人放行；未成年人有剩余时长（秒）则继续游戏直到用完，没有则弹下线提示
     */
    public static void handleGovMinor(int isAdult, int leftPlayTime, String msg, boolean showSwitchAccount) {
        if (timeUp != null) {
            MainLooper.getInstance().removeCallbacks(timeUp);
            timeUp = null;
        }
        if (isAdult == 1) {
            return;
        }
        if (leftPlayTime <= 0) {
            IndulgeHintDialog.show(msg, ResourceUtil.getString("dradevan_child_offline_title"), showSwitchAccount);
            return;
        }
        LogTool.d("未成年人剩余游戏时长(秒)：" + leftPlayTime);
        timeUp = () -> {
            timeUp = null;
            //期间已登出则不再提示
            if (!Kits.Empty.check(MMKVUtils.getToken())) {
                IndulgeHintDialog.show(msg, ResourceUtil.getString("dradevan_child_offline_title"), showSwitchAccount);
            }
        };
        MainLooper.getInstance().postDelayed(timeUp, leftPlayTime * 1000L);
    }
}
