/*
 * Static factory methods each return an anonymous subclass whose create builds a source for a
 * given Context. all covers every file, excludeFiles skips the given paths, and only allows just
 * the given paths. The captured path varargs become a fresh unmodifiable set each time create
 * runs.
 */
package com.cyrarix.sdk.monitors.sharedprefs.source;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class SharedPreferencesSourceFactory {

    public static SharedPreferencesSourceFactory all() {
        return new SharedPreferencesSourceFactory() {
            @Override
            public SharedPreferencesSource create(Context context) {
                return new DirectorySharedPreferencesSource(context);
            }
        };
    }

    public static SharedPreferencesSourceFactory excludeFiles(final String... filePaths) {
        return new SharedPreferencesSourceFactory() {
            @Override
            public SharedPreferencesSource create(Context context) {
                return new DirectorySharedPreferencesSource(context, toSetWithoutNulls(filePaths));
            }
        };
    }

    public static SharedPreferencesSourceFactory only(final String... filePaths) {
        return new SharedPreferencesSourceFactory() {
            @Override
            public SharedPreferencesSource create(Context context) {
                return new AllowListSharedPreferencesSource(context, toSetWithoutNulls(filePaths));
            }
        };
    }

    /**
     * Drops null and empty entries, and the set removes duplicates, so {"a", null, "", "a"} yields
     * {"a"}. A null array itself throws, since the loop dereferences it.
     */
    private static Set<String> toSetWithoutNulls(final String[] paths) {
        final Set<String> set = new HashSet<>();
        for (String path : paths) {
            if (path != null && path.length() > 0) {
                set.add(path);
            }
        }
        return Collections.unmodifiableSet(set);
    }

    public abstract SharedPreferencesSource create(Context context);
}
