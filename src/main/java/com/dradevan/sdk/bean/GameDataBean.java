/*
 * Reply to game/data/get: the requested key and its stored value in data, next to the base code
 * and msg.
 */
package com.dradevan.sdk.bean;

import com.dradevan.base.net.BaseHttpResult;

/**
 * game/data/get 的答复：key 对应的存档（没有时 value 为空）。
 */
public class GameDataBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean {
        public String key;
        public String value;
    }
}
