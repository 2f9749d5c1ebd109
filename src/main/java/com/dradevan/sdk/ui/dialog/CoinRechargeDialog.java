package com.dradevan.sdk.ui.dialog;

/**
 * 平台币充值弹窗：DialogManage 只按类名识别它（closePayDialog）
 */
public class CoinRechargeDialog {
}
