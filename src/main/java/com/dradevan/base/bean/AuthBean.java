/*
 * Plain holder for a user's real-name details from a server reply.
 */
package com.dradevan.base.bean;

/**
 * 登录用户的实名信息（事件 305）
 */
public class AuthBean {
    public int is_adult;//1 成年，0 未成年
    public String sex;
    public String age;
    public String birth_date;
}
