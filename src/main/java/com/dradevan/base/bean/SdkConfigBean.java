/*
 * Server config reply: the inherited code and msg wrapping a data block of addresses, ad
 * placements, keys and anti-addiction texts.
 */
package com.dradevan.base.bean;

import com.dradevan.base.net.BaseHttpResult;

/**
 * 服务端 config 答复：协议地址、广告位、一键登录密钥、长连接与网页地址、防沉迷文案、版本更新
 */
public class SdkConfigBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean {
        public boolean localShowPrivacy;//游戏主动打开的隐私弹窗，同意只关闭
        //协议地址（对应 Constants 同名大写字段）
        public String agreement_url;
        public String user_agreement_url;
        public String privacy_url;
        public String privacy_policy_url;
        public String children_url;
        public String child_privacy_agreement_url;
        public String three_share_url;
        public String three_share_list_url;
        //广告
        public String ad_app_id;
        public String banner;
        public String incentive;
        public String full_screen;
        /**
         * Counterpart of Constants.PHONE_ONE_KEY_SECRET, which one-key login passes to the carrier
         * token request.
         */
        public String phone_one_key_secret;
        public String open_acc;//非空时不走已存账号快速登录
        /**
         * Counterpart of Constants.SOCKET_URL, the push channel address; WebSocketHelper does not
         * connect when that is empty.
         */
        public String socket_url;
        public String user_center_url;
        public String support_url;
        //防沉迷文案（对应 IndulgeHintDialog 同名大写字段）
        public String child_age_limit_msg;
        public String child_limit_time_msg;
        public String child_offline_msg;
        public String child_18_single_charge;
        public String child_18_month_charge;
        public String child_16_single_charge;
        public String child_16_month_charge;
        public String child_disable_login;//IndulgeHintDialog.CHLID_DISABLE_LOGIN
        public String child_msg;//IndulgeHintDialog.CHLID_MSG
        public String update_info;//版本更新信息，非空时发 315
    }
}
