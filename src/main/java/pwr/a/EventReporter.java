/*
 * Sends analytics events. A single event goes out at once through report. Events queued in
 * SavedEvents wait until startUpload sets the started flag. uploadSaved then takes the whole
 * queue, sends it as one JSON array, and puts it back at the front if the upload fails.
 * SavedEvents calls uploadSaved after each save, so once started, new events leave as soon as they
 * are stored.
 */
package pwr.a;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradevan.base.bean.EventToSdkBean;
import com.dradevan.base.bean.SdkConfigBean;
import com.dradevan.base.net.BaseHttpListener;
import com.dradevan.base.net.BaseHttpResult;
import com.dradevan.base.net.frame.NetError;
import com.dradevan.base.util.LogTool;
import com.dradevan.sdk.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

import pwr.b.SavedEvents;

/**
 * 事件上报：单个事件直接发到服务器的 report 接口，保存的事件（pwr.b.SavedEvents）在 startUpload 之后批量上传
 */
public class EventReporter {

    /**
     * Set only by startUpload and never cleared; volatile makes the change visible to other
     * threads.
     */
    private static volatile boolean started;

    /** 上报一个事件（公共参数由 HttpClient 带上），结果告诉 callback（可为 null） */
    public static void report(EventToSdkBean event, ReportCallback callback) {
        HttpClient.report(event, callback != null ? callback : new ReportCallback());
    }

    /** 应用激活事件 sys.active（无属性） */
    public static void reportActive() {
        report("sys.active", new HashMap<String, Object>());
    }

    /** 带配置上报：事件 sys.config，属性为配置的各字段（null 时无属性） */
    public static void reportConfig(SdkConfigBean.DataBean config) {
        // The config becomes a JSONObject, which is a Map, so its fields become the event's
        // properties.
        report("sys.config", config != null ? (JSONObject) JSON.toJSON(config) : new HashMap<String, Object>());
    }

    private static void report(String eventId, Map<String, Object> properties) {
        EventToSdkBean event = new EventToSdkBean();
        event.event_id = eventId;
        event.properties = properties;
        report(event, null);
    }

    /** 开始上传保存的事件：先传已有的，之后存下的随存随传 */
    public static void startUpload(SdkConfigBean.DataBean config) {
        // Set before the first upload, so a save that arrives during it starts its own upload
        // instead of waiting.
        started = true;
        uploadSaved();
    }

    /** 已开始时取出所有保存的事件上传，失败则放回 */
    public static void uploadSaved() {
        if (!started) {
            return;
        }
        // takeAll empties storage at once, so two uploads never send the same events; until onNext
        // or putBack, the events exist only in this array.
        final JSONArray events = SavedEvents.takeAll();
        if (events.isEmpty()) {
            return;
        }
        HttpClient.reportEvents(events.toJSONString(), new BaseHttpListener<BaseHttpResult>() {
            @Override
            public void onNext(BaseHttpResult result) {
                LogTool.d("保存的事件已上传:" + events.size());
            }

            @Override
            public void onFail(NetError error) {
                LogTool.e("保存的事件上传失败:" + error.getMessage());
                SavedEvents.putBack(events);
            }
        });
    }
}
