// Stands for the WebView provider's side of androidx.webkit's converter (shipped inside the WebView APK):
// it wraps a framework webkit object in a boundary InvocationHandler that forwards each call to it by
// name, and unwraps such a handler back to its object. Conversions BridgeHolder does not use are refused.
package org.chromium.support_lib_glue;

import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;

import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class WebkitToCompatConverter implements WebkitToCompatConverterBoundaryInterface {

    /** The boundary handler around one framework object. */
    public static final class Delegating implements InvocationHandler {
        public final Object delegate;

        Delegating(Object delegate) {
            this.delegate = delegate;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Method target = delegate.getClass().getMethod(method.getName(), method.getParameterTypes());
            target.setAccessible(true);
            return target.invoke(delegate, args);
        }
    }

    private static InvocationHandler wrap(Object frameworkObject) {
        return frameworkObject == null ? null : new Delegating(frameworkObject);
    }

    private static Object unwrap(InvocationHandler handler) {
        return handler == null ? null : ((Delegating) handler).delegate;
    }

    @Override public InvocationHandler convertWebResourceError(Object error) { return wrap(error); }
    @Override public Object convertWebResourceError(InvocationHandler handler) { return unwrap(handler); }
    @Override public InvocationHandler convertSafeBrowsingResponse(Object response) { return wrap(response); }
    @Override public Object convertSafeBrowsingResponse(InvocationHandler handler) { return unwrap(handler); }

    @Override public InvocationHandler convertSettings(WebSettings settings) { throw new UnsupportedOperationException(); }
    @Override public InvocationHandler convertWebResourceRequest(WebResourceRequest request) { throw new UnsupportedOperationException(); }
    @Override public InvocationHandler convertServiceWorkerSettings(Object settings) { throw new UnsupportedOperationException(); }
    @Override public Object convertServiceWorkerSettings(InvocationHandler handler) { throw new UnsupportedOperationException(); }
    @Override public InvocationHandler convertWebMessagePort(Object port) { throw new UnsupportedOperationException(); }
    @Override public Object convertWebMessagePort(InvocationHandler handler) { throw new UnsupportedOperationException(); }
    @Override public InvocationHandler convertCookieManager(Object cookieManager) { throw new UnsupportedOperationException(); }
}
