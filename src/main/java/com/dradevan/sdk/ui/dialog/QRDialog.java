package com.dradevan.sdk.ui.dialog;

/**
 * 扫码支付弹窗：DialogManage 只按类名识别它（closePayDialog）
 */
public class QRDialog {
}
