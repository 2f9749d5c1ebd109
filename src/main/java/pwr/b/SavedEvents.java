/*
 * Queues events as one JSON array string in MMKV under KEY. save and saveAll append at the end,
 * putBack inserts at the front, and takeAll reads and empties the whole queue. Each
 * read-modify-write holds the class lock, so concurrent saves do not lose entries.
 */
package pwr.b;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.report.bean.EventV3Data;

import java.util.Collections;

import pwr.a.EventReporter;

/**
 * 保存待上传的事件：MMKV 中 KEY 下的一个 JSON 列表，最早的在前，上传时取出（上传见 pwr.a.EventReporter.uploadSaved）
 */
public class SavedEvents {

    public static final String KEY = "aw_sdk_sp_saved_events";

    /** 保存一个事件 */
    public static void save(EventV3Data.EventsBean event) {
        add(new JSONArray(Collections.singletonList(JSON.toJSON(event))), false);
    }

    /** 保存一个 JSON 列表里的所有事件；不是 JSON 列表时丢弃 */
    public static void saveAll(String eventsJson) {
        JSONArray events = null;
        try {
            // Text that is not a JSON array either throws or gives null, and both lead to the
            // discard below.
            events = JSON.parseArray(eventsJson);
        } catch (Exception ignored) {
        }
        if (events == null) {
            LogTool.e("保存事件失败，不是JSON列表:" + eventsJson);
            return;
        }
        add(events, false);
    }

    /** 取出所有保存的事件（没有时为空列表），MMKV 里随之清空 */
    public static synchronized JSONArray takeAll() {
        // Read and reset run under the same lock, so no save can land between them.
        JSONArray events = JSON.parseArray(MMKVUtils.kv.getString(KEY, "[]"));
        MMKVUtils.kv.putString(KEY, "[]");
        return events != null ? events : new JSONArray();
    }

    /** 上传失败的事件放回最前面，等下次上传 */
    public static void putBack(JSONArray events) {
        add(events, true);
    }

    private static void add(JSONArray added, boolean first) {
        synchronized (SavedEvents.class) {
            JSONArray events = takeAll();
            // With a queue of [a, b] and added [c], first=false gives [a, b, c] and first=true
            // gives [c, a, b].
            events.addAll(first ? 0 : events.size(), added);
            MMKVUtils.kv.putString(KEY, events.toJSONString());
        }
        // putBack skips this, so a failed upload is not retried at once in a loop.
        if (!first) {
            // 已开始上传（pwr.a.EventReporter.startUpload 之后）时，存下的事件随即上传
            EventReporter.uploadSaved();
        }
    }
}
