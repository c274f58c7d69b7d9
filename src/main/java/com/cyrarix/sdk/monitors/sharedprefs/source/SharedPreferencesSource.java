/*
 * Contract for a provider that maps ids to SharedPreferences files, deletes one by id and creates
 * a SharedPreferencesSourceObserver.
 */
package com.cyrarix.sdk.monitors.sharedprefs.source;

import android.content.SharedPreferences;

import java.util.Map;

public interface SharedPreferencesSource {

    /**
     * Return access to application {@code SharedPreferences} files.
     */
    Map<String, SharedPreferences> provideApplicationSharedPreferences();


    boolean deleteSharedPreferences(String id);

    SharedPreferencesSourceObserver createSharedPreferencesSourceObserver();
}
