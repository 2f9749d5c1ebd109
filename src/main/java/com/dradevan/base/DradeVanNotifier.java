/*
 * Each method posts one fixed event id with its arguments to PowerBase.poweEventBus, which
 * delivers on the main thread. A receiver method gets the event only when its @Subscribe id
 * matches and its parameter count equals the number posted: 603 carries two values (the
 * full-screen loader passes its ad type 2 as the first), while 600 and 606 carry none.
 */
package com.dradevan.base;

/**
 * 广告结果通知游戏：事件 600-607（AwSdkPlugin 接收）
 */
public class DradeVanNotifier {

    public static void notifyInitSuccess() {
        PowerBase.poweEventBus.post(600);
    }

    public static void notifyInitFailed(String msg) {
        PowerBase.poweEventBus.post(601, msg);
    }

    public static void notifyLoadSuccess(int adStyle) {
        PowerBase.poweEventBus.post(602, adStyle);
    }

    public static void notifyLoadFailed(int error, String msg) {
        PowerBase.poweEventBus.post(603, error, msg);
    }

    public static void notifyVideoStart(int adStyle) {
        PowerBase.poweEventBus.post(604, adStyle);
    }

    public static void notifyVideoError(String msg) {
        PowerBase.poweEventBus.post(605, msg);
    }

    public static void notifyRewardVerify() {
        PowerBase.poweEventBus.post(606);
    }

    public static void notifyVideoClosed(int adStyle) {
        PowerBase.poweEventBus.post(607, adStyle);
    }
}
