/*
 * Holds one saved event, an id with its property map, kept until a batch upload.
 */
package com.dradevan.report.bean;

import java.util.Map;

/**
 * 保存后批量上传的事件（EventsBean 为一个事件）
 */
public class EventV3Data {
    public static class EventsBean {
        public String event_id;
        public Map<String, Object> properties;
    }
}
