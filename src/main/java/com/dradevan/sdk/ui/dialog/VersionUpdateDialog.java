/*
 * Holds only a static flag that other dialogs read to learn whether an update prompt is showing.
 */
package com.dradevan.sdk.ui.dialog;

/**
 * 版本更新弹窗：只用到显示标志，KickLineDialog、IndulgeHintDialog 在它显示时改为等待显示
 */
public class VersionUpdateDialog {
    public static boolean IS_SHOW;
}
