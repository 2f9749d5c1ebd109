package com.dradevan.sdk.ui.dialog;

/**
 * 找回密码（身份验证）弹窗：DialogManage 只按类名识别它（hintAllDialog 不隐藏它）
 */
public class FindPasswordAuthDialog {
}
