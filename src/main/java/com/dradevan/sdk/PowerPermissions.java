/*
 * Requests the runtime permissions the SDK uses and then carries on with SDK start-up in the same
 * call. It posts event 300, initialises the ad SDK without loading ads, starts OpenInstall and
 * sends the activation report. Given a config, it also starts event reporting and posts event 315
 * with any update info. The permission request does not block, so everything after it runs at
 * once, whatever the user later answers.
 */
package com.dradevan.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.dradevan.ad.sigmob.SigmobAdPresent;
import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;
import com.dradevan.base.bean.SdkConfigBean;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.openinstall.PowerOpenInstallPresent;
import com.dradevan.report.PowerReport;

import java.util.ArrayList;
import java.util.List;

/**
 * 同意隐私协议后：申请 SDK 用到的运行时权限，继续初始化（广告、OpenInstall、上报）
 */
public class PowerPermissions {

    /**
     * Request code passed to requestPermissions, so a permission-result callback can match this
     * request.
     */
    public static final int REQUEST_CODE = 1024;

    /** 设备信息（DeviceUtil）与存储 */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * PowerBase.mActivity must be set before this runs, because the permission checks and requests
     * are made against it.
     */
    public static void initPermission(SdkConfigBean.DataBean config) {
        Activity activity = PowerBase.mActivity;
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Only permissions not yet granted are requested, so when both are granted no system
        // dialog appears. The call returns before the user answers.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
        // Set to true right away, whatever the user later chooses in the permission dialog.
        Constants.hasPermission = true;
        // Event 300 is posted before any of the SDK initialisation below starts.
        PowerBase.poweEventBus.post(300);
        //只初始化广告，不加载
        SigmobAdPresent.initToBid(activity, "", "", true, "", "", 1, Constants.ad_app_id);
        PowerOpenInstallPresent.getInstance().initSDK(true);
        PowerReport.getInstance().activeReport();
        // With a null config only the activation report is sent; event reporting and the update
        // notice are skipped.
        if (config != null) {
            PowerReport.getInstance().reportEvent(config);
            PowerReport.getInstance().startReport(config);
            // Event 315 is posted only when update_info is non-empty, and carries that text.
            if (!Kits.Empty.check(config.update_info)) {
                LogTool.d("版本更新：" + config.update_info);
                PowerBase.poweEventBus.post(315, config.update_info);
            }
        }
    }
}
