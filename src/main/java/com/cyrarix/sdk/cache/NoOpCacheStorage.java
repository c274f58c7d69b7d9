/*
 * Storage that discards every call and never invokes callbacks, so callers get neither success nor
 * failure.
 */
package com.cyrarix.sdk.cache;

public class NoOpCacheStorage implements CacheStorage {
	@Override
	public void put(String name, byte[] data, CacheCallback callback) {}
	@Override
	public void get(String name, CacheCallback callback) {}
	@Override
	public void clear(CacheCallback callback) {}
}
