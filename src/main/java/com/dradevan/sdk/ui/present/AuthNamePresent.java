/*
 * Runs the play-time limit for minors. For a minor with seconds left, one runnable waits on the
 * main looper and then shows the offline dialog. That runnable is tied to the token of the login
 * that started it.
 */
package com.dradevan.sdk.ui.present;

import android.text.TextUtils;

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

    /**
     * The pending countdown, or null when none is queued; it is cleared when it fires or when a
     * later result replaces it.
     */
    private static Runnable timeUp;
    /** timeUp 所属那次登录的 token */
    private static String timeUpToken;

    /**
     * 成年人放行；未成年人有剩余时长（秒）则继续游戏直到用完，没有则弹下线提示。
     * 本次登录的倒计时已在走时（如确认防沉迷提醒后的重新验证）不重新计时
     */
    public static void handleGovMinor(int isAdult, int leftPlayTime, String msg, boolean showSwitchAccount) {
        // A pending countdown with the same token means the same login is being checked again, so
        // the running countdown keeps going.
        if (timeUp != null && TextUtils.equals(timeUpToken, MMKVUtils.getToken())) {
            return;
        }
        // A countdown left over from another token is cancelled before the new result is handled.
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
        timeUpToken = MMKVUtils.getToken();
        // Seconds become milliseconds as a long, so 1800 s waits 1,800,000 ms and large values
        // cannot overflow an int.
        MainLooper.getInstance().postDelayed(timeUp, leftPlayTime * 1000L);
    }
}
