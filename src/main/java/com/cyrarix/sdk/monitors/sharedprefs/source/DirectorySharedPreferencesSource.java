/*
 * Discovers an app's SharedPreferences by scanning its shared_prefs directory for .xml files,
 * minus an excluded set of names, and keeps that name set current through a FileObserver. getFiles
 * scans once and caches the names in a concurrent set. DirectoryObserver adds or removes names
 * there on create and delete events and notifies the listener. provideApplicationSharedPreferences
 * opens a fresh map from the cached names on each call, and deletion and event handling apply the
 * same exclusion rule as the scan.
 */
package com.cyrarix.sdk.monitors.sharedprefs.source;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.FileObserver;

import com.cyrarix.sdk.core.util.CyrarixLogger;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Source that lists files from `shared_prefs` directory,
 * observes SharedPreferences by FileObserver.
 */
public final class DirectorySharedPreferencesSource implements SharedPreferencesSource {

  public final Context context;
  public final File directory;
  public final Set<String> excludedNames;

  /**
   * Null until the first getFiles call; it is a copy-on-write set, so observer events can change
   * it while another thread iterates it.
   */
  public CopyOnWriteArraySet<String> cachedFiles;

  public DirectorySharedPreferencesSource(Context context,
                                          Set<String> excludedNames) {
    this.context = context;
    this.excludedNames = excludedNames;
    this.directory = SharedPreferencesUtil.getPreferencesDirectory(context);
  }

  /**
   * Creates a source without excluded files.
   */
  public DirectorySharedPreferencesSource(Context context) {
    this(context, Collections.emptySet());
  }

  @Override public SharedPreferencesSourceObserver createSharedPreferencesSourceObserver() {
    return new DirectoryObserver(directory);
  }

  @Override public boolean deleteSharedPreferences(String preferencesName) {
    if (isNotExcluded(preferencesName)) {
      return SharedPreferencesUtil.deletePreferences(context, directory, preferencesName);
    } else {
      CyrarixLogger.d("File %s cannot be deleted because it's contained in the excluded list", preferencesName);
      return false;
    }
  }

  @Override public Map<String, SharedPreferences> provideApplicationSharedPreferences() {
    return Collections.unmodifiableMap(loadPreferences(context));
  }

  public final Map<String, SharedPreferences> loadPreferences(Context context) {
    // Copying the names fixes the set for this load, so events that arrive during the load do not
    // affect it.
    Set<String> allFileNames = new HashSet<>(getFiles());
    return loadAll(context, allFileNames);
  }

  public final synchronized Collection<String> getFiles() {
    if (cachedFiles == null) {
      // listFiles returns null when the directory is missing or unreadable, which yields an empty
      // name set.
      File[] files = directory.listFiles();
      List<String> preferenceNames =
          files != null ? filterPreferenceFiles(files) : Collections.emptyList();
      cachedFiles = new CopyOnWriteArraySet<>(preferenceNames);
    }
    return cachedFiles;
  }

  public final List<String> filterPreferenceFiles(File[] files) {
    List<String> preferenceNames = new LinkedList<>();
    for (File file : files) {
      // For example settings.xml becomes settings, while a subdirectory or notes.txt is only
      // logged; excluded .xml names are skipped without a log.
      if (file.isFile() && file.getName().endsWith(".xml")) {
        String prefName = trimFileExtension(file.getName(), ".xml");
        if (isNotExcluded(prefName)) {
          preferenceNames.add(prefName);
        }
      } else {
        CyrarixLogger.d("Preference directory contains another file: %s", file.getName());
      }
    }
    return preferenceNames;
  }

  public final boolean isNotExcluded(String fileName) {
    return !excludedNames.contains(fileName);
  }

  public final Map<String, SharedPreferences> loadAll(Context context, Iterable<String> files) {
    Map<String, SharedPreferences> result = new LinkedHashMap<>();

    for (String fileName : files) {
      result.put(fileName, context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    return result;
  }

  public static String trimFileExtension(String filePath, String extension) {
    // A bare ".xml" name is as long as the extension and comes back unchanged, while "a.xml" (5
    // chars) loses 4 and gives "a". The suffix itself is not checked, so callers test endsWith
    // first.
    if (extension.length() >= filePath.length()) {
      CyrarixLogger.d("Cannot trim file extension extension: %s, file: %s", extension, filePath);
      return filePath;
    } else {
      return filePath.substring(0, filePath.length() - extension.length());
    }
  }

  public final class DirectoryObserver extends SharedPreferencesSourceObserver {
    public final FileObserver observer;

    public DirectoryObserver(File directory) {
      // Only creation and deletion are watched; writes to an existing preferences file produce no
      // event.
      int events = FileObserver.CREATE
          | FileObserver.DELETE;
      this.observer = createFileObserver(directory, events);
    }

    @Override public void start() {
      observer.startWatching();
    }

    @Override public void stop() {
      observer.stopWatching();
    }

    public FileObserver createFileObserver(File file, int events) {
      // The File constructor exists only from Android Q on, so older versions use the path-based
      // one.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        //noinspection deprecation
        return new FileObserverImpl(file.getPath(), events);
      } else {
        return new FileObserverImpl(file, events);
      }
    }

    public final void handleEvent(
        int event,
        String name) {
      // With no listener set, events are ignored and the cached names are not updated either.
      if (listener == null) {
        return;
      }
      Collection<String> allFiles = getFiles();
      // A CREATE for a name that is already known is ignored, while a DELETE always notifies, even
      // for a name that was never cached; other event values do nothing.
      if (event == FileObserver.CREATE && !allFiles.contains(name)) {
        allFiles.add(name);
        listener.onFileAdded(name);
      } else if (event == FileObserver.DELETE) {
        allFiles.remove(name);
        listener.onFileRemoved(name);
      }
    }

    public final class FileObserverImpl extends FileObserver {
      @Override public void onEvent(int event, String path) {
        // The path is relative to the watched directory. Null and non-xml names are ignored, and
        // excluded names are filtered as in the scan, so the cache and the listener stay in step
        // with it.
        if (path == null || !path.endsWith(".xml")) {
          return;
        }
        String preferenceName = trimFileExtension(path, ".xml");
        if (!isNotExcluded(preferenceName)) {
          // excluded preference
          return;
        }
        handleEvent(event, preferenceName);
      }

      public FileObserverImpl(File file, int mask) {
        super(file, mask);
      }

      public FileObserverImpl(String path, int mask) {
        super(path, mask);
      }
    }
  }
}
