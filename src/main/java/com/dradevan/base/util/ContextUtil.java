/*
 * Tells whether a context can no longer host UI.
 */
package com.dradevan.base.util;

import android.app.Activity;
import android.content.Context;

public class ContextUtil {

    /**
     * null，或正在关闭/已销毁的 Activity
     */
    public static boolean isDestroy(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        // Any non-Activity context, such as the Application, counts as alive.
        return false;
    }
}
