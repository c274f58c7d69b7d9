/*
 * Builds a CacheStorage for a given name; implementations choose the backing store.
 */
package com.cyrarix.sdk.cache;

public interface CacheStorageFactory {
	CacheStorage create(String name);
}
