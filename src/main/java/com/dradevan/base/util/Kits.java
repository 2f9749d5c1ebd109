/*
 * Groups input checks and small process helpers. The form validators share one check routine: it
 * tests for empty input first, then matches the whole string against a regex, and shows one toast
 * for whichever test fails. The class also offers a generic emptiness test, a game exit and a
 * network check.
 */
package com.dradevan.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dradevan.base.PowerBase;

import java.util.Collection;
import java.util.Map;

public class Kits {

    public static class Empty {
        public static boolean check(String str) {
            return str == null || str.length() == 0;
        }

        public static boolean check(Collection<?> list) {
            return list == null || list.isEmpty();
        }

        /**
         * null，或空的字符串、集合、Map
         */
        public static boolean check(Object obj) {
            // The type tests come before the null test. A null fails every instanceof and falls
            // through to the last line, which returns true.
            if (obj instanceof CharSequence) {
                return ((CharSequence) obj).length() == 0;
            }
            if (obj instanceof Collection) {
                return ((Collection<?>) obj).isEmpty();
            }
            if (obj instanceof Map) {
                return ((Map<?, ?>) obj).isEmpty();
            }
            // Any other non-null object, such as an Integer 0 or an empty array, counts as
            // non-empty.
            return obj == null;
        }
    }

    /**
     * 账号：6-20 位字母或数字
     */
    public static boolean checkAccountAlias(String alias) {
        return check(alias, "[A-Za-z0-9]{6,20}", "请输入账号", "账号须为6-20位字母或数字");
    }

    /**
     * 密码：6-20 位，不含空格
     */
    public static boolean checkPW(String pw) {
        return check(pw, "\\S{6,20}", "请输入密码", "密码须为6-20位，不能包含空格");
    }

    public static boolean checkPhone(String phone) {
        // Accepts exactly eleven digits, the first of which must be 1.
        return check(phone, "1\\d{10}", "请输入手机号", "手机号格式不正确");
    }

    public static boolean checkVerifyCode(String code) {
        return check(code, "\\d{4,6}", "请输入验证码", "验证码格式不正确");
    }

    /**
     * String.matches needs the whole string to match, so " abc123" fails the account rule because
     * of the leading space.
     */
    private static boolean check(String value, String regex, String emptyTip, String wrongTip) {
        if (Empty.check(value)) {
            // ToastUtil drops the toast when PowerBase.mApplication is null. The call still
            // returns false.
            ToastUtil.toast(emptyTip);
            return false;
        }
        if (!value.matches(regex)) {
            ToastUtil.toast(wrongTip);
            return false;
        }
        return true;
    }

    /**
     * 退出游戏：关闭当前 Activity 并结束进程
     */
    public static void Exit() {
        // Finishing first starts closing the Activity. killProcess then ends the process
        // regardless, so code placed after a call to Exit may not run.
        if (PowerBase.mActivity != null) {
            PowerBase.mActivity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static boolean isNetConnected(Context context) {
        // Returns false when the service is unavailable or there is no active network. A null
        // context throws.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
