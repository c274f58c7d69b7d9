/*
 * Hands out a new storage that ignores every call.
 */
package com.cyrarix.sdk.cache;

public class NoOpCacheStorageFactory implements CacheStorageFactory {
	@Override
	public CacheStorage create(String name) {
		return new NoOpCacheStorage();
	}
}
