/*
 * Shows short toasts from any thread.
 */
package com.dradevan.base.util;

import android.widget.Toast;

import com.dradevan.base.PowerBase;

public class ToastUtil {

    public static void toast(String msg) {
        // Null or empty messages, and calls made before the Application is set, are dropped
        // silently.
        if (PowerBase.mApplication == null || Kits.Empty.check(msg)) {
            return;
        }
        // Uses the Application context, so the toast does not depend on any Activity still being
        // alive.
        MainLooper.runOnUiThread(() -> Toast.makeText(PowerBase.mApplication, msg, Toast.LENGTH_SHORT).show());
    }
}
