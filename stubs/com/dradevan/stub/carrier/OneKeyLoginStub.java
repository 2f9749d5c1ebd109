// Stand-in for the mobile carrier's one-key login SDK (number authentication): on a phone it reads
// the SIM's number through the carrier network and hands back a one-time token that the SDK server
// exchanges for that number. There is no carrier here: it answers that no number is available
// unless a test gives one with setNumber.
package com.dradevan.stub.carrier;

public class OneKeyLoginStub {

    public interface TokenListener {
        void onToken(String phone, String token);

        void onFail(String msg);
    }

    private static volatile String number;

    /** The SIM's number the carrier would find; null = none. */
    public static void setNumber(String phone) {
        number = phone;
    }

    /** Answers on a worker thread, as the carrier SDK does. */
    public static void getToken(String appSecret, TokenListener listener) {
        String phone = number;
        new Thread(() -> {
            if (phone == null || appSecret == null || appSecret.isEmpty()) {
                listener.onFail("无可用号码");
            } else {
                listener.onToken(phone, "carrier-" + appSecret + "-" + phone);
            }
        }).start();
    }
}
