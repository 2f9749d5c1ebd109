// Stand-in for WeChat's open SDK (com.tencent.mm.opensdk): opening a WeChat business view (merchant transfer collection).
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXOpenBusinessView {
    public static class Req extends BaseReq {
        public String businessType;
        public String query;
    }

    public static class Resp extends BaseResp {
        public String extMsg;
    }
}
