package com.cyrarix.sdk.protocol;

/**
 * Sequence ids of event batches, from 1; used on the coordinator thread only.
 */
public final class IdGenerator {
    public int lastId;

    public int nextId() {
        return ++lastId;
    }

    public void reset() {
        lastId = 0;
    }
}
