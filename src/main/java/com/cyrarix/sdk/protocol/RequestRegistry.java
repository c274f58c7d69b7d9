package com.cyrarix.sdk.protocol;

import com.cyrarix.sdk.core.message.Request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Request names (from @Request) and the classes their data is read into. Shared by the router,
 * which records a class when a handler subscribes, and the JSON codec, which looks it up.
 */
public final class RequestRegistry {
    public final Map<String, Class<?>> classes = new ConcurrentHashMap<>();

    public String nameOf(Class<?> requestClass) {
        Request request = requestClass.getAnnotation(Request.class);
        if (request == null) {
            throw new IllegalArgumentException(requestClass + " must be annotated with @Request");
        }
        classes.put(request.value(), requestClass);
        return request.value();
    }

    /**
     * An unknown name reads its data as plain JSON values; the router then finds no handler for it.
     */
    public Class<?> getRequestClass(String name) {
        Class<?> requestClass = classes.get(name);
        return requestClass != null ? requestClass : Object.class;
    }
}
