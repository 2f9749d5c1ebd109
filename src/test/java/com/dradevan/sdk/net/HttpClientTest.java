/*
 * Calls HttpClient against a local SdkServerStub and checks that results and failures reach the
 * listener. Result stores either the value or the NetError, and its await polls until one of them
 * is set. While polling it idles the main looper so that callbacks posted there can run. A
 * register followed by a wrong-password login covers the server error path, including the toast
 * from the base listener; stopping the stub before a call covers the network-error path.
 */
package com.dradevan.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;
import com.dradevan.base.bean.LoginResultBean;
import com.dradevan.base.net.BaseHttpListener;
import com.dradevan.base.net.frame.NetError;
import com.dradevan.base.util.MD5Util;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.stub.SdkServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private SdkServerStub server;

    /** 记下结果，失败时走 BaseHttpListener 的默认处理（toast） */
    static class Result<T> extends BaseHttpListener<T> {
        /**
         * Only one of value and error is expected to be set; await stops at whichever comes first.
         */
        T value;
        NetError error;

        @Override
        public void onNext(T t) {
            value = t;
        }

        @Override
        public void onFail(NetError e) {
            error = e;
            super.onFail(e);
        }

        Result<T> await() throws InterruptedException {
            // Ten-second deadline; the assertion inside the loop fails the test once it passes, so
            // the loop cannot spin forever.
            long end = System.currentTimeMillis() + 10000;
            while (value == null && error == null) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        PowerBase.mApplication = RuntimeEnvironment.getApplication();
        MMKVUtils.init(PowerBase.mApplication);
        server = SdkServerStub.start();
        Constants.SERVER_URL = "http://127.0.0.1:" + server.port();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void registerThenLoginWithWrongPasswordFails() throws Exception {
        Result<LoginResultBean> registered = new Result<>();
        // Both register and login pass the MD5 hash of the password, so the second call differs
        // only in the hashed text.
        HttpClient.register(null, "player01", MD5Util.md5Encode("secret1"), registered);
        assertEquals("player01", registered.await().value.data.alias);
        assertNotNull(registered.value.data.token);

        Result<LoginResultBean> login = new Result<>();
        HttpClient.login(null, "player01", "LOGIN_USER", MD5Util.md5Encode("wrong1"), login);
        login.await();
        assertEquals("密码错误", login.error.getMessage());
        // The stub's status 400 and its message are expected to pass through unchanged as the
        // NetError code and message.
        assertEquals(400, login.error.getCode());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ioErrorReachesOnFail() throws Exception {
        // Stopping the stub before the request makes the connection fail, which must arrive as
        // NetError.NET_ERROR; tearDown calls shutdown again afterwards.
        server.shutdown();
        Result<LoginResultBean> info = new Result<>();
        HttpClient.userInfo(info);
        assertEquals(NetError.NET_ERROR, info.await().error.getCode());
    }
}
