/*
 * Dispatches integer-id events to registered receivers by reflection. post wraps the whole
 * dispatch in one main-thread task, walks every receiver's public methods and invokes those whose
 * @Subscribe id and parameter count match the posted arguments. There is no caching and no type
 * check before the call, so the cost grows with receivers times methods, and mismatched types only
 * show up as logged errors.
 */
package com.dradevan.base.callback;

import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MainLooper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件总线：post(id, args) 在主线程（已在主线程时立即）调用每个已注册接收者中
 * 标注 @Subscribe(id) 且参数个数等于 args 个数的 public 方法
 */
public class PoweEventBus {
    /**
     * Copy-on-write list: a post iterates a snapshot, so registering or unregistering inside a
     * handler affects only later posts.
     */
    private final List<EventReceiver> receivers = new CopyOnWriteArrayList<>();

    public void register(EventReceiver receiver) {
        // Null and already registered receivers are ignored, so registering twice never doubles
        // delivery.
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregister(EventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void post(int id, Object... args) {
        // A null varargs array is treated as no arguments.
        Object[] params = args == null ? new Object[0] : args;
        MainLooper.runOnUiThread(() -> {
            for (EventReceiver receiver : receivers) {
                // getMethods returns public methods, including inherited ones, and is scanned
                // again on every post; matching uses the id and argument count only, not parameter
                // types.
                for (Method method : receiver.getClass().getMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe != null && subscribe.value() == id && method.getParameterCount() == params.length) {
                        invoke(receiver, method, params);
                    }
                }
            }
        });
    }

    private static void invoke(EventReceiver receiver, Method method, Object[] params) {
        try {
            //匿名类的方法需放开访问
            method.setAccessible(true);
            method.invoke(receiver, params);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            LogTool.e("事件参数不匹配：" + method, e);
        } catch (InvocationTargetException e) {
            //接收者自身的异常照常抛出
            Throwable cause = e.getCause();
            // Exceptions thrown by a receiver are unwrapped and rethrown, which stops delivery of
            // this post to any methods and receivers not yet reached.
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        }
    }
}
