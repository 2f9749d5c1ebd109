/*
 * Checks that DeviceUtil returns empty values while Constants.hasPermission is false and reads the
 * device once it is true. Constants.ANDROID_ID and hasPermission are static and outlive the test,
 * so both are cleared before the checks and reset at the end. The Android id that is read is also
 * expected back through MMKV, which is why MMKV is initialized first.
 */
package com.dradevan.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    @Test
    public void deviceInfoWaitsForConsentThenReadsTheDevice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PowerBase.mActivity = activity;
        PowerBase.mApplication = activity.getApplication();
        MMKVUtils.init(activity);
        Constants.ANDROID_ID = "";
        Constants.hasPermission = false;
        // Without consent every getter returns "", even though the device could answer.
        assertEquals("", DeviceUtil.getAndroidId());
        assertEquals("", DeviceUtil.getIccId());
        assertEquals("", DeviceUtil.getProvidersName());

        Constants.hasPermission = true;
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", DeviceUtil.getAndroidId());
        // Once read, the id is also returned by MMKVUtils.getLocalAndroidId().
        assertEquals("a1b2c3", MMKVUtils.getLocalAndroidId());
        // No SIM serial is set up, so "N/A" is expected here rather than the "" returned without
        // consent.
        assertEquals("N/A", DeviceUtil.getIccId());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        // The provider name is asserted for the operator code set on the line before.
        assertEquals("中国联通", DeviceUtil.getProvidersName());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", DeviceUtil.GetNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the fallback string asserted here is returned.
        assertEquals("unknow", DeviceUtil.GetNetworkType());
        // Only the width*height shape is checked, because the emulated display size is not fixed
        // by this test.
        assertTrue(DeviceUtil.getScreen().matches("\\d+\\*\\d+"));
        // Reset so that later tests start without consent and without a stored id.
        Constants.hasPermission = false;
        Constants.ANDROID_ID = "";
    }
}
