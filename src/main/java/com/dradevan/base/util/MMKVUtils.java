/*
 * Persists session data, account history and consent flags in the default MMKV store through the
 * static kv handle. init must run before any other method, since they all dereference kv. The
 * current user and the saved account list are kept as separate JSON strings: saveUserInfo keeps
 * the two in step, while clearSession removes only the token and the current user. Flag defaults
 * mean a fresh install shows the first-time screens and has neither agreed nor rejected the
 * privacy policy.
 */
package com.dradevan.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dradevan.base.bean.LoginResultBean;
import com.dradevan.base.util.fastjson.FastJsonUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地存储：会话（token、当前用户）、登录过的账号列表与各种首次/同意标记
 */
public class MMKVUtils {
    private static final String KEY_TOKEN = "aw_sdk_token";
    private static final String KEY_USER_INFO = "aw_sdk_user_info";
    private static final String KEY_USER_INFO_LIST = "aw_sdk_user_info_list";
    private static final String KEY_ANDROID_ID = "aw_sdk_android_id";
    private static final String KEY_OPEN_INSTALL_BIND_DATA = "aw_sdk_open_install_bind_data";
    private static final String KEY_CHECK_AGREE_AGREEMENT = "aw_sdk_check_agree_agreement";
    private static final String KEY_FIRST_SHOW_PHONE_LOGIN = "aw_sdk_first_show_phone_login";
    private static final String KEY_FIRST_SHOW_PRIVACY = "aw_sdk_first_show_privacy";
    private static final String KEY_PRIVACY_AGREED = "aw_sdk_privacy_agreed";
    private static final String KEY_REJECT_PRIVACY = "aw_sdk_reject_privacy";

    /**
     * Null until init runs. It is public, so other code can use the store directly.
     */
    public static MMKV kv;

    public static void init(Context context) {
        MMKV.initialize(context);
        kv = MMKV.defaultMMKV();
    }

    public static String getToken() {
        // An absent token reads as "".
        return kv.getString(KEY_TOKEN, "");
    }

    public static void saveToken(String token) {
        kv.putString(KEY_TOKEN, token);
    }

    /**
     * 当前登录的用户，没有时为 null
     */
    public static LoginResultBean.DataBean getUserInfo() {
        // The bean is parsed anew on each call. Edits to the returned object are not stored unless
        // it is passed back to saveUserInfo.
        return FastJsonUtils.toObj(kv.getString(KEY_USER_INFO, ""), LoginResultBean.DataBean.class);
    }

    /**
     * 记为当前用户，并放到账号列表最前（同名账号替换），只有它的 is_last_login 为 1
     */
    public static void saveUserInfo(LoginResultBean.DataBean user) {
        // The list is a freshly parsed copy, so the changes below persist only through the
        // putString calls at the end. user must be non-null.
        List<LoginResultBean.DataBean> list = getUserInfoList();
        // Matches by alias, so logging in again moves an account to the front instead of
        // duplicating it. For example, [B, A] after saving A becomes [A, B].
        list.removeIf(item -> TextUtils.equals(item.alias, user.alias));
        for (LoginResultBean.DataBean item : list) {
            item.is_last_login = 0;
        }
        user.is_last_login = 1;
        list.add(0, user);
        // Both keys are replaced whole, and the current user is written before the list.
        kv.putString(KEY_USER_INFO, FastJsonUtils.toJson(user));
        kv.putString(KEY_USER_INFO_LIST, FastJsonUtils.toJson(list));
    }

    /**
     * 登录过的账号，最近的在前
     */
    public static List<LoginResultBean.DataBean> getUserInfoList() {
        List<LoginResultBean.DataBean> list = null;
        try {
            // An absent key parses as "[]". Corrupt JSON is logged and treated as an empty list.
            list = JSON.parseArray(kv.getString(KEY_USER_INFO_LIST, "[]"), LoginResultBean.DataBean.class);
        } catch (Exception e) {
            LogTool.e(e);
        }
        // Never returns null, so callers can use the result without a null check.
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * 最近登录的账号，没有时为 null
     */
    public static LoginResultBean.DataBean getFirstUserInfo() {
        List<LoginResultBean.DataBean> list = getUserInfoList();
        // Reads the head of the list rather than the current-user key, so it still returns an
        // account after clearSession.
        return list.isEmpty() ? null : list.get(0);
    }

    public static void deleteUserInfoAlias(String alias) {
        List<LoginResultBean.DataBean> list = getUserInfoList();
        // Removes every entry with that alias. An unknown alias rewrites the list unchanged. The
        // token and the current-user record are not touched.
        list.removeIf(item -> TextUtils.equals(item.alias, alias));
        kv.putString(KEY_USER_INFO_LIST, FastJsonUtils.toJson(list));
    }

    /**
     * 结束会话：token 与当前用户删除，账号列表保留
     */
    public static void clearSession() {
        kv.remove(KEY_TOKEN);
        kv.remove(KEY_USER_INFO);
    }

    public static String getLocalAndroidId() {
        return kv.getString(KEY_ANDROID_ID, "");
    }

    public static void saveAndroidId(String androidId) {
        kv.putString(KEY_ANDROID_ID, androidId);
    }

    public static void saveOpenInstallBindData(String data) {
        kv.putString(KEY_OPEN_INSTALL_BIND_DATA, data);
    }

    /**
     * 登录页“同意协议”勾选框
     */
    public static boolean isCheckAgreeAgreemen() {
        return kv.getBoolean(KEY_CHECK_AGREE_AGREEMENT, false);
    }

    public static void setCheckAgreeAgreement(boolean check) {
        kv.putBoolean(KEY_CHECK_AGREE_AGREEMENT, check);
    }

    public static boolean isNeedFirstShowPhoneLogin() {
        // True until setNoFirstShowPhoneLogin runs. This class has no call that sets it back to
        // true.
        return kv.getBoolean(KEY_FIRST_SHOW_PHONE_LOGIN, true);
    }

    public static void setNoFirstShowPhoneLogin() {
        kv.putBoolean(KEY_FIRST_SHOW_PHONE_LOGIN, false);
    }

    public static boolean isNeedFirstShowPrivacy() {
        // Same one-way pattern as the phone-login flag: it defaults to true and only
        // setNoFirstShowPrivacy changes it.
        return kv.getBoolean(KEY_FIRST_SHOW_PRIVACY, true);
    }

    public static void setNoFirstShowPrivacy() {
        kv.putBoolean(KEY_FIRST_SHOW_PRIVACY, false);
    }

    /**
     * 已同意隐私协议，之后不再弹出首次隐私弹窗
     */
    public static void saveShowPrivacyDialog() {
        // After this, isShowPrivacyDialog returns true, and DradeVan.init goes straight to
        // PowerPermissions instead of showing FirstStartDialog.
        kv.putBoolean(KEY_PRIVACY_AGREED, true);
    }

    public static boolean isShowPrivacyDialog() {
        return kv.getBoolean(KEY_PRIVACY_AGREED, false);
    }

    public static void setRejectPrivacy(boolean reject) {
        // Stored separately from the agreed flag. Setting one never clears the other here.
        kv.putBoolean(KEY_REJECT_PRIVACY, reject);
    }

    public static boolean isRejectPrivacy() {
        return kv.getBoolean(KEY_REJECT_PRIVACY, false);
    }
}
