/*
 * Wraps another thread factory so each thread it makes tags its own network traffic before running
 * its task; the delegate still creates the thread.
 */
package com.cyrarix.sdk.threading;

import android.net.TrafficStats;

import java.util.concurrent.ThreadFactory;

/**
 * Threads of the delegate that tag their network traffic with the given tag.
 */
public final class TaggedThreadFactory implements ThreadFactory {
    public final ThreadFactory delegate;
    public final int tag;

    public TaggedThreadFactory(ThreadFactory delegate, int tag) {
        this.delegate = delegate;
        this.tag = tag;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return delegate.newThread(new Runnable() {
            @Override
            public void run() {
                // Set inside run, on the new thread, since the tag is per thread.
                TrafficStats.setThreadStatsTag(tag);
                runnable.run();
            }
        });
    }
}
