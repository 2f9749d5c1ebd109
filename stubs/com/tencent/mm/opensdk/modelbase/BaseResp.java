// Stand-in for WeChat's open SDK (com.tencent.mm.opensdk): the base of every answer from WeChat.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
    public String transaction;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
    }
}
