package com.cyrarix.sdk.cache;

/**
 * The contract of cache storage.
 */
public interface CacheStorage {

	/**
	 * With FileCacheStorage, onSuccess gets the file name from put, a byte[] from get and null
	 * from clear.
	 */
	interface CacheCallback<T> {
        /**
         * Method called on success
         *
         * @param data the data that was returned from storage or null if no value
         * is applicable
         */
        void onSuccess(T data);
        /**
	     * Callback which is called in case of error
	     *
	     * @param e The cause of the error
	     */
	    void onFailure(CacheException e);
	}

	/**
	 * Saves data to the file
	 *
	 * @param name     File name
	 * @param data     File body
	 * @param callback Callback
	 */
	void put(String name, byte[] data, CacheCallback<String> callback);

	/**
	 * Reads data from the file with the given name
	 *
	 * @param name     File name
	 * @param callback CacheStorage response
	 */
	void get(String name, CacheCallback<byte[]> callback);

	/**
	 * Deletes all the files in the cache
	 *
	 * @param callback CacheStorage response
	 */
	void clear(CacheCallback<Void> callback);
}
