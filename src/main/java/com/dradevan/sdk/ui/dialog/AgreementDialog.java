/*
 * Shows the text of one of four agreements, chosen by Type. show posts the work to the main
 * looper. exeShow maps the type to a dialog URL, a web URL and the name of a title string
 * resource, then takes one of three paths. When both URLs are empty it shows a toast. When only
 * the dialog URL is empty it opens AgreementWebActivity with the web URL. Otherwise it builds a
 * BaseDialog from the ps_dialog_agreement layout and puts the resolved title and the dialog URL,
 * as plain text, into its title and content views.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;
import com.dradevan.base.util.ContextUtil;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.MainLooper;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.base.util.ToastUtil;
import com.dradevan.sdk.ui.activity.AgreementWebActivity;

public class AgreementDialog {

    public enum Type{
        USER_AGREEMENT,
        PRIVACY,CHILDREN,
        THREE_SHARE
    }

    private BaseDialog agreementDialog;

    public static void show(Activity activity, Type type) {
        // Each call makes a new AgreementDialog on the main looper, so callers may be on any
        // thread; BaseDialog.show logs an error when it is reached off the main thread.
        MainLooper.getInstance().post(() -> new AgreementDialog().exeShow(activity, type));
    }

    private void dismiss() {
        if (agreementDialog != null) {
            agreementDialog.dismiss();
        }
    }

    private void exeShow(Activity activity, Type type){
        dismiss();
        if (ContextUtil.isDestroy(activity)){
            return;
        }
        if (ContextUtil.isDestroy(PowerBase.mApplication)){
            return;
        }

        String url = null;
        String htmlUrl = null;
        String title = null;
        switch (type){
            // The default label shares the USER_AGREEMENT case, so any value not matched by a
            // later case gets the user agreement.
            default:
            case USER_AGREEMENT:
                url = Constants.AGREEMENT_URL;
                htmlUrl = Constants.USER_AGREEMENT_URL;
                title = "dradevan_user_agreement2";
                break;
            case PRIVACY:
                url = Constants.PRIVACY_URL;
                htmlUrl = Constants.PRIVACY_POLICY_URL;
                title = "dradevan_agreement_privacy2";
                break;
            case CHILDREN:
                url = Constants.CHILDREN_URL;
                htmlUrl = Constants.CHILD_PRIVACY_AGREEMENT_URL;
                title = "dradevan_child_privacy_agreement2";
                break;
            case THREE_SHARE:
                url = Constants.THREE_SHARE_URL;
                htmlUrl = Constants.THREE_SHARE_LIST_URL;
                title = "dradevan_child_three_share";
                break;
        }

        boolean urlEmpty = Kits.Empty.check(url);
        boolean htmlUrlEmpty = Kits.Empty.check(htmlUrl);
        if (urlEmpty && htmlUrlEmpty){
            ToastUtil.toast(ResourceUtil.getString("dradevan_url_empty"));
            return;
        }

        // Here only the web URL is set: for example an empty PRIVACY_URL with a set
        // PRIVACY_POLICY_URL opens the web page instead of a dialog.
        if(urlEmpty){
            AgreementWebActivity.startAgreementWebActivity(activity,htmlUrl);
            return;
        }

        String tips = ResourceUtil.getString(title);
        agreementDialog = new BaseDialog.Builder(activity,"ps_dialog_agreement", getClass().getName())
                .widthDp(340)
                .heightDp(HEIGHT_TEXT_DP)
                .addViewOnclick(ResourceUtil.getId(activity,"tv_agree"), v -> dismiss())
                .build();
        agreementDialog.show();
        // Looked up after show(), since BaseDialog only sets its content view in onCreate, which
        // Dialog runs on first show.
        TextView tvTip = agreementDialog.findViewById(ResourceUtil.getId(activity,"tv_title"));
        TextView tvUrl = agreementDialog.findViewById(ResourceUtil.getId(activity,"tv_content"));
        if (tvTip == null || tvUrl == null){
            ToastUtil.toast(ResourceUtil.getString("dradevan_url_empty"));
            dismiss();
            return;
        }
        tvTip.setText(tips);
        tvUrl.setText(url);
    }

    private final static int HEIGHT_TEXT_DP = 283;

}
