/*
 * Helpers shared by the Robolectric UI tests. They build a started activity and install it as
 * PowerBase's static host, reset DialogManage's dialog bookkeeping, start SdkServerStub and set
 * Constants.SERVER_URL from the server_url asset. They also drive the paused main looper while
 * polling for a condition. View lookup turns an id name into an int through ResourceUtil and
 * searches a Dialog, Activity or View; text, click and dialogWith all build on it. startSdk has to
 * run before any helper that touches MMKV or the server, and every wait depends on idle() to run
 * main-thread work.
 */
package com.dradevan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;
import com.dradevan.base.net.BaseHttpListener;
import com.dradevan.base.util.AssetsUtil;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.sdk.bean.RedPacketInfoBean;
import com.dradevan.sdk.net.HttpClient;
import com.dradevan.sdk.ui.dialog.DialogManage;
import com.dradevan.stub.SdkServerStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** What the Robolectric tests of the SDK's screens share: the SDK set up around a fresh activity, waits, views by id name. */
public final class UiTestKit {
    private UiTestKit() {
    }

    /** A started Activity, made PowerBase's host. */
    public static Activity newHost() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric gives each test a new Application, so values an earlier test left in these
        // statics are overwritten here.
        PowerBase.mActivity = activity;
        PowerBase.mApplication = activity.getApplication();
        return activity;
    }

    /** newHost() with MMKV ready and no dialogs left from earlier tests; the server stand-in at Constants.SERVER_URL. */
    public static SdkServerStub startSdk() throws IOException {
        MMKVUtils.init(newHost());
        // Both are cleared through static calls, so dialogs recorded by an earlier test in the
        // same JVM are not seen.
        DialogManage.getAllDialog().clear();
        DialogManage.clearDialogStack();
        SdkServerStub server = SdkServerStub.start();
        // This is set after SdkServerStub.start(), so SDK requests go to the address the
        // server_url asset names.
        Constants.SERVER_URL = AssetsUtil.getValue(PowerBase.mApplication, "server_url");
        return server;
    }

    /**
     * Runs the tasks queued on the main looper that are due at the current virtual time; delayed
     * tasks stay queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the paused main looper (requests run on other threads) until done holds; fails after 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        await(done, () -> "condition never held");
    }

    /** As await(done), the failure message ending with what state tells. */
    public static void await(BooleanSupplier done, Supplier<?> state) throws InterruptedException {
        // The deadline uses wall-clock time, not looper time, because the awaited work completes
        // off the main thread and real time must pass.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The deadline is checked after idle() and the condition, so a condition that holds at
            // the deadline still succeeds; fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out after 10 s: " + state.get());
            }
            // The 20 ms pause lets other threads post their results before the next idle().
            Thread.sleep(20);
        }
    }

    /**
     * Only the latest toast is compared, so a matching toast that a later toast replaced never
     * satisfies the wait.
     */
    public static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()),
                () -> "toast \"" + text + "\" never shown, latest \"" + ShadowToast.getTextOfLatestToast() + "\"");
    }

    /** The view named id (by ResourceUtil) in a Dialog, Activity or View. */
    public static <T extends View> T v(Object host, String id) {
        // The id is resolved against the global application rather than the host, so the same name
        // works for every host type.
        int i = ResourceUtil.getId(RuntimeEnvironment.getApplication(), id);
        // A host that is neither a Dialog nor an Activity is cast to View, so any other type
        // throws ClassCastException.
        return host instanceof Dialog ? ((Dialog) host).findViewById(i)
                : host instanceof Activity ? ((Activity) host).findViewById(i) : ((View) host).findViewById(i);
    }

    public static String text(Object host, String id) {
        // Throws NullPointerException if the view is absent and ClassCastException if it is not a
        // TextView.
        return ((TextView) v(host, id)).getText().toString();
    }

    public static void click(Object host, String id) {
        v(host, id).performClick();
        // Runs the work the click posted to the main looper before the caller asserts.
        idle();
    }

    /** Waits until the latest dialog shows and holds the view id; returns it. */
    public static Dialog dialogWith(String id) throws InterruptedException {
        // All three checks are re-read on every poll because a newer dialog may become the latest
        // between polls.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && v(ShadowDialog.getLatestDialog(), id) != null,
                () -> "no showing dialog with " + id + ", latest " + ShadowDialog.getLatestDialog());
        return ShadowDialog.getLatestDialog();
    }

    /** Red packet id as the server stand-in describes it. */
    public static RedPacketInfoBean.DataBean redPacket(String id) throws InterruptedException {
        // The one-element array lets the listener, which can only capture an effectively final
        // variable, hand the bean back to this thread.
        RedPacketInfoBean[] got = new RedPacketInfoBean[1];
        HttpClient.getRedPacketInfoSilent(id, new BaseHttpListener<RedPacketInfoBean>() {
            @Override public void onNext(RedPacketInfoBean bean) { got[0] = bean; }
        });
        // If onNext never runs, this fails after 10 s with the red packet id in the message.
        await(() -> got[0] != null, () -> "no red packet " + id);
        return got[0].data;
    }
}
