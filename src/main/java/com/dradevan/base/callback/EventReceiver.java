package com.dradevan.base.callback;

/**
 * 事件接收者：子类用 @Subscribe(id) 标注 public 方法，注册到 PowerBase.poweEventBus 后收到该 id 的事件
 */
public class EventReceiver {
}
