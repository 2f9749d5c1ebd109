/*
 * Server reply to a cmd request: the command that ran and the server's response text, next to the
 * base code and msg.
 */
package com.dradevan.sdk.bean;

import com.dradevan.base.net.BaseHttpResult;

/**
 * cmd 的答复：执行的指令与服务端的返回。
 */
public class CmdResultBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean {
        public String cmd;
        public String response;
    }
}
