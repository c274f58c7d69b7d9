package com.cyrarix.sdk.e;

public interface CacheStorageFactory {
	/**
	 * The name selects a separate storage area, such as a cache subdirectory.
	 */
	CacheStorage create(String name);
}
