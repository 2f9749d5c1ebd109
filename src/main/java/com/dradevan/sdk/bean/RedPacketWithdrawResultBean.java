/*
 * Reply to redpacket/withdraw: the review state, the payout version, and the app id, merchant id
 * and package info used for the confirmation inside WeChat.
 */
package com.dradevan.sdk.bean;

import com.dradevan.base.net.BaseHttpResult;

/**
 * 红包提现答复：is_approve 1 待审核；rp_version 为 v2 时需在微信内确认收款
 */
public class RedPacketWithdrawResultBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean {
        public int is_approve;
        public String rp_version;
        public String wx_app_id;
        public String mch_id;
        public String package_info;
    }
}
