/*
 * Wraps the OpenInstall SDK behind one eagerly created singleton. applicationCreate
 * pre-initialises the SDK with the Application. Once privacy consent is given, initSDK initialises
 * it with the current activity, requests install parameters and checks the launch intent for
 * wake-up data. The install callback and the shared wakeUpAdapter both pass the received custom
 * data string to MMKVUtils.saveOpenInstallBindData. onNewIntent reuses that adapter for intents
 * delivered later, and onDestroy clears it. The four report methods validate their arguments,
 * forward register, share and effect-point events to the SDK, and catch and log exceptions instead
 * of throwing.
 */
package com.dradevan.openinstall;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.fm.openinstall.Configuration;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.OpenInstallHelper;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.listener.ResultCallback;
import com.fm.openinstall.model.AppData;
import com.dradevan.base.PowerBase;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.fastjson.FastJsonUtils;

import java.util.Map;

public class PowerOpenInstallPresent {

    private static final String TAG = "PowerOpenInstallPresent";

    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static final PowerOpenInstallPresent INSTANCE = new PowerOpenInstallPresent();


    public static PowerOpenInstallPresent getInstance() {
        return INSTANCE;
    }


    /**
     * Shared wake-up listener used by both initSDK and onNewIntent; onDestroy sets it to null,
     * after which onNewIntent returns early.
     */
    private AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        @Override
        public void onWakeUp(AppData appData) {
            // Null wake-up data is ignored, so nothing is stored.
            if (appData == null) {
                return;
            }
            appData.getChannel();
            String data = appData.getData();

            LogTool.d(TAG, "getWakeUp : wakeupData = " + appData.toString());
            // Uses the same storage helper as the install callback in getInstallParams, so both
            // paths write bind data the same way.
            MMKVUtils.saveOpenInstallBindData(data);
        }
    };

    // 私有构造器，防止外部实例化
    private PowerOpenInstallPresent() {
    }

    /**
    *  预初始化
    * */
    public void applicationCreate(Application application) {
        // Only hands the Application to the SDK; the full init waits for initSDK, which requires
        // privacy consent.
        OpenInstall.preInit(application);
    }


    /**
     * 初始化OpenInstall SDK
     */
    public void initSDK(boolean privacyAgreed) {
        // Without consent the SDK is never initialised, so the install-parameter request and the
        // wake-up check are skipped too.
        if (!privacyAgreed) {
            LogTool.w(TAG, "用户未同意隐私政策，跳过OpenInstall SDK初始化");
            return;
        }

        // Any exception, for example PowerBase.mActivity being null when getIntent is called, is
        // caught and only logged, so callers cannot tell that init failed.
        try {
            Configuration configuration = new Configuration.Builder().build();

            // Clipboard use is turned off before init; setClipData is the path for passing
            // clipboard track data to the SDK explicitly.
            OpenInstall.clipBoardEnabled(false);
            OpenInstall.init(PowerBase.mActivity, configuration);

            // Install parameters are requested right after init, before the launch intent is
            // checked for wake-up data.
            getInstallParams();

            // The log also calls isMainProcess, which queries ActivityManager each time.
            LogTool.d(TAG, "OpenInstall SDK初始化成功:" + isMainProcess());

            // Only the current activity's launch intent is checked here; intents delivered later
            // must go through onNewIntent.
            Intent intent = PowerBase.mActivity.getIntent();
            OpenInstall.getWakeUp(intent, wakeUpAdapter);
        } catch (Exception e) {
            LogTool.e("OpenInstall SDK初始化失败" + e.toString());
        }
    }


    /**
     * 获取OpenInstall安装参数
     * 用户可以在此回调中拿到携带的渠道参数和自定义参数
     */
    public void getInstallParams() {

        try {
            OpenInstall.getInstall(new AppInstallAdapter() {
                @Override
                public void onInstall(AppData appData) {
                    LogTool.d(TAG, "开始获取安装参数:" + FastJsonUtils.toJson(appData));
                    String channelCode = "";
                    String bindData = "";
                    // A null appData leaves both logged values as empty strings and stores
                    // nothing.
                    if (appData != null) {
                        channelCode = appData.getChannel();    // 获取渠道编号
                        bindData = appData.getData();         // 获取自定义数据
                        MMKVUtils.saveOpenInstallBindData(bindData);
                    }
                    LogTool.d(TAG, "安装参数: channel=" + channelCode + ", data=" + bindData);
                }
            });
        } catch (Exception e) {
            LogTool.e(TAG + ":获取安装参数失败" + e.toString());
        }
    }


    /**
     * 上报注册事件
     */
    public void reportRegister() {

        // Exceptions from the SDK are logged, not rethrown, so a failed report never reaches the
        // caller.
        try {
            OpenInstall.reportRegister();
            LogTool.d(TAG, "注册事件上报成功");
        } catch (Exception e) {
            LogTool.e(TAG + ":注册事件上报失败", e.toString());
        }
    }

    /**
     * 上报分享事件
     *
     * @param platform 分享平台
     */
    public void reportShare(final String platform) {
        // Only null is rejected; an empty platform string is still reported.
        if (platform == null) {
            LogTool.w(TAG, "分享平台不能为空");
            return;
        }

        try {
            // The share code is the stored user's account; an exception here, such as missing user
            // info, is caught below.
            String shareCode = MMKVUtils.getUserInfo().account;

            OpenInstall.reportShare(shareCode, platform, new ResultCallback<Void>() {
                @Override
                public void onResult(Void aVoid, com.fm.openinstall.model.Error error) {
                    // A non-null Error in the callback is treated as failure; otherwise success is
                    // logged.
                    if (error != null) {
                        LogTool.e(TAG, "分享上报失败: " + error.toString());
                    } else {
                        LogTool.d(TAG, "分享上报成功");
                    }
                }
            });
        } catch (Exception e) {
            LogTool.e(TAG + ":分享上报失败", e.toString());
        }
    }


    /**
     * 上报效果点事件
     *
     * @param pointId 效果点ID
     * @param value   效果值
     */
    public void reportEffectPoint(String pointId, long value) {
        // TextUtils.isEmpty rejects both null and an empty id.
        if (TextUtils.isEmpty(pointId)) {
            LogTool.w(TAG, "效果点ID不能为空");
            return;
        }

        try {
            OpenInstall.reportEffectPoint(pointId, value);
            LogTool.d(TAG, "效果点上报成功: pointId=" + pointId + ", value=" + value);
        } catch (Exception e) {
            LogTool.e(TAG + ":效果点上报失败", e.toString());
        }
    }


    /**
     * 上报效果点事件（带自定义参数）
     *
     * @param pointId 效果点ID
     * @param value   效果值
     * @param params  自定义参数（最多5个）
     */
    public void reportEffectPoint(String pointId, long value, Map<String, String> params) {
        if (TextUtils.isEmpty(pointId)) {
            LogTool.w(TAG, "效果点ID不能为空");
            return;
        }
        // With null or empty params, falls back to the two-argument overload, so an empty map is
        // never sent to the SDK.
        if (params == null || params.size() == 0) {
            reportEffectPoint(pointId, value);
            return;
        }
        // More than five entries only logs a warning; the map is still passed on as it is, so six
        // entries reach the SDK as six.
        if (params.size() > 5) {
            LogTool.w(TAG, "自定义参数最多只能添加5个");
        }

        try {
            OpenInstall.reportEffectPoint(pointId, value, params);
            LogTool.d(TAG, "效果点上报成功(带参数): pointId=" + pointId + ", value=" + value);
        } catch (Exception e) {
            LogTool.e(TAG + ":效果点上报失败", e.toString());
        }
    }

    /**
     * 处理新Intent
     * 在Activity的onNewIntent中调用此方法，用于App唤醒时的参数获取
     *
     * @param intent 新的Intent
     */
    public void onNewIntent(Intent intent) {
        // wakeUpAdapter is null after onDestroy, so intents arriving after that are dropped with a
        // warning.
        if (intent == null || wakeUpAdapter == null) {
            LogTool.w(TAG, "onNewIntent: Intent为空或适配器未初始化");
            return;
        }

        LogTool.d(TAG, "处理onNewIntent事件");
        // Unlike the other SDK calls in this class, this one is not inside a try block, so SDK
        // exceptions reach the caller.
        OpenInstall.getWakeUp(intent, wakeUpAdapter);
    }

    /**
     * 应用销毁时释放资源
     */
    public void onDestroy() {
        LogTool.d(TAG, "OpenInstall资源释放完成");
        // Only the listener is cleared; no other state in the singleton is reset.
        wakeUpAdapter = null;
    }

    /**
     * 设置剪贴板数据
     */
    public void setClipData(ClipboardManager clipboardManager) {
        // A null manager leaves the SDK's track data untouched.
        if (clipboardManager != null) {
            ClipData data = clipboardManager.getPrimaryClip();
                // 获取剪贴板，判断是否有效，设置给SDK
                if (OpenInstallHelper.isTrackData(data)) {
                    OpenInstall.setTrackData(data);
                    LogTool.d(TAG, "设置剪贴板数据成功");
                } else {
                    // Clip data that fails the isTrackData check is not passed on; null is given
                    // to the SDK instead.
                    OpenInstall.setTrackData(null);
                    LogTool.d(TAG, "剪贴板中无有效跟踪数据");
                }
            }
    }

    /**
     * 判断是否为主进程
     *
     * @return true: 主进程, false: 非主进程
     */
    public boolean isMainProcess() {
        // Finds this process in the running list by pid and compares its name with the package
        // name. For example, a process named package plus ":push" gives false, and a pid missing
        // from the list also gives false.
        int pid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) PowerBase.mApplication
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                // 获取应用包名
                String packageName = PowerBase.mApplication.getApplicationInfo().packageName;
                // 主进程的进程名通常就是包名
                return packageName.equals(appProcess.processName);
            }
        }
        return false;
    }
}
