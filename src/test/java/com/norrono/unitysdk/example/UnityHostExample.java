/*
 * Runs the sequence a Unity host performs, either as a program through main or as a JUnit test.
 * run starts the SDK server, sets up UnityGameActivity, creates and initializes AwSdkPlugin,
 * registers callback id 1 to print what arrives, and calls initSdk(1). It then polls for the
 * dialog the SDK shows and prints every text inside it. main runs the test with JUnitCore, prints
 * any failure traces and exits with status 0 on success or 1 on failure.
 */
package com.norrono.unitysdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradevan.stub.SdkServerStub;
import com.norrono.unitysdk.UnityBridge;
import com.norrono.unitysdk.plugins.AwSdkPlugin;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays Unity's part (the README's start command): the SDK server's stand-in, the game's Activity
 * under Robolectric, AwSdkPlugin created and initialized as Unity does, callbacks that print what
 * the game receives, initSdk, and the dialog that the SDK put up.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(UnityHostExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        SdkServerStub server = SdkServerStub.start();
        try {
            Robolectric.buildActivity(UnityGameActivity.class).setup();
            AwSdkPlugin plugin = new AwSdkPlugin();
            plugin.initialize();
            // The id registered here must match the id given to initSdk, or the callback's message
            // is never printed.
            UnityBridge.getInstance().register(1, msg -> System.out.println("Unity init callback: " + msg));
            plugin.initSdk(1);
            Dialog dialog = null;
            // Up to 250 rounds of 20 ms, about five seconds in total. Each round idles the main
            // looper so that posted work runs, and the loop stops as soon as a dialog exists.
            for (int i = 0; i < 250 && dialog == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowDialog.getLatestDialog();
            }
            System.out.println(dialog == null ? "No dialog shown" : "Dialog shown:" + texts(dialog.getWindow().getDecorView()));
        } finally {
            server.shutdown();
        }
    }

    /**
     * Depth-first walk of the view tree. Each TextView, including buttons, adds " [its text]", and
     * views without text add nothing. A dialog with title A and button B gives " [A] [B]".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return " [" + ((TextView) view).getText() + "]";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
