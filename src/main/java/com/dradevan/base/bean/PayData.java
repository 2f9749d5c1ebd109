/*
 * Holds one purchase request as a serializable bean. The public fields carry the order the game
 * supplies: amounts as text, goods, its own order number, server, role and notify URL. The private
 * fields are reached through getters and setters and hold the server order number, pay type,
 * status, coupon and check count. Every String field starts as an empty string except amount_unit,
 * which starts as CNY, so an unset field serializes as empty text rather than null.
 */
package com.dradevan.base.bean;

import java.io.Serializable;

public class PayData implements Serializable {
    /**
     * 充值金额
     */
    public String amount              = "";
    /**
     * 原价、原始金额
     */
    public String original_amount     = "";
    /**
     * 商品描述
     */
    public String goods_name          = "";
    /**
     * 商品id
     */
    public String goods_id            = "";
    /**
     * 游戏生成的CP订单号
     */
    public String order_num           = "";
    /**
     * 货币单位
     */
    public String amount_unit         = "CNY";
    /**
     * 游戏透传参数--透传到订单结果通知接口CP服务器
     */
    public String ext                 = "";
    /**
     * 区服ID
     */
    public String server_id           = "";
    /**
     * 游戏角色id
     */
    public String role_id             = "";
    /**
     * 订单支付结果通知接口
     */
    public String notify_url          = "";
    public int role_level;
    /**
     * 是否是h5渠道
     */
    private boolean isH5;

    private boolean isCoin;

    /**
     * Public, unlike isH5 and isCoin, so it is read and written directly with no accessor.
     */
    public boolean isSubscriptionGood;
    /**
     * 校验订单查询次数
     */
    private int     queryNum;//校验次数

    /**
     * 充值金额（分）
     */
    private double amountDouble;//单位:分 用于GA上报

    /**
     * 001为支付宝，002为微信支付
     */
    private int payType;

    private String sdkOrderNum = "";//服务器生成的订单号

    private String couponCdkey = "";

    /**
     * Null until setCoupon is called. couponCdkey is a separate field, so the two can hold
     * different values and neither setter updates the other.
     */
    private Coupon coupon;

    private int payStatus;

    /**
     * 核心渠道，例如信用卡分支渠道 enum {visa,master,JCB}
     */
    private String corePayChannel ="";

    public double getAmountDouble() {
        return amountDouble;
    }

    public void setAmountDouble(double amountDouble) {
        this.amountDouble = amountDouble;
    }

    public boolean isH5() {
        return isH5;
    }

    public void setH5(boolean h5) {
        isH5 = h5;
    }

    public boolean isCoin() {
        return isCoin;
    }

    public void setCoin(boolean coin) {
        isCoin = coin;
    }

    public int getQueryNum() {
        return queryNum;
    }

    /**
     * Stores the count exactly as given; nothing in this class increments or caps it.
     */
    public void setQueryNum(int queryNum) {
        this.queryNum = queryNum;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getSdkOrderNum() {
        return sdkOrderNum;
    }

    public void setSdkOrderNum(String sdkOrderNum) {
        this.sdkOrderNum = sdkOrderNum;
    }

    public String getCouponCdkey() {
        return couponCdkey;
    }

    public void setCouponCdkey(String couponCdkey) {
        this.couponCdkey = couponCdkey;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getCorePayChannel() {
        return corePayChannel;
    }

    public void setCorePayChannel(String corePayChannel) {
        this.corePayChannel = corePayChannel;
    }

    /**
     * Nested so it serializes along with PayData. cdkey has no default and starts null, unlike the
     * outer String fields.
     */
    public static class Coupon implements Serializable{
        /**
         * cdkey充值码
         */
        public String cdkey;
    }

}
