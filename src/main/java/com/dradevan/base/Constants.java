/*
 * Process-wide static settings that any code may overwrite; the strings start empty and are read
 * at the moment of use, for example full_screen when a full-screen ad loads and SOCKET_URL when
 * the push channel connects.
 */
package com.dradevan.base;

/**
 * 运行时配置：设置文件（server_url）与服务端 config 答复填入，之前为空
 */
public class Constants {
    public static boolean hasPermission;//已同意隐私协议，可读设备信息
    public static boolean IS_LANDSCAPE;
    public static boolean IS_WINDOW_FOCUS_CHANGED;
    public static int game_level;
    public static String ANDROID_ID = "";
    public static String server_id = "";
    public static String role_id = "";
    //广告
    public static String ad_app_id = "";
    public static String banner = "";
    public static String incentive = "";
    public static String full_screen = "";
    //渠道
    public static String CHANNEL_ID = "";
    public static String CHANNEL_TYPE = "";
    public static String OPEN_ACC = "";
    public static String PHONE_ONE_KEY_SECRET = "";
    //协议地址
    public static String AGREEMENT_URL = "";
    public static String USER_AGREEMENT_URL = "";
    public static String PRIVACY_URL = "";
    public static String PRIVACY_POLICY_URL = "";
    public static String CHILDREN_URL = "";
    public static String CHILD_PRIVACY_AGREEMENT_URL = "";
    public static String THREE_SHARE_URL = "";
    public static String THREE_SHARE_LIST_URL = "";
    //服务地址
    public static String SERVER_URL = "";
    /**
     * With SOCKET_URL empty, WebSocketHelper.connect logs a warning and does not connect.
     */
    public static String SOCKET_URL = "";
    public static String USER_CENTER_URL = "";
    public static String SUPPORT_URL = "";
}
