package com.dradevan.sdk.ui.dialog;

/**
 * H5 支付弹窗：DialogManage 只按类名识别它（closePayDialog、closeH5PayDialog）
 */
public class H5PayDialog {
}
