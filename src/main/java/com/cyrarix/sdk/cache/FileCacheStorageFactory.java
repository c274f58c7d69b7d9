package com.cyrarix.sdk.cache;

import android.content.Context;

/**
 * Every storage it creates shares the Context's cache directory under "cyrarix".
 */
public final class FileCacheStorageFactory implements CacheStorageFactory {

	public final Context context;

	public FileCacheStorageFactory(Context context) {
		this.context = context;
	}

	@Override
	public CacheStorage create(String name) {
		return new FileCacheStorage(context, name);
	}
}
