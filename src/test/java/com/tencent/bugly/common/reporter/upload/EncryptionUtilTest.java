/*
 * Checks, under Robolectric, that EncryptionUtil.encryptData returns one 256-byte block for inputs
 * of up to 190 bytes and throws IllegalBlockSizeException at 191 bytes.
 */
package com.tencent.bugly.common.reporter.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.IllegalBlockSizeException;

@RunWith(RobolectricTestRunner.class)
public class EncryptionUtilTest {

    @Test
    public void encryptsOneRsaBlockAndRefusesMore() {
        assertEquals(256, EncryptionUtil.INSTANCE.encryptData("设备信息".getBytes()).length);
        assertEquals(256, EncryptionUtil.INSTANCE.encryptData(new byte[190]).length);
        try {
            EncryptionUtil.INSTANCE.encryptData(new byte[191]);
            // fail() throws AssertionError, which is an Error, so the catch (Exception) below does
            // not swallow it.
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof IllegalBlockSizeException);
        }
    }
}
