package com.dradevan.sdk.bean;

import com.dradevan.base.net.BaseHttpResult;

import java.util.List;

/**
 * 红包提现信息：可提现金额档位、提现方式与支付宝/微信绑定状态
 */
public class RedPacketInfoBean extends BaseHttpResult {
    /**
     * Withdrawal data returned by redpacket/info: amount tiers for WithDrawAdapter, allowed
     * methods, remaining count and the binding state of each payout account.
     */
    public DataBean data;

    public static class DataBean {
        public String use_rule;//提现规则说明
        /**
         * Each tier is one cell in WithDrawAdapter, which reads amount, available_times and
         * isSelect.
         */
        public List<DetailBean> withdraw_item_rules;//金额档位
        public List<String> withdraw_type;//alipay、weixin
        public int available_times;//剩余提现次数
        public int withdraw_id;
        public int is_bind_zfb;
        public int is_bind_wx;
        public String real_name;
        public String zfb_account;
        public String wx_bind_code;//绑定微信用的验证码
        public String wx_official_name;//公众号名称

        public static class DetailBean {
            public double amount;
            /**
             * Remaining count for this tier; at zero or below WithDrawAdapter disables the cell
             * and ignores taps on it.
             */
            public int available_times;
            /**
             * A tap in WithDrawAdapter sets this to 1 on the tapped tier and 0 on all others.
             */
            public int isSelect;//1 选中
        }
    }
}
