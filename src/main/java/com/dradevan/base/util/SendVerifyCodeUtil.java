/*
 * Runs a countdown on a send-code button. The constructor captures the label to restore later.
 * Each send disables the view and starts a fresh 60-second timer that rewrites the label every
 * second, then re-enables the view and restores the label when the timer finishes.
 */
package com.dradevan.base.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：60 秒内不可点，显示“前缀 + 秒数 + 秒后 + 后缀”，结束后恢复原文字
 */
public class SendVerifyCodeUtil {
    private static final long TOTAL = 60 * 1000L;
    private final TextView textView;
    private final CharSequence text;
    private CountDownTimer timer;

    public SendVerifyCodeUtil(TextView textView) {
        this.textView = textView;
        // Captured once, so any later change to the label is overwritten when a countdown ends.
        this.text = textView.getText();
    }

    public void send() {
        send("", "重新获取");
    }

    public void send(String prefix, String suffix) {
        // Cancelling the running timer keeps two countdowns from writing to the label at the same
        // time.
        if (timer != null) {
            timer.cancel();
        }
        textView.setEnabled(false);
        timer = new CountDownTimer(TOTAL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds. 59,400 ms left shows 60 and
                // 58,001 ms shows 59, so the first tick reads 60.
                textView.setText(prefix + (millisUntilFinished + 999) / 1000 + "秒后" + suffix);
            }

            @Override
            public void onFinish() {
                textView.setEnabled(true);
                textView.setText(text);
            }
        }.start();
    }
}
