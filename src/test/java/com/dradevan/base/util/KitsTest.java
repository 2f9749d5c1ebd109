/*
 * Checks Kits.Empty.check on strings, lists and plain objects, and the input checks that reject
 * with a toast. refuses() asserts both that a check returns false and that its message is now the
 * latest toast. The checks therefore run one after another, so that the latest toast always
 * belongs to the call just made.
 */
package com.dradevan.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradevan.base.PowerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KitsTest {

    @Test
    public void emptyCheckOnEachKind() {
        assertTrue(Kits.Empty.check((String) null));
        assertTrue(Kits.Empty.check(""));
        // Only a zero-length string counts as empty; whitespace is not trimmed.
        assertFalse(Kits.Empty.check(" "));
        assertTrue(Kits.Empty.check((List<String>) null));
        assertTrue(Kits.Empty.check(new ArrayList<String>()));
        assertFalse(Kits.Empty.check(Collections.singletonList("a")));
        assertTrue(Kits.Empty.check((Object) null));
        assertTrue(Kits.Empty.check((Object) ""));
        // A map passed as Object is empty when it has no entries, while a boxed 0 is not empty.
        assertTrue(Kits.Empty.check(new HashMap<String, Object>()));
        assertFalse(Kits.Empty.check((Object) 0));
    }

    @Test
    public void eachCheckRefusesWithAToast() {
        // The toasts need an application in PowerBase, and Robolectric creates a new one for each
        // test.
        PowerBase.mApplication = RuntimeEnvironment.getApplication();
        refuses(Kits.checkAccountAlias(""), "请输入账号");
        // Five characters long and containing an underscore, so it breaks the rule the message
        // states.
        refuses(Kits.checkAccountAlias("ab_12"), "账号须为6-20位字母或数字");
        assertTrue(Kits.checkAccountAlias("player01"));
        refuses(Kits.checkPW(null), "请输入密码");
        // Six digits plus a space; the space alone is enough to reject it.
        refuses(Kits.checkPW("12 3456"), "密码须为6-20位，不能包含空格");
        assertTrue(Kits.checkPW("pa$$w0rd"));
        refuses(Kits.checkPhone(""), "请输入手机号");
        // Ten digits starting with 2 is rejected, while the 11-digit number starting with 13
        // passes.
        refuses(Kits.checkPhone("2381234567"), "手机号格式不正确");
        assertTrue(Kits.checkPhone("13812345678"));
        refuses(Kits.checkVerifyCode(""), "请输入验证码");
        // Six characters long but containing a letter.
        refuses(Kits.checkVerifyCode("12a456"), "验证码格式不正确");
        assertTrue(Kits.checkVerifyCode("123456"));
    }

    private static void refuses(boolean result, String toast) {
        assertFalse(result);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
