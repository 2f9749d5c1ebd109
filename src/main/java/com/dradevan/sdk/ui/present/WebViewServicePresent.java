/*
 * Connects a WebView file chooser to startActivityForResult. openFileChooser keeps the page's
 * callback in a static field and starts the chooser intent under REQUEST_FILE_CHOOSER.
 * onActivityResult turns the returned Intent into a Uri array for that callback. Only one choice
 * can be pending, since every page shares the field.
 */
package com.dradevan.sdk.ui.present;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.dradevan.base.util.LogTool;

/**
 * SDK 网页（客服、用户中心）的文件选择：打开选择器时记下网页的回调，
 * 宿主 Activity 的 onActivityResult 转到这里，把选中的文件交回该网页。
 */
public class WebViewServicePresent {

    /**
     * onActivityResult ignores every other request code.
     */
    public static final int REQUEST_FILE_CHOOSER = 0x5D01;

    /**
     * 正在等待结果的网页回调，交付后清空
     */
    public static ValueCallback<Uri[]> filePathCallback;

    /**
     * 由 WebChromeClient.onShowFileChooser 调用；返回 true 表示已接管（之后必须回调一次）
     */
    public static boolean openFileChooser(Activity activity, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // 上一次未交付的选择视为取消，网页才能再次发起
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
            return true;
        } catch (Exception e) {
            LogTool.e("打开文件选择失败", e);
            // With the field cleared and false returned, this class never calls this callback.
            filePathCallback = null;
            return false;
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        Uri[] result = null;
        // A cancelled or empty result leaves result null. A multiple pick arrives as ClipData and
        // is used before getData, so three picked files give an array of length 3.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                result = new Uri[clipData.getItemCount()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        // The field is cleared before the call, so a chooser opened again from inside
        // onReceiveValue keeps its new callback.
        ValueCallback<Uri[]> callback = filePathCallback;
        filePathCallback = null;
        // null 告诉网页本次选择已取消
        callback.onReceiveValue(result);
    }
}
