/*
 * Reply body for login and user info: the inherited code and msg, plus the user record in data.
 */
package com.dradevan.base.bean;

import com.dradevan.base.net.BaseHttpResult;

/**
 * 登录、注册与用户信息的答复
 */
public class LoginResultBean extends BaseHttpResult {
    public DataBean data;

    /**
     * The stored user record; the full-screen ad load report reads account from
     * MMKVUtils.getUserInfo() and sends an empty string when the user or account is missing.
     */
    public static class DataBean {
        public String account;//账号 id
        public String show_account;//显示的账号名
        public String alias;//登录名
        public String password;//登录 key（LOGIN_DEFAULT 用它登录）
        public String login_type;//LOGIN_USER、LOGIN_PHONE、LOGIN_ONEKEY、LOGIN_DEFAULT
        public int is_last_login;//1 最近登录的账号
        public String mobile;//绑定的手机号
        public String token;
        public int err_code;//351 未成年时段限制，352 未成年年龄限制
        public String err_msg;
        public int is_adult;
        public int left_play_time;//未成年剩余游戏时间(s)
        public String sex;
        public String age;
        public String birth_date;
    }
}
