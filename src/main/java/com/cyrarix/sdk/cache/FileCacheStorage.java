/*
 * Stores byte arrays as files in a per-name directory under the app cache and reports results
 * through callbacks. put, get and clear each wrap their work in a StorageTask and queue it on one
 * single-thread executor. Tasks therefore run one at a time in submission order, and callbacks
 * fire on that worker thread.
 */
package com.cyrarix.sdk.cache;

import android.content.Context;

import com.cyrarix.sdk.threading.NamedThreadFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Cache storage which stores data on disk
 */
public final class FileCacheStorage implements CacheStorage {
	/**
	 * Holds the directory once directory() has resolved it, and also serves as the lock for that
	 * lazy setup.
	 */
	public final AtomicReference<File> cachedDirectory = new AtomicReference<>();

	public final String name;
	public final Executor executor;
	public final Context context;

	public FileCacheStorage(Context context, String name) {
		this.context = context;
		this.name = name;
		// One worker thread, so a get queued after a put sees the written file and clear cannot
		// interleave with either.
		this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("cyrarix.cache"));
	}

	/**
	 * Saves data to the file
	 *
	 * @param name     File name
	 * @param data     File body
	 * @param callback Callback
	 */
	@Override
	public void put(String name, byte[] data, CacheCallback callback) {
		// fileFor is evaluated here on the caller's thread, so the first call may create the
		// directory before the task is queued.
		executor.execute(new StorageTask(fileFor(name), callback) {
			@Override
			public void execute() throws CacheException, IOException {
				// Removes any earlier file first, because createNewFile returns false when the
				// file already exists; after this, a false result means creation failed.
				deleteFile(file);
				if (!file.createNewFile()) {
					throw new CacheException("Couldn't create a file " + file);
				}

				FileOutputStream outputStream = null;
				try {
					outputStream = new FileOutputStream(file);
					outputStream.write(data);
					callback.onSuccess(file.getName());
				} finally {
					if (null != outputStream) {
						outputStream.close();
					}
				}
			}
		});
	}

	/**
	 * Reads data from the file with the given name
	 *
	 * @param name     File name
	 * @param callback CacheStorage response
	 */
	@Override
	public void get(String name, CacheCallback callback) {
		executor.execute(new StorageTask(fileFor(name), callback) {
			@Override
			public void execute() throws CacheException {
				// Passes only the file name, which readFile resolves against the same directory
				// again; a missing file ends in onFailure.
				callback.onSuccess(readFile(file.getName()));
			}
		});
	}

	/**
	 * Deletes all the files in the cache
	 *
	 * @param callback CacheStorage response
	 */
	@Override
	public void clear(CacheCallback callback) {
		executor.execute(new StorageTask(directory(), callback) {
			@Override
			public void execute() throws CacheException {
				// Deletes each directory entry by name; a failed delete stops the loop, leaves the
				// remaining files and reports onFailure.
				for (String name : file.list()) {
					deleteFile(fileFor(name));
				}
				callback.onSuccess(null);
			}
		});
	}

	/**
	 * Blocking read of the whole file into memory; get calls it on the worker thread.
	 */
	public byte[] readFile(String name) throws CacheException {
		File readFrom = fileFor(name);
		if (!readFrom.exists()) {
			throw new CacheException("File " + readFrom + " doesn't exist");
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(readFrom);
			byte[] bytes = new byte[4096];
			int read;

			// Copies in 4096-byte chunks until read returns -1; e.g. a 10000-byte file takes reads
			// of 4096, 4096 and 1808.
			while (-1 != (read = fileIn.read(bytes))) {
				outputStream.write(bytes, 0, read);
			}

			return outputStream.toByteArray();
		} catch (IOException e) {
			throw new CacheException(e);
		} finally {
			// An IOException thrown while closing here replaces the result, even when the read
			// succeeded.
			try {
				outputStream.close();
				if (null != fileIn) { fileIn.close(); }
			} catch (IOException e2) {
				throw new CacheException(e2);
			}
		}
	}

	public final File fileFor(String name) {
		return new File(directory(), name);
	}

	/**
	 * Resolved lazily on first use to <cacheDir>/cyrarix/<name>, created if absent, then
	 * cached.
	 */
	public final File directory() {
		// Locking makes concurrent first callers create and store the directory only once; later
		// calls return the stored File.
		synchronized (cachedDirectory) {
			File directory = cachedDirectory.get();
			if (null == directory) {
				File rootDirectory = new File(context.getCacheDir(), "cyrarix");
				directory = new File(rootDirectory, this.name);
				directory.mkdirs();

				cachedDirectory.set(directory);
			}
			return directory;
		}
	}

	public static void deleteFileIfExists(File file) throws CacheException {
		if (file.exists()) {
			if (!file.delete()) {
				throw new CacheException("Couldn't delete existing file " + file);
			}
		}
	}

	public static void deleteFile(File file) throws CacheException {
		deleteFileIfExists(file);
	}

	public static abstract class StorageTask implements Runnable {
		public final CacheCallback callback;
		public final File file;

		public StorageTask(File file, CacheCallback callback) {
			this.file = file;
			this.callback = callback;
		}

		@Override
		public final void run() {
			// A CacheException reaches onFailure unchanged; any other Exception, such as an
			// IOException, is wrapped first.
			try {
				execute();
			} catch (CacheException e) {
				callback.onFailure(e);
			} catch (Exception e) {
				callback.onFailure(new CacheException(e));
			}
		}

		public abstract void execute() throws CacheException, IOException;
	}
}
