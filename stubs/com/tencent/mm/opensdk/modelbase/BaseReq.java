// Stand-in for WeChat's open SDK (com.tencent.mm.opensdk): the base of every request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
