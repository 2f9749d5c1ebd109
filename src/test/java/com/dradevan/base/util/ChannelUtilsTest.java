/*
 * Checks ChannelUtils.getChannelId. With no application it returns "". Otherwise it returns the
 * configured value for a key or the manifest meta-data value, with "" for an empty or unknown key
 * and an int meta-data value given back as its decimal string.
 */
package com.dradevan.base.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.dradevan.base.PowerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilsTest {

    @Test
    public void channelIdComesFromSettingsThenMetaData() {
        PowerBase.mApplication = null;
        assertEquals("", ChannelUtils.getChannelId("AW_CHANNEL_ID"));

        Application app = RuntimeEnvironment.getApplication();
        PowerBase.mApplication = app;
        assertEquals("", ChannelUtils.getChannelId(""));
        // These two values come from the test application's configuration; this test does not set
        // them.
        assertEquals("default", ChannelUtils.getChannelId("AW_SDK_CHANNEL_TYPE"));
        assertEquals("1001", ChannelUtils.getChannelId("AW_CHANNEL_ID"));
        // Editing the package info's meta-data in place adds a key at run time; the int 2002 must
        // come back as "2002".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("AW_GAME_ID", 2002);
        assertEquals("2002", ChannelUtils.getChannelId("AW_GAME_ID"));
        assertEquals("", ChannelUtils.getChannelId("AW_MISSING"));
    }
}
