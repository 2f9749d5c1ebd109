// Stand-in for WeChat's open SDK (com.tencent.mm.opensdk): sharing a message to a WeChat scene.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        /** 0 会话，1 朋友圈，2 收藏 */
        public int scene;
        public WXMediaMessage message;
    }
}
