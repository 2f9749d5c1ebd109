/*
 * Runs WebSocketClient against SdkServerStub over a local socket and checks message delivery,
 * missed-heartbeat counting, reconnection and shutdown. The computation scheduler is replaced by a
 * TestScheduler, so heartbeat intervals move only when the test advances clock; io work runs
 * inline. Socket traffic still uses real threads, so results are awaited with UiTestKit.await. The
 * state observed is the server's counts of pings, open sockets and handshakes, together with
 * WebSocketHelper.isConnected. tearDown disconnects, stops the server and resets the RxJava hooks,
 * so the next test gets the default schedulers.
 */
package com.dradevan.base.socket;

import static com.dradevan.UiTestKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradevan.base.PowerBase;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.stub.SdkServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.WebSocket;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {
    private SdkServerStub server;
    private WebSocketClient client;
    private final TestScheduler clock = new TestScheduler();
    /**
     * A thread-safe list, because the listener fills it while polling test code reads it.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Counts calls to onHandshakeUnauthorized; the tests expect 0 or exactly 1.
     */
    private final AtomicInteger unauthorized = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        PowerBase.mApplication = RuntimeEnvironment.getApplication();
        MMKVUtils.init(PowerBase.mApplication);
        // 心跳的 interval 走虚拟时钟，订阅在 onOpen 的线程里同步完成
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        PowerBase.webSocketListener = new WebSocketListener() {
            public void handleServerPush(int code, String msg) {
            }

            public void upCallbackMessage(int code, String msg) {
            }

            public void onHandshakeUnauthorized() {
                unauthorized.incrementAndGet();
            }
        };
        server = SdkServerStub.start();
        client = new WebSocketClient("ws://127.0.0.1:" + server.port() + "/socket");
        client.setMessageListener((msgId, text) -> received.add(msgId + " " + text));
    }

    @After
    public void tearDown() throws Exception {
        client.disconnect();
        server.shutdown();
        RxJavaPlugins.reset();
    }

    private void connectLoggedIn() throws Exception {
        // A token issued by the server for player1, so the handshake is accepted.
        MMKVUtils.saveToken(server.issueToken("player1"));
        client.connect();
        // Waits on both the client flag and the server's count, so neither side alone can satisfy
        // the wait.
        await(() -> WebSocketHelper.isConnected && server.openSockets() == 1);
    }

    /** 心跳订阅的时刻不定：按 1 s 推进虚拟时钟直到（这条连接的）第一个 ping、服务端的第 n 个到达，之后每 10 s 正好一个 */
    private void firstHeartbeat(int n) throws Exception {
        // Capped at 10 s of real time. Each pass moves virtual time 1 s and sleeps 50 ms so the
        // ping can reach the server.
        long end = System.currentTimeMillis() + 10000;
        while (server.pingsReceived() < n) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
    }

    /** 再走一次心跳（10 s 虚拟时间），等服务端收到第 n 个 ping */
    private void heartbeat(int n) throws Exception {
        // Exactly one heartbeat period, so exactly one more ping is expected, and the wait checks
        // it with equality.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        await(() -> server.pingsReceived() == n);
    }

    @Test
    public void pushReachesListenerWithMsgId() throws Exception {
        connectLoggedIn();
        String push = "{\"code\":305,\"msg_id\":42,\"msg\":\"hello\"}";
        server.pushToSocket(push);
        await(() -> received.contains("42 " + push));
    }

    @Test
    public void codeTwoHundredResetsMissedPongs() throws Exception {
        // Pongs are withheld, so every ping counts as missed.
        server.setAnswerPings(false);
        connectLoggedIn();
        firstHeartbeat(1);
        for (int i = 2; i <= 5; i++) {
            heartbeat(i);
        }
        server.pushToSocket("{\"code\":200,\"msg_id\":7}");
        // Waiting for the push to arrive ensures it was handled before any further heartbeats are
        // sent.
        await(() -> received.size() == 1);
        // 没有这次重置，第 6 个 ping 就会断开
        for (int i = 6; i <= 10; i++) {
            heartbeat(i);
        }
        Thread.sleep(300);
        assertTrue(WebSocketHelper.isConnected);
        // Trace: pings 1 to 5 are missed before the reset and pings 6 to 10 are five more misses
        // after it, so the client stays connected. Ping 11 is the sixth miss since the reset and
        // closes the socket.
        heartbeat(11);
        await(() -> !WebSocketHelper.isConnected && server.openSockets() == 0);
    }

    @Test
    public void reconnectAfterMissedHeartbeatsCountsAfresh() throws Exception {
        server.setAnswerPings(false);
        connectLoggedIn();
        firstHeartbeat(1);
        for (int i = 2; i <= 6; i++) {
            heartbeat(i);
        }
        // 第 6 个 ping 断开，5 s 后重连；新连接的第一个 ping 不再断开它
        await(() -> server.socketHandshakes() == 2 && server.openSockets() == 1 && WebSocketHelper.isConnected);
        // The new connection's first ping is the server's seventh overall, because the server's
        // counter spans connections.
        firstHeartbeat(7);
        // The sleep gives a disconnect time to happen before the connection is asserted alive.
        Thread.sleep(300);
        assertTrue(WebSocketHelper.isConnected);
        assertEquals(1, server.openSockets());
    }

    @Test
    public void lateCloseOfReplacedSocketLeavesTheNewOne() throws Exception {
        connectLoggedIn();
        // Reflection reads the private webSocket field to keep the first connection's object after
        // connect() replaces it.
        Field current = WebSocketClient.class.getDeclaredField("webSocket");
        current.setAccessible(true);
        WebSocket replaced = (WebSocket) current.get(client);
        // A second connect() while connected opens another socket, so the server sees two open at
        // once.
        client.connect();
        await(() -> server.openSockets() == 2);
        // Closing the old socket must not tear down the current one or trigger a reconnect.
        replaced.close(1000, "late");
        await(() -> server.openSockets() == 1);
        Thread.sleep(5500); // 重连会在 5 s 后
        // Two handshakes: the original connection and the second connect(), with none from a
        // reconnect.
        assertEquals(2, server.socketHandshakes());
        assertEquals(1, server.openSockets());
        assertTrue(WebSocketHelper.isConnected);
    }

    @Test
    public void unauthorizedHandshakeStopsWithoutReconnect() throws Exception {
        // The server did not issue this token, so the handshake is refused.
        MMKVUtils.saveToken("not-a-live-token");
        client.connect();
        await(() -> unauthorized.get() == 1);
        Thread.sleep(5500); // 重连会在 5 s 后
        assertEquals(1, unauthorized.get());
        // Only one handshake took place, so no reconnect followed the refusal.
        assertEquals(1, server.socketHandshakes());
    }

    @Test
    public void disconnectClosesWithoutReconnect() throws Exception {
        connectLoggedIn();
        client.disconnect();
        await(() -> !WebSocketHelper.isConnected && server.openSockets() == 0);
        // The wait runs past the 5 s reconnect delay to show that no reconnect follows an explicit
        // disconnect.
        Thread.sleep(5500);
        assertEquals(1, server.socketHandshakes());
        assertEquals(0, unauthorized.get());
    }
}
