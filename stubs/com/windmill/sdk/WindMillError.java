// Stand-in for the ad network SDK (WindMill / ToBid, com.windmill.sdk): only what com.dradevan.ad.sigmob calls.
package com.windmill.sdk;

public class WindMillError {
    /** 空的 app id 或广告位 id */
    public static final int EMPTY_ID = 1;
    /** 广告未加载、已播放或已销毁 */
    public static final int NOT_READY = 2;

    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
