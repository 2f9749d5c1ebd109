/*
 * One event id and its property map as sent to the SDK server.
 */
package com.dradevan.base.bean;

import java.util.Map;

/**
 * 上报到 SDK 服务端的一个事件
 */
public class EventToSdkBean {
    public String event_id;
    public Map<String, Object> properties;
}
