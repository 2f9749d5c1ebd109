/*
 * Each public method is a thin wrapper: it names a route, packs its fields with map() and hands
 * them to post(), which does all the work. post() merges the fields over the shared base
 * parameters, sends one asynchronous call on a single shared OkHttp client, parses the reply twice
 * (as the base result and as the requested type) and routes every outcome through deliver().
 * Passing an Activity is what turns on the progress dialog; the wrappers that pass null run
 * without any visible indicator.
 */
package com.dradevan.sdk.net;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.dradevan.base.Constants;
import com.dradevan.base.bean.EventToSdkBean;
import com.dradevan.base.bean.LoginResultBean;
import com.dradevan.base.bean.PayData;
import com.dradevan.base.bean.SdkConfigBean;
import com.dradevan.base.net.BaseHttpListener;
import com.dradevan.base.net.BaseHttpResult;
import com.dradevan.base.net.frame.NetError;
import com.dradevan.base.util.HttpUtil;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MainLooper;
import com.dradevan.base.util.ProgressDialogUtil;
import com.dradevan.base.util.fastjson.FastJsonUtils;
import com.dradevan.sdk.bean.CmdResultBean;
import com.dradevan.sdk.bean.GameDataBean;
import com.dradevan.sdk.bean.OrderStatusBean;
import com.dradevan.sdk.bean.PayOrderBean;
import com.dradevan.sdk.bean.RedPacketInfoBean;
import com.dradevan.sdk.bean.RedPacketWithdrawResultBean;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * SDK 服务端接口：POST ${Constants.SERVER_URL}/api/<route>，JSON 体 = HttpUtil.getParams() + 本次字段。
 * 答复 code == 200 -> onNext(bean)；其它 code -> onFail(NetError(msg, code))；网络异常 -> onError。
 * 回调都在主线程；带 Activity 的请求进行时显示 ProgressDialogUtil。
 */
public class HttpClient {

    /**
     * Content type for every request body, since all routes send JSON.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client shared by all calls; a server that stays silent for 15 seconds while connecting
     * or reading ends the call in onError.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static void config(BaseHttpListener<SdkConfigBean> listener) {
        // config sends no fields of its own, only the shared parameters, and shows no progress
        // dialog.
        post(null, "config", null, SdkConfigBean.class, listener);
    }

    public static void sendVerifyCodePhone(Activity activity, String phone, String type, BaseHttpListener<BaseHttpResult> listener) {
        // The phone and the code type travel as plain fields; the progress dialog stays up until
        // the reply.
        post(activity, "code/send", map("phone", phone, "type", type), BaseHttpResult.class, listener);
    }

    public static void bindPhone(Activity activity, String phone, String code, String token, BaseHttpListener<BaseHttpResult> listener) {
        // bindPhone sends the token as its own field next to the shared parameters.
        post(activity, "phone/bind", map("phone", phone, "code", code, "token", token), BaseHttpResult.class, listener);
    }

    /**
     * @param loginType LOGIN_USER（secret = md5 密码）、LOGIN_PHONE（alias = 手机号，secret = 验证码）、
     *                  LOGIN_DEFAULT（secret = 上次登录答复中的 password）、LOGIN_ONE_KEY（secret = 运营商 token）
     */
    public static void login(Activity activity, String alias, String loginType, String secret, BaseHttpListener<LoginResultBean> listener) {
        post(activity, "login", map("alias", alias, "login_type", loginType, "secret", secret), LoginResultBean.class, listener);
    }

    public static void register(Activity activity, String alias, String pwMd5, BaseHttpListener<LoginResultBean> listener) {
        post(activity, "register", map("alias", alias, "password", pwMd5), LoginResultBean.class, listener);
    }

    public static void userInfo(BaseHttpListener<LoginResultBean> listener) {
        // These three routes send no fields of their own, only the shared parameters, and show no
        // progress dialog.
        post(null, "user/info", null, LoginResultBean.class, listener);
    }

    public static void logout(BaseHttpListener<BaseHttpResult> listener) {
        post(null, "logout", null, BaseHttpResult.class, listener);
    }

    public static void accountDelete(BaseHttpListener<BaseHttpResult> listener) {
        post(null, "account/delete", null, BaseHttpResult.class, listener);
    }

    public static void saveGameData(String key, String value, BaseHttpListener<BaseHttpResult> listener) {
        // Game saves are stored per key as strings; getGameData returns the value saved under the
        // same key.
        post(null, "game/data/save", map("key", key, "value", value), BaseHttpResult.class, listener);
    }

    public static void getGameData(String key, BaseHttpListener<GameDataBean> listener) {
        post(null, "game/data/get", map("key", key), GameDataBean.class, listener);
    }

    public static void exeCmd(String cmd, String body, BaseHttpListener<CmdResultBean> listener) {
        // The command and its body are sent as plain string fields; the reply echoes the command
        // with the server's response.
        post(null, "cmd", map("cmd", cmd, "body", body), CmdResultBean.class, listener);
    }

    public static void queryGameIndent(String orderNum, BaseHttpListener<OrderStatusBean> listener) {
        // order/query checks the game's own order number; pay/status below checks the SDK order
        // number returned by pay/order.
        post(null, "order/query", map("order_num", orderNum), OrderStatusBean.class, listener);
    }

    public static void createPayOrder(Activity activity, PayData payData, BaseHttpListener<PayOrderBean> listener) {
        // payData must not be null, since its fields are read directly; each field is forwarded as
        // it is, and HashMap accepts null values.
        post(activity, "pay/order", map("amount", payData.amount, "original_amount", payData.original_amount,
                "goods_name", payData.goods_name, "goods_id", payData.goods_id, "order_num", payData.order_num,
                "amount_unit", payData.amount_unit, "ext", payData.ext, "server_id", payData.server_id,
                "role_id", payData.role_id, "role_level", payData.role_level, "notify_url", payData.notify_url),
                PayOrderBean.class, listener);
    }

    public static void pay(Activity activity, String sdkOrderNum, String payType, BaseHttpListener<OrderStatusBean> listener) {
        // pay_type is the PayType.type chosen in the cashier, and sdk_order_num is the number
        // returned by pay/order.
        post(activity, "pay/pay", map("sdk_order_num", sdkOrderNum, "pay_type", payType), OrderStatusBean.class, listener);
    }

    public static void queryPayStatus(String sdkOrderNum, BaseHttpListener<OrderStatusBean> listener) {
        post(null, "pay/status", map("sdk_order_num", sdkOrderNum), OrderStatusBean.class, listener);
    }

    /**
     * @param type alipay（带实名与支付宝账号）或 weixin（后两项为 null）
     */
    public static void redPacketWithdraw(int withdrawId, double amount, String type, String realName, String account,
                                         BaseHttpListener<RedPacketWithdrawResultBean> listener) {
        // Through varargs the int and double are boxed to Integer and Double, so they are
        // serialised as JSON numbers.
        post(null, "redpacket/withdraw", map("withdraw_id", withdrawId, "amount", amount, "type", type,
                "real_name", realName, "account", account), RedPacketWithdrawResultBean.class, listener);
    }

    public static void getRedPacketInfoSilent(String withdrawId, BaseHttpListener<RedPacketInfoBean> listener) {
        // Here withdraw_id is sent as a string, while redPacketWithdraw sends it as a number.
        post(null, "redpacket/info", map("withdraw_id", withdrawId), RedPacketInfoBean.class, listener);
    }

    public static void report(EventToSdkBean event, BaseHttpListener<BaseHttpResult> listener) {
        // One event is wrapped in a one-item list, so the server gets an events array in the same
        // shape that reportEvents sends.
        post(null, "report", map("events", Collections.singletonList(event)), BaseHttpResult.class, listener);
    }

    /**
     * @param jsonList 事件的 JSON 数组文本
     */
    public static void reportEvents(String jsonList, BaseHttpListener<BaseHttpResult> listener) {
        // The text is parsed into a JSON array here, on the caller's thread, so malformed text
        // makes JSON.parseArray throw before any request is sent.
        post(null, "report", map("events", JSON.parseArray(jsonList)), BaseHttpResult.class, listener);
    }

    /**
     * Turns alternating key and value arguments into a map: map("a", 1, "b", 2) gives {a=1, b=2}.
     * Keys must be Strings at even positions or the cast throws, an odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static <T> void post(Activity activity, String route, Map<String, Object> fields, Class<T> cls,
                                 BaseHttpListener<T> listener) {
        // Route fields are added after the shared parameters, so a field of the same name replaces
        // the shared one.
        HashMap<String, Object> params = HttpUtil.getParams();
        if (fields != null) {
            params.putAll(fields);
        }
        // Example: with SERVER_URL S and route pay/status the URL is S/api/pay/status.
        String url = Constants.SERVER_URL + "/api/" + route;
        LogTool.d("请求 " + url);
        if (activity != null) {
            // Shown through the main thread; every exit below goes through deliver(), which closes
            // it there, so each show is matched by one close.
            MainLooper.runOnUiThread(() -> ProgressDialogUtil.getInstance().show(activity));
        }
        Request request;
        // An unparseable URL makes Request.Builder throw before any call is made; passing it to
        // deliver() still closes the progress dialog.
        try {
            request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON_TYPE, FastJsonUtils.toJson(params)))
                    .build();
        } catch (IllegalArgumentException e) {
            // SERVER_URL 未设置或不是 http(s) 地址
            deliver(activity, () -> listener.onError(e));
            return;
        }
        // enqueue runs the call on OkHttp's own threads, so both callbacks below hand their
        // results to the main thread through deliver().
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(activity, () -> listener.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try {
                    // The body is read fully into a string, and finally closes the response
                    // whether the read succeeds or fails.
                    text = response.body().string();
                } catch (IOException e) {
                    deliver(activity, () -> listener.onError(e));
                    return;
                } finally {
                    response.close();
                }
                LogTool.d("答复 " + route + ": " + text);
                // The text is parsed twice: once as BaseHttpResult for code and msg, and once as
                // the caller's type for onNext. If either parse gives null, onError is sent with
                // the HTTP status in its message.
                BaseHttpResult result = FastJsonUtils.toObj(text, BaseHttpResult.class);
                T bean = FastJsonUtils.toObj(text, cls);
                if (result == null || bean == null) {
                    deliver(activity, () -> listener.onError(new IOException("HTTP " + response.code() + " 无法解析的答复")));
                } else if (result.code != 200) {
                    deliver(activity, () -> listener.onFail(new NetError(result.msg, result.code)));
                } else {
                    deliver(activity, () -> listener.onNext(bean));
                }
            }
        });
    }

    /**
     * Single exit for all outcomes: on the main thread it closes the progress dialog, only when an
     * activity was passed (just as post() only showed it then), and then runs the listener call,
     * so listeners can update views directly.
     */
    private static void deliver(Activity activity, Runnable callback) {
        MainLooper.runOnUiThread(() -> {
            if (activity != null) {
                ProgressDialogUtil.getInstance().close();
            }
            callback.run();
        });
    }
}
