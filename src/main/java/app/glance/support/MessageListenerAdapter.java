package app.glance.support;

import app.webview.boundary.InsetsCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/** androidx.webkit's boundary invocation handler: the WebView APK's calls go to the adapter's listener method of the same name. */
public final class MessageListenerAdapter implements InvocationHandler {
    public final InsetsCallback adapter;

    public MessageListenerAdapter(InsetsCallback adapter) {
        this.adapter = adapter;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object listener = adapter.listener;
        return listener.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(listener, args);
    }
}
