/*
 * Shows the first-start privacy dialog on the main thread, reports its show, agree and reject
 * events with the device MAC, and turns four agreement names inside the hint text into underlined,
 * coloured links that each open AgreementDialog with its own type. Reject keeps the dialog open
 * and shows RejectTipDialog. Agree closes it and, unless localShowPrivacy is set, stores the
 * consent flags and continues SDK start-up through PowerPermissions.initPermission. The link
 * positions come from one search for the child agreement name followed by fixed name lengths, so
 * they depend on the layout's hint text.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dradevan.base.bean.SdkConfigBean;
import com.dradevan.base.present.PowerReportPresent;
import com.dradevan.base.util.DeviceUtil;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.MainLooper;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.sdk.PowerPermissions;

import java.util.HashMap;

/********************************************
 * 功能说明: 首次弹出
 ********************************************/
public class FirstStartDialog {
    /**
     * Dialog built by exeShow for this instance; dismiss acts only on it.
     */
    private BaseDialog dialog;

    private void exeShow(Activity activity, SdkConfigBean.DataBean sdkConfigBean) {
        dismiss();
        //上报-显示首次隐私协议弹框
        if (MMKVUtils.isNeedFirstShowPrivacy()) {
            reportEvent("app_show_agreement_privacy");
            // Clearing the flag right after reporting limits the show event to the first display;
            // later displays skip the report.
            MMKVUtils.setNoFirstShowPrivacy();
        }
        dialog = new BaseDialog.Builder(activity, "ps_dialog_first_start", getClass().getName())
                .widthDp(340)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_reject"), v -> {
                    //上报-协议弹框，点击拒绝
                    reportEvent("app_agreement_privacy_click_reject");
                    // The privacy dialog is not dismissed here, so it stays open under the reject
                    // tip.
                    RejectTipDialog.show();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_agree"), v -> {
                    dismiss();
                    // With localShowPrivacy set, agreeing only closes the dialog: no consent flags
                    // are saved, no event is reported and initPermission is not called from here.
                    if (sdkConfigBean.localShowPrivacy) {
                        return;
                    }

                    //首次弹出隐私协议同意时，记录Sdk包已显示
                    MMKVUtils.saveShowPrivacyDialog();
                    //上报-协议弹框，点击同意
                    reportEvent("app_agreement_privacy_click_agree");
                    //记录协议弹框，对隐私协议的操作结果
                    MMKVUtils.setRejectPrivacy(false);
                    //用户点击同意，继续走初始化逻辑
                    PowerPermissions.initPermission(sdkConfigBean);
                })
                .build();
        dialog.show();
        // Returning true for the back key consumes it, so the dialog cannot be closed with back;
        // other keys return false and pass on.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        TextView tvHint = dialog.findViewById(ResourceUtil.getId(activity, "tv_hint"));

        String content = tvHint.getText().toString();
        String contentChild = activity.getString(ResourceUtil.getStringId(activity, "dradevan_child_privacy_agreement"));

        //各协议名称长度固定，之间以一个字符分隔
        int index1 = content.indexOf(contentChild);
        // The child agreement name is 8 characters, and each later name starts one character after
        // the previous end and runs 6, 6 and 11 characters. With index1 = 10: CHILDREN [10,18),
        // USER_AGREEMENT [19,25), PRIVACY [26,32), THREE_SHARE [33,44). The hint must contain
        // contentChild and reach index5, since indexOf returns -1 when it is absent and setSpan
        // rejects negative or out-of-range bounds.
        int index2 = index1 + 8;
        int index3 = index2 + 1 + 6;
        int index4 = index3 + 1 + 6;
        int index5 = index4 + 1 + 11;

        SpannableString spannableString = new SpannableString(content);
        //需要在目标区域添加可以点击的文本样式
        ClickableSpan clickableSpanChild = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AgreementDialog.show(activity, AgreementDialog.Type.CHILDREN);
            }
        };
        spannableString.setSpan(clickableSpanChild, index1, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanUser = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AgreementDialog.show(activity, AgreementDialog.Type.USER_AGREEMENT);
            }
        };
        spannableString.setSpan(clickableSpanUser, index2 + 1, index3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AgreementDialog.show(activity, AgreementDialog.Type.PRIVACY);
            }
        };
        spannableString.setSpan(clickableSpanPrivacy, index3 + 1, index4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanThreeShare = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AgreementDialog.show(activity, AgreementDialog.Type.THREE_SHARE);
            }
        };
        spannableString.setSpan(clickableSpanThreeShare, index4 + 1, index5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //添加下划线
        UnderlineSpan underlineSpanChild = new UnderlineSpan();
        spannableString.setSpan(underlineSpanChild, index1, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan underlineSpanUser = new UnderlineSpan();
        spannableString.setSpan(underlineSpanUser, index2 + 1, index3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan underlineSpanPrivacy = new UnderlineSpan();
        spannableString.setSpan(underlineSpanPrivacy, index3 + 1, index4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan underlineSpanThreeShare = new UnderlineSpan();
        spannableString.setSpan(underlineSpanThreeShare, index4 + 1, index5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //改变颜色
        int color = ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "dradevan_link_color"));
        spannableString.setSpan(new ForegroundColorSpan(color), index1, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), index2 + 1, index3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), index3 + 1, index4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), index4 + 1, index5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //关键代码，使超链接可以点击
        tvHint.setMovementMethod(LinkMovementMethod.getInstance());

        tvHint.setText(spannableString);
    }

    /**
     * Every event sent through here carries one field, the device MAC under "mac", with the event
     * name passed separately to PowerReportPresent.reportToSdk.
     */
    private void reportEvent(String event) {
        //埋点上报
        HashMap<String, Object> map = new HashMap<>();
        map.put("mac", DeviceUtil.getMac());

        PowerReportPresent.reportToSdk(map, event);
    }

    /**
     * Posting to the main looper lets callers on any thread use this; the dialog is built later,
     * after show returns, in a fresh instance each time.
     */
    public static void show(Activity activity, SdkConfigBean.DataBean sdkConfigBean) {
        MainLooper.getInstance().post(() -> {
            new FirstStartDialog().exeShow(activity, sdkConfigBean);
        });
    }

    /**
     * Null-safe: does nothing before exeShow has built the dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
