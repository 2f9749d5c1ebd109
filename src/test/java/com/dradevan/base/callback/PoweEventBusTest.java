/*
 * Checks that PoweEventBus dispatches by event id and by argument count together, and that a post
 * made from another thread runs later on the main looper. A post reaches only those @Subscribe
 * methods whose id matches and whose parameter count equals the number of posted arguments.
 */
package com.dradevan.base.callback;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoweEventBusTest {
    private final List<String> calls = new ArrayList<>();
    private final EventReceiver receiver = new EventReceiver() {
        @Subscribe(1)
        public void one(String a) {
            calls.add("one:" + a);
        }

        @Subscribe(1)
        public void two(String a, int b) {
            calls.add("two:" + a + b);
        }

        @Subscribe(2)
        public void none() {
            calls.add("none");
        }
    };

    @Test
    public void callsOnlyMethodsOfTheIdAndArity() {
        PoweEventBus bus = new PoweEventBus();
        bus.register(receiver);
        bus.post(1, "a");
        // Two arguments under id 1 reach only two(String, int); one(String) is skipped.
        bus.post(1, "b", 3);
        bus.post(2);
        // No method under id 2 takes one argument, so nothing is added.
        bus.post(2, "x");
        assertEquals("[one:a, two:b3, none]", calls.toString());
    }

    @Test
    public void deliversOnTheMainThreadUntilUnregistered() throws Exception {
        PoweEventBus bus = new PoweEventBus();
        bus.register(receiver);
        Thread worker = new Thread(() -> bus.post(2));
        worker.start();
        worker.join();
        // Still empty: the worker's post was queued on the paused main looper, not run on the
        // worker thread.
        assertEquals(0, calls.size());
        ShadowLooper.idleMainLooper();
        assertEquals("[none]", calls.toString());
        bus.unregister(receiver);
        // This post is made after unregister, and the count must stay 1.
        bus.post(2);
        assertEquals(1, calls.size());
    }
}
