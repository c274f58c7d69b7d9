/*
 * Creates every thread with the same fixed name. It sets no daemon flag and no priority.
 */
package com.cyrarix.sdk.threading;

import java.util.concurrent.ThreadFactory;

/**
 * Every thread gets exactly the given name.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final String name;

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
