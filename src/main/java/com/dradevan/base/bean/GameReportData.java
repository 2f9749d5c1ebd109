package com.dradevan.base.bean;

import java.io.Serializable;

/**
 * Report payload. String fields start as "" so an unset field is never null; numeric fields start
 * at 0.
 */
public class GameReportData implements Serializable {
    public String action_type = "";//数据上报行为类型
    /**
     * Set once, when the object is built, in whole seconds. For example, 12345 ms becomes 12. It
     * is not refreshed if the object is reused.
     */
    public long   time        = System.currentTimeMillis() / 1000L;//数据上报时间(s)
    public String role_id     = "";//角色ID
    public String role_name   = "";//角色名称
    public String server_id   = "";//服务器ID
    public String server_name = "";//服务器名称
    public String money_num   = "";//账号余额
    public String profession_id = "";//角色职业ID
    public String profession_name = "";//角色职业名称
    public String party_id         = "";//仙盟id ，有则必传
    public String party_name       = "";//仙盟名称 ，有则必传
    public String party_master_id   = "";//仙盟会长id  ，有则必传
    public String party_master_name = "";//仙盟会长名称  ，有则必传
    public int vip_level;        //vip等级
    public int stage;             //角色的副本阶段id
    public int power;             //角色战力
    public String ext = "";      //拓展字段
    public long newrole_time;    //角色创建时间

    //角色性别： 1-男 2-女
    public int role_gender;

    public String role_account = "";

    // 当角色等级升级时，需要上报角色等级
    public int game_level;
}
