package com.dradevan.sdk.ui.dialog;

/**
 * 充值支付弹窗：DialogManage 只按类名识别它（closePayDialog）
 */
public class RechargePayDialog {
}
