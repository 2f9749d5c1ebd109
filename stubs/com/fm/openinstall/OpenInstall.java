// Stand-in for the install-attribution SDK (OpenInstall). No service here: the install answer carries the
// channel and data of the track data last set, a wake-up answer those of the intent's link (its query's
// channel and data), and reports are kept in memory and answered. Answers arrive on the main looper.
package com.fm.openinstall;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.listener.ResultCallback;
import com.fm.openinstall.model.AppData;
import com.fm.openinstall.model.Error;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OpenInstall {

    private static final List<String> REPORTS = new ArrayList<>();
    private static AppData trackData;

    /**
     * Does nothing in this stub, whereas the SDK's preInit starts its early setup before init is
     * called.
     */
    public static void preInit(Context ctx) {
    }

    /**
     * This stub ignores the flag and never reads the clipboard, while the SDK reads the clipboard
     * for attribution unless the flag is set to false.
     */
    public static void clipBoardEnabled(boolean enabled) {
    }

    public static void init(Context ctx, Configuration configuration) {
        if (ctx == null) {
            throw new IllegalArgumentException("context is null");
        }
    }

    public static void getInstall(final AppInstallAdapter adapter) {
        final AppData data = trackData != null ? trackData : new AppData("", "");
        post(() -> adapter.onInstall(data));
    }

    public static void getWakeUp(Intent intent, final AppWakeUpAdapter adapter) {
        final AppData data = intent.getData() == null ? null : parse(intent.getData().toString());
        if (data != null) {
            post(() -> adapter.onWakeUp(data));
        }
    }

    public static void setTrackData(ClipData clipData) {
        trackData = OpenInstallHelper.isTrackData(clipData) ? parse(clipData.getItemAt(0).getText().toString().trim()) : null;
    }

    public static void reportRegister() {
        REPORTS.add("register");
    }

    public static void reportShare(String shareCode, String platform, final ResultCallback<Void> callback) {
        final Error error = shareCode == null || shareCode.isEmpty() ? new Error("shareCode is empty") : null;
        if (error == null) {
            REPORTS.add("share:" + shareCode + ":" + platform);
        }
        post(() -> callback.onResult(null, error));
    }

    public static void reportEffectPoint(String pointId, long value) {
        REPORTS.add("effect:" + pointId + ":" + value);
    }

    public static void reportEffectPoint(String pointId, long value, Map<String, String> params) {
        REPORTS.add("effect:" + pointId + ":" + value + ":" + params);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Test hook: the reports kept so far, oldest first. */
    public static List<String> reports() {
        return REPORTS;
    }

    /** A link whose query carries channel or data, as AppData; null for anything else. */
    static AppData parse(String link) {
        Uri uri = Uri.parse(link);
        if (!uri.isHierarchical() || (uri.getQueryParameter("channel") == null && uri.getQueryParameter("data") == null)) {
            return null;
        }
        return new AppData(uri.getQueryParameter("channel"), uri.getQueryParameter("data"));
    }
}
