// Stand-in for the SDK's own server (accounts, verify codes, config, game data, commands, orders and
// payments, red packets, event reports, and the push socket), which cannot be had here. It is a small
// server on okhttp's MockWebServer under our own dispatcher, listening on the port of server_url in
// the SDK settings file (assets/aw_sdk_config.properties). It keeps everything it is told in memory
// and answers from that state; nothing is paid unless a test calls markPaid. The protocol is the one
// HttpClient speaks: POST /api/<route> with a JSON body, answer {"code":200,"msg":"...","data":{...}}.
package com.dradevan.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class SdkServerStub {

    /** 一键登录的 app secret（config 下发），运营商 token 为 "carrier-<secret>-<phone>" */
    public static final String ONE_KEY_SECRET = "stub-one-key-secret";
    /** 未成年（按 17 岁计）单笔 / 月累计充值上限（元），超出答 354 */
    public static final double MINOR_SINGLE_LIMIT = 100, MINOR_MONTH_LIMIT = 400;
    /** 未成年的剩余可玩时长（秒） */
    public static final int MINOR_PLAY_SECONDS = 3600;
    /** 红包每个 withdraw_id 的档位（元），每档可提 1 次；不小于 APPROVE_AMOUNT 的需审核 */
    private static final double[] RED_PACKET_AMOUNTS = {0.3, 1, 5};
    private static final double APPROVE_AMOUNT = 5;

    private final MockWebServer server = new MockWebServer();
    private final Random random = new Random();
    private final AtomicInteger seq = new AtomicInteger(1000);

    private final Map<String, Account> accounts = new LinkedHashMap<>();   // alias -> 账号
    private final Map<String, Account> tokens = new HashMap<>();           // 在线 token -> 账号
    private final Map<String, String> codes = new HashMap<>();             // phone|type -> 最近一次验证码
    private final Map<String, Order> orders = new HashMap<>();             // sdk_order_num -> 订单
    private final Map<String, RedPacket> redPackets = new HashMap<>();     // withdraw_id -> 红包
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private final AtomicInteger handshakes = new AtomicInteger();
    private final AtomicInteger pings = new AtomicInteger();
    private volatile boolean answerPings = true;

    private static class Account {
        String id, alias, password, mobile = "", key = UUID.randomUUID().toString();
        boolean minor;
        int loginLimit;//登录答复的 err_code：351 时段限制、352 年龄限制，0 无
        final Map<String, String> gameData = new HashMap<>();
    }

    private static class Order {
        String sdkOrderNum, orderNum, goodsName, payType = "";
        double amount;
        Account account;
        boolean paid;
    }

    private static class RedPacket {
        boolean bindWx;
        String realName = "", zfbAccount = "";
        final Map<Double, Integer> timesLeft = new LinkedHashMap<>();
    }

    /** 在设置文件 server_url 的端口上启动 */
    public static SdkServerStub start() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = SdkServerStub.class.getClassLoader().getResourceAsStream("assets/aw_sdk_config.properties")) {
            settings.load(in);
        }
        return start(URI.create(settings.getProperty("server_url")).getPort());
    }

    public static SdkServerStub start(int port) throws IOException {
        SdkServerStub stub = new SdkServerStub();
        stub.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return stub.dispatch(request);
            }
        });
        stub.server.start(port);
        return stub;
    }

    public void shutdown() throws IOException {
        for (WebSocket socket : sockets) {
            socket.close(1001, "server shutdown");
        }
        server.shutdown();
    }

    public int port() {
        return server.getPort();
    }

    // ---------------------------------------------------------------- 测试钩子

    /** 最近一次发给 phone、用途 type（login / bindPhone）的验证码，没有为 null */
    public synchronized String lastCode(String phone, String type) {
        return codes.get(phone + "|" + type);
    }

    /** 标为已支付（SDK 订单号或游戏订单号）：此后 pay/pay、pay/status 答 1，order/query 对其游戏订单答 1 */
    public synchronized void markPaid(String orderNum) {
        orders.values().stream().filter(o -> orderNum.equals(o.sdkOrderNum) || orderNum.equals(o.orderNum))
                .forEach(o -> o.paid = true);
    }

    /** 把账号设为未成年（17 岁）或成年 */
    public synchronized void setMinor(String alias, boolean minor) {
        accounts.get(alias).minor = minor;
    }

    /** 未成年登录限制：此后登录答复 err_code = errCode（351 时段、352 年龄），0 取消 */
    public synchronized void setLoginLimit(String alias, int errCode) {
        accounts.get(alias).loginLimit = errCode;
    }

    /** 为账号签一个在线 token（不经登录接口，供推送通道等测试） */
    public synchronized String issueToken(String alias) {
        Account account = accounts.get(alias);
        if (account == null) {
            account = newAccount(alias, "");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return token;
    }

    /** 红包绑定支付宝（实名与账号） */
    public synchronized void bindAlipay(String withdrawId, String realName, String account) {
        RedPacket packet = redPacket(withdrawId);
        packet.realName = realName;
        packet.zfbAccount = account;
    }

    /** 红包绑定 / 解绑微信 */
    public synchronized void bindWeChat(String withdrawId, boolean bound) {
        redPacket(withdrawId).bindWx = bound;
    }

    public List<JSONObject> reportedEvents() {
        return new ArrayList<>(events);
    }

    /** 发给所有打开的推送连接 */
    public void pushToSocket(String text) {
        for (WebSocket socket : sockets) {
            socket.send(text);
        }
    }

    /** false：收到 "ping" 不回 pong（模拟心跳丢失） */
    public void setAnswerPings(boolean answer) {
        answerPings = answer;
    }

    public int pingsReceived() {
        return pings.get();
    }

    /** /socket 的握手次数（含被拒的） */
    public int socketHandshakes() {
        return handshakes.get();
    }

    public int openSockets() {
        return sockets.size();
    }

    // ---------------------------------------------------------------- 分发

    private MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        try {
            if (path.equals("/socket")) {
                return socket(request.getRequestUrl().queryParameter("token"));
            }
            if (path.startsWith("/page/")) {
                String name = path.substring("/page/".length());
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>"
                                + name + "</h1><img src=\"/img/tip.png\"></body></html>");
            }
            if (path.equals("/img/tip.png")) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(png());
            }
            if (path.startsWith("/api/")) {
                JSONObject body = JSON.parseObject(request.getBody().readUtf8());
                synchronized (this) {
                    return api(path.substring("/api/".length()), body == null ? new JSONObject() : body);
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            return answer(500, "服务器错误: " + e, null);
        }
        return answer(404, "no route " + path, null).setResponseCode(404);
    }

    private MockResponse api(String route, JSONObject in) {
        Account me = tokens.get(in.getString("token"));
        switch (route) {
            case "config":
                return ok(config());
            case "code/send": {
                String phone = in.getString("phone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return answer(400, "手机号格式不正确", null);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone + "|" + in.getString("type"), code);
                System.out.println("[SdkServerStub] 验证码 " + in.getString("type") + " " + phone + ": " + code);
                return ok(null);
            }
            case "phone/bind": {
                String phone = in.getString("phone");
                if (me == null) {
                    return answer(401, "登录已失效，请重新登录", null);
                }
                if (!useCode(phone, "bindPhone", in.getString("code"))) {
                    return answer(400, "验证码错误", null);
                }
                if (byMobile(phone) != null) {
                    return answer(400, "该手机号已绑定其他账号", null);
                }
                me.mobile = phone;
                return ok(null);
            }
            case "register": {
                String alias = in.getString("alias"), password = in.getString("password");
                if (isEmpty(alias) || isEmpty(password)) {
                    return answer(400, "账号或密码不能为空", null);
                }
                if (accounts.containsKey(alias)) {
                    return answer(400, "账号已存在", null);
                }
                return session(newAccount(alias, password), "LOGIN_USER");
            }
            case "login":
                return login(in.getString("alias"), in.getString("login_type"), in.getString("secret"));
            case "user/info":
                return me == null ? answer(401, "登录已失效，请重新登录", null) : ok(user(me, in.getString("token"), ""));
            case "logout":
                tokens.remove(in.getString("token"));
                return ok(null);
            case "account/delete":
                if (me == null) {
                    return answer(401, "登录已失效，请重新登录", null);
                }
                accounts.remove(me.alias);
                tokens.values().removeIf(a -> a == me);
                return ok(null);
            case "game/data/save":
                if (me == null) {
                    return answer(401, "登录已失效，请重新登录", null);
                }
                me.gameData.put(in.getString("key"), in.getString("value"));
                return ok(null);
            case "game/data/get":
                if (me == null) {
                    return answer(401, "登录已失效，请重新登录", null);
                }
                return ok(new JSONObject().fluentPut("key", in.getString("key"))
                        .fluentPut("value", me.gameData.get(in.getString("key"))));
            case "cmd":
                // 指令原样答回所发的 body；名为 "fail" 的指令答 500，msg 为所发的 body（测失败路径）
                if ("fail".equals(in.getString("cmd"))) {
                    return answer(500, in.getString("body"), null);
                }
                return ok(new JSONObject().fluentPut("cmd", in.getString("cmd")).fluentPut("response", in.getString("body")));
            case "order/query": {
                String orderNum = in.getString("order_num");
                boolean paid = orders.values().stream().anyMatch(o -> o.paid && orderNum != null && orderNum.equals(o.orderNum));
                return ok(new JSONObject().fluentPut("order_num", orderNum).fluentPut("status", paid ? 1 : 0));
            }
            case "pay/order":
                return me == null ? answer(401, "登录已失效，请重新登录", null) : payOrder(me, in);
            case "pay/pay":
            case "pay/status": {
                Order order = orders.get(in.getString("sdk_order_num"));
                if (order == null) {
                    return answer(400, "订单不存在", null);
                }
                if (in.containsKey("pay_type")) {
                    order.payType = in.getString("pay_type");
                }
                return ok(new JSONObject().fluentPut("order_num", order.sdkOrderNum).fluentPut("status", order.paid ? 1 : 2));
            }
            case "redpacket/info":
                return ok(redPacketInfo(in.getString("withdraw_id")));
            case "redpacket/withdraw":
                return withdraw(in);
            case "report": {
                JSONArray list = in.getJSONArray("events");
                for (int i = 0; list != null && i < list.size(); i++) {
                    events.add(list.getJSONObject(i));
                }
                return ok(null);
            }
            default:
                return answer(404, "no route " + route, null);
        }
    }

    // ---------------------------------------------------------------- 账号

    private MockResponse login(String alias, String type, String secret) {
        Account account;
        if ("LOGIN_USER".equals(type)) {
            account = accounts.get(alias);
            if (account == null) {
                return answer(400, "账号不存在", null);
            }
            if (!account.password.equals(secret)) {
                return answer(400, "密码错误", null);
            }
        } else if ("LOGIN_PHONE".equals(type)) {
            if (!useCode(alias, "login", secret)) {
                return answer(400, "验证码错误", null);
            }
            account = phoneAccount(alias);
        } else if ("LOGIN_DEFAULT".equals(type)) {
            // secret：登录答复里的 password（账号的登录 key），或该账号仍在线的 token
            account = accounts.get(alias);
            if (account == null || !(account.key.equals(secret) || tokens.get(secret) == account)) {
                return answer(400, "登录信息已失效，请重新登录", null);
            }
        } else if ("LOGIN_ONE_KEY".equals(type)) {
            String prefix = "carrier-" + ONE_KEY_SECRET + "-";
            if (secret == null || !secret.startsWith(prefix) || !secret.substring(prefix.length()).matches("1\\d{10}")) {
                return answer(400, "一键登录失败，请使用其他方式登录", null);
            }
            account = phoneAccount(secret.substring(prefix.length()));
        } else {
            return answer(400, "不支持的登录方式 " + type, null);
        }
        return session(account, type);
    }

    private MockResponse session(Account account, String loginType) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return ok(user(account, token, loginType));
    }

    private JSONObject user(Account account, String token, String loginType) {
        return new JSONObject().fluentPut("account", account.id).fluentPut("show_account", account.alias).fluentPut("alias", account.alias)
                .fluentPut("password", account.key).fluentPut("login_type", loginType).fluentPut("mobile", account.mobile)
                .fluentPut("token", token).fluentPut("err_code", account.loginLimit).fluentPut("err_msg", account.loginLimit == 0 ? "" : "防沉迷提醒")
                .fluentPut("is_adult", account.minor ? 0 : 1).fluentPut("age", account.minor ? 17 : 18)
                .fluentPut("left_play_time", account.minor ? MINOR_PLAY_SECONDS : 0);
    }

    private Account newAccount(String alias, String password) {
        Account account = new Account();
        account.id = String.valueOf(seq.incrementAndGet());
        account.alias = alias;
        account.password = password;
        accounts.put(alias, account);
        return account;
    }

    /** 手机号对应的账号，没有就以手机号为账号名新建 */
    private Account phoneAccount(String phone) {
        Account account = byMobile(phone);
        if (account == null) {
            account = newAccount(phone, "");
            account.mobile = phone;
        }
        return account;
    }

    private Account byMobile(String phone) {
        for (Account account : accounts.values()) {
            if (account.mobile.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    /** 验证码对就用掉它 */
    private boolean useCode(String phone, String type, String code) {
        String key = phone + "|" + type;
        if (code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    // ---------------------------------------------------------------- 配置

    private JSONObject config() {
        String base = "http://127.0.0.1:" + port();
        return new JSONObject()
                .fluentPut("agreement_url", base + "/page/agreement")
                .fluentPut("user_agreement_url", base + "/page/user_agreement")
                .fluentPut("privacy_url", base + "/page/privacy")
                .fluentPut("privacy_policy_url", base + "/page/privacy_policy")
                .fluentPut("children_url", base + "/page/children")
                .fluentPut("child_privacy_agreement_url", base + "/page/child_privacy")
                .fluentPut("three_share_url", base + "/page/three_share")
                .fluentPut("three_share_list_url", base + "/page/three_share_list")
                .fluentPut("user_center_url", base + "/page/user_center")
                .fluentPut("support_url", base + "/page/support")
                .fluentPut("socket_url", "ws://127.0.0.1:" + port() + "/socket")
                .fluentPut("phone_one_key_secret", ONE_KEY_SECRET)
                .fluentPut("ad_app_id", "stub-ad-app")
                .fluentPut("banner", "stub-banner")
                .fluentPut("incentive", "stub-incentive")
                .fluentPut("full_screen", "stub-full-screen")
                .fluentPut("child_age_limit_msg", "根据国家规定，未满8周岁的用户不能登录游戏")
                .fluentPut("child_limit_time_msg", "根据国家规定，未成年人仅可在周五、周六、周日和法定节假日的20时至21时进行游戏")
                .fluentPut("child_offline_msg", "您今日的游戏时间已用完，请合理安排游戏时间")
                .fluentPut("child_18_single_charge", "16周岁以上未满18周岁的用户，单次充值金额不得超过100元")
                .fluentPut("child_18_month_charge", "16周岁以上未满18周岁的用户，每月充值金额累计不得超过400元")
                .fluentPut("child_16_single_charge", "8周岁以上未满16周岁的用户，单次充值金额不得超过50元")
                .fluentPut("child_16_month_charge", "8周岁以上未满16周岁的用户，每月充值金额累计不得超过200元")
                .fluentPut("child_disable_login", "根据国家规定，未成年人当前时段不能登录游戏")
                .fluentPut("child_msg", "您是未成年用户，游戏时间与充值将受到限制");
    }

    // ---------------------------------------------------------------- 支付

    private MockResponse payOrder(Account me, JSONObject in) {
        double amount;
        try {
            amount = Double.parseDouble(in.getString("amount"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return answer(400, "充值金额不正确", null);
        }
        if (me.minor) {
            double month = orders.values().stream().filter(o -> o.account == me && o.paid).mapToDouble(o -> o.amount).sum();
            String over = amount > MINOR_SINGLE_LIMIT ? "child_18_single_charge"
                    : month + amount > MINOR_MONTH_LIMIT ? "child_18_month_charge" : null;
            if (over != null) {
                // 与 IndulgeHintDialog 对应：msg 是 ErrPayBean 的 JSON 文本
                return answer(354, new JSONObject().fluentPut("msg", over).fluentPut("title", "充值限制")
                        .fluentPut("amount", String.valueOf((int) MINOR_SINGLE_LIMIT))
                        .fluentPut("month_amount", String.valueOf((int) MINOR_MONTH_LIMIT)).toJSONString(), null);
            }
        }
        Order order = new Order();
        order.sdkOrderNum = "SDK" + seq.incrementAndGet();
        order.orderNum = in.getString("order_num");
        order.goodsName = in.getString("goods_name");
        order.amount = amount;
        order.account = me;
        orders.put(order.sdkOrderNum, order);
        JSONArray payTypes = new JSONArray();
        payTypes.add(new JSONObject().fluentPut("type", "001").fluentPut("name", "支付宝"));
        payTypes.add(new JSONObject().fluentPut("type", "002").fluentPut("name", "微信支付"));
        return ok(new JSONObject().fluentPut("sdk_order_num", order.sdkOrderNum).fluentPut("goods_name", order.goodsName)
                .fluentPut("amount", in.getString("amount")).fluentPut("pay_types", payTypes));
    }

    // ---------------------------------------------------------------- 红包

    private RedPacket redPacket(String withdrawId) {
        return redPackets.computeIfAbsent(withdrawId, id -> {
            RedPacket packet = new RedPacket();
            for (double amount : RED_PACKET_AMOUNTS) {
                packet.timesLeft.put(amount, 1);
            }
            return packet;
        });
    }

    private JSONObject redPacketInfo(String withdrawId) {
        RedPacket packet = redPacket(withdrawId);
        JSONArray rules = new JSONArray();
        int total = 0;
        for (Map.Entry<Double, Integer> rule : packet.timesLeft.entrySet()) {
            rules.add(new JSONObject().fluentPut("amount", rule.getKey()).fluentPut("available_times", rule.getValue()));
            total += rule.getValue();
        }
        return new JSONObject().fluentPut("withdraw_id", withdrawId).fluentPut("withdraw_item_rules", rules)
                .fluentPut("available_times", total).fluentPut("use_rule", "每档金额每个红包可提现 1 次")
                .fluentPut("withdraw_type", JSONArray.parseArray("[\"alipay\",\"weixin\"]"))
                .fluentPut("is_bind_zfb", packet.zfbAccount.isEmpty() ? 0 : 1).fluentPut("real_name", packet.realName)
                .fluentPut("zfb_account", packet.zfbAccount).fluentPut("is_bind_wx", packet.bindWx ? 1 : 0)
                .fluentPut("wx_bind_code", "WX" + withdrawId).fluentPut("wx_official_name", "游戏服务号");
    }

    private MockResponse withdraw(JSONObject in) {
        RedPacket packet = redPacket(in.getString("withdraw_id"));
        double amount = in.getDoubleValue("amount");
        String type = in.getString("type");
        Integer left = packet.timesLeft.get(amount);
        if (left == null || left <= 0) {
            return answer(400, "该档位已无可提现次数", null);
        }
        // 未绑定支付宝时，带实名与账号的提现（WithDrawConfirmDialog）同时完成绑定
        String account = in.getString("account");
        if ("alipay".equals(type) && packet.zfbAccount.isEmpty() && account != null && !account.isEmpty()) {
            bindAlipay(in.getString("withdraw_id"), in.getString("real_name"), account);
        }
        if ("alipay".equals(type) ? packet.zfbAccount.isEmpty() || !packet.zfbAccount.equals(in.getString("account"))
                : !"weixin".equals(type) || !packet.bindWx) {
            return answer(400, "请先绑定提现账号", null);
        }
        packet.timesLeft.put(amount, left - 1);
        return ok(new JSONObject().fluentPut("is_approve", amount >= APPROVE_AMOUNT ? 1 : 0)
                .fluentPut("rp_version", "weixin".equals(type) ? "v2" : "v1")
                .fluentPut("wx_app_id", "wx-stub-app").fluentPut("mch_id", "stub-mch")
                .fluentPut("package_info", "withdraw=" + in.getString("withdraw_id") + "&amount=" + amount + "&seq=" + seq.incrementAndGet()));
    }

    // ---------------------------------------------------------------- 推送通道

    private MockResponse socket(String token) {
        handshakes.incrementAndGet();
        synchronized (this) {
            if (token == null || !tokens.containsKey(token)) {
                return new MockResponse().setResponseCode(401);
            }
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                sockets.add(webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // "ping" 答 pong；其它文本原样放在 msg 里答回。两者都是 code 200
                JSONObject reply = new JSONObject().fluentPut("code", 200).fluentPut("msg_id", seq.incrementAndGet());
                if ("ping".equals(text)) {
                    pings.incrementAndGet();
                    if (!answerPings) {
                        return;
                    }
                } else {
                    reply.put("msg", text);
                }
                webSocket.send(reply.toJSONString());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                sockets.remove(webSocket);
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                sockets.remove(webSocket);
            }
        });
    }

    // ---------------------------------------------------------------- 工具

    private static MockResponse ok(JSONObject data) {
        return answer(200, "success", data);
    }

    private static MockResponse answer(int code, String msg, JSONObject data) {
        JSONObject out = new JSONObject().fluentPut("code", code).fluentPut("msg", msg);
        if (data != null) {
            out.put("data", data);
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(out.toJSONString());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** 16x16 的提示图标：浅色底上一个橙色圆点 */
    private static Buffer png() throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                boolean dot = (x - 7.5) * (x - 7.5) + (y - 7.5) * (y - 7.5) < 36;
                image.setRGB(x, y, dot ? 0xFFFF8800 : 0xFFF5F5F5);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Buffer().write(out.toByteArray());
    }
}
