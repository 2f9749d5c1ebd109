/*
 * Default listener for a single reported event: success and failure are only logged, and onError
 * is left to BaseHttpListener.
 */
package pwr.a;

import com.dradevan.base.net.BaseHttpListener;
import com.dradevan.base.net.BaseHttpResult;
import com.dradevan.base.net.frame.NetError;
import com.dradevan.base.util.LogTool;

/**
 * 单个事件上报的结果回调：只记日志，失败不提示用户
 */
public class ReportCallback extends BaseHttpListener<BaseHttpResult> {

    @Override
    public void onNext(BaseHttpResult result) {
        LogTool.d("事件上报成功");
    }

    @Override
    public void onFail(NetError error) {
        LogTool.e("事件上报失败:" + error.getMessage());
    }
}
