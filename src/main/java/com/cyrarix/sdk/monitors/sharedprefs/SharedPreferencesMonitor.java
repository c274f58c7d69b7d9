/*
 * Exposes the preference files the source provides through requests to list, read, write and
 * delete, and pushes change events. setup builds the source, reader and writer and registers the
 * handlers. start puts one change listener on each known file and starts an observer that adds or
 * drops listeners as files appear or go, and stop undoes both. Every read path, whether lists,
 * single files, single values or change events, passes entries through the filter, which can
 * rewrite or hide them. The listeners map, keyed by file name, is what lets stop and file removal
 * unregister.
 */
package com.cyrarix.sdk.monitors.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrarix.sdk.Monitor;
import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;
import com.cyrarix.sdk.events.ContentUpdatedEvent;
import com.cyrarix.sdk.events.RemoveValueEvent;
import com.cyrarix.sdk.events.UpdateValueEvent;
import com.cyrarix.sdk.monitors.sharedprefs.source.SharedPreferencesSource;
import com.cyrarix.sdk.monitors.sharedprefs.source.SharedPreferencesSourceFactory;
import com.cyrarix.sdk.preferences.PreferenceEntry;
import com.cyrarix.sdk.preferences.PreferencesFile;
import com.cyrarix.sdk.prefs.PreferenceNotFoundException;
import com.cyrarix.sdk.prefs.SharedPreferencesReader;
import com.cyrarix.sdk.prefs.SharedPreferencesWriter;
import com.cyrarix.sdk.prefs.ValueTypeMismatchException;
import com.cyrarix.sdk.sharedprefs.CleanFileRequest;
import com.cyrarix.sdk.sharedprefs.DeleteFileRequest;
import com.cyrarix.sdk.sharedprefs.DeleteValueRequest;
import com.cyrarix.sdk.sharedprefs.GetContentRequest;
import com.cyrarix.sdk.sharedprefs.GetFilesRequest;
import com.cyrarix.sdk.sharedprefs.GetValueRequest;
import com.cyrarix.sdk.sharedprefs.SetValueRequest;
import com.cyrarix.sdk.monitors.sharedprefs.source.SharedPreferencesSourceObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows the app's shared preferences files chosen by the source factory, edits their values and
 * reports changes as events.
 */
public final class SharedPreferencesMonitor extends Monitor {

    /**
     * Decides what is reported: returns the entry to report, or null to drop it.
     */
    public interface Filter {
        /**
         * Called for each entry on every read path. A null return hides the entry from lists and
         * events and makes GetValueRequest fail as not found.
         */
        PreferenceEntry filter(String fileName, PreferenceEntry entry);
    }

    /**
     * Reports every entry.
     */
    public static class DefaultFilter implements Filter {
        @Override
        public PreferenceEntry filter(String fileName, PreferenceEntry entry) {
            return entry;
        }
    }

    public final SharedPreferencesSourceFactory sourceFactory;
    public final Filter filter;
    /**
     * Set in setup and used by the handlers and start, so start needs setup to have run first.
     */
    public SharedPreferencesSource source;
    public SharedPreferencesReader reader;
    public SharedPreferencesWriter writer;
    /**
     * Set in start and cleared in stop, so it is null before start and after stop.
     */
    public SharedPreferencesSourceObserver observer;
    /**
     * Held strongly: SharedPreferences keeps its change listeners only weakly.
     */
    public final Map<String, ChangeListener> listeners = new ConcurrentHashMap<>();

    public SharedPreferencesMonitor(SharedPreferencesSourceFactory sourceFactory, Filter filter) {
        this.sourceFactory = sourceFactory;
        this.filter = filter;
    }

    @Override
    public String getId() {
        return "shared-prefs";
    }

    @Override
    public void setup() {
        // Built from getContext here rather than in the constructor.
        source = sourceFactory.create(getContext());
        reader = new SharedPreferencesReader(getContext());
        writer = new SharedPreferencesWriter(getContext());

        on(GetFilesRequest.class, new AnsRequestHandler<GetFilesRequest, GetFilesRequest.Response>() {
            @Override
            public void handle(int requestId, GetFilesRequest request, AnsRequestResponder<GetFilesRequest.Response> responder) {
                // Each request reads every file's full filtered content again.
                responder.respond(new GetFilesRequest.Response(readFiles()));
            }
        });
        on(GetContentRequest.class, new AnsRequestHandler<GetContentRequest, PreferencesFile>() {
            @Override
            public void handle(int requestId, GetContentRequest request, AnsRequestResponder<PreferencesFile> responder) {
                // Only names in the source's map are answered, so a file getSharedPreferences
                // could open still gives an error if the source does not list it.
                SharedPreferences preferences = source.provideApplicationSharedPreferences().get(request.fileName);
                if (preferences == null) {
                    responder.error("Preferences file " + request.fileName + " is not found");
                } else {
                    responder.respond(readFile(request.fileName, preferences));
                }
            }
        });
        on(GetValueRequest.class, new AnsRequestHandler<GetValueRequest, GetValueRequest.Response>() {
            @Override
            public void handle(int requestId, GetValueRequest request, AnsRequestResponder<GetValueRequest.Response> responder) {
                try {
                    // The value is read first and filtered after, so a key the filter hides looks
                    // to the caller just like a missing key.
                    PreferenceEntry entry = filter.filter(request.fileName,
                            new PreferenceEntry(request.key, reader.readValue(request.fileName, request.key)));
                    if (entry == null) {
                        throw new PreferenceNotFoundException(request.key);
                    }
                    // Answers with the filter's key and value, which may differ from the
                    // request's.
                    responder.respond(new GetValueRequest.Response(request.fileName, entry.key, entry.value));
                } catch (PreferenceNotFoundException e) {
                    responder.error(e);
                }
            }
        });
        on(SetValueRequest.class, new AnsRequestHandler<SetValueRequest, SetValueRequest.Response>() {
            @Override
            public void handle(int requestId, SetValueRequest request, AnsRequestResponder<SetValueRequest.Response> responder) {
                try {
                    // The response echoes the requested value and does not read the file again.
                    writer.write(request.fileName, request.key, request.value);
                    responder.respond(new SetValueRequest.Response(request.fileName, request.key, request.value));
                } catch (ValueTypeMismatchException e) {
                    responder.error(e);
                } catch (ClassCastException e) {
                    // The data does not hold the type the request names.
                    responder.error(new ValueTypeMismatchException());
                }
            }
        });
        on(DeleteValueRequest.class, new AnsRequestHandler<DeleteValueRequest, DeleteValueRequest.Response>() {
            @Override
            public void handle(int requestId, DeleteValueRequest request, AnsRequestResponder<DeleteValueRequest.Response> responder) {
                // Opens the file by name without checking the source. apply writes to disk
                // asynchronously, so the response can go out before the write finishes.
                preferences(request.fileName).edit().remove(request.key).apply();
                responder.respond(new DeleteValueRequest.Response(request.fileName, request.key));
            }
        });
        on(CleanFileRequest.class, new AnsRequestHandler<CleanFileRequest, CleanFileRequest.Response>() {
            @Override
            public void handle(int requestId, CleanFileRequest request, AnsRequestResponder<CleanFileRequest.Response> responder) {
                // clear removes every key, and listeners on this file then see the change as the
                // null-key case below.
                preferences(request.fileName).edit().clear().apply();
                responder.respond(new CleanFileRequest.Response(request.fileName));
            }
        });
        on(DeleteFileRequest.class, new AnsRequestHandler<DeleteFileRequest, DeleteFileRequest.Response>() {
            @Override
            public void handle(int requestId, DeleteFileRequest request, AnsRequestResponder<DeleteFileRequest.Response> responder) {
                // The source's boolean result decides between a response and an error.
                if (source.deleteSharedPreferences(request.fileName)) {
                    responder.respond(new DeleteFileRequest.Response(request.fileName));
                } else {
                    responder.error("Preferences file " + request.fileName + " cannot be deleted");
                }
            }
        });
    }

    @Override
    public void start() {
        // Listeners cover the files known now, and the observer handles files added later.
        for (Map.Entry<String, SharedPreferences> file : source.provideApplicationSharedPreferences().entrySet()) {
            listen(file.getKey(), file.getValue());
        }
        observer = source.createSharedPreferencesSourceObserver();
        observer.setListener(new SharedPreferencesSourceObserver.Listener() {
            @Override
            public void onFileAdded(String preferencesName) {
                // The new file is opened by name through the context; listen skips a name already
                // in the map.
                listen(preferencesName, preferences(preferencesName));
                // Any added or removed file resends the whole filtered list.
                sendEvent(new ContentUpdatedEvent(readFiles()));
            }

            @Override
            public void onFileRemoved(String preferencesName) {
                // Removed from the map before unregistering, so a second removal of the same name
                // finds nothing and does nothing.
                ChangeListener listener = listeners.remove(preferencesName);
                if (listener != null) {
                    listener.preferences.unregisterOnSharedPreferenceChangeListener(listener);
                }
                sendEvent(new ContentUpdatedEvent(readFiles()));
            }
        });
        observer.start();
    }

    @Override
    public void stop() {
        // The null check lets stop run before start or twice in a row.
        if (observer != null) {
            observer.stop();
            observer = null;
        }
        // Each listener is unregistered before the map is cleared, so a later start registers
        // fresh listeners and none are left behind.
        for (ChangeListener listener : listeners.values()) {
            listener.preferences.unregisterOnSharedPreferenceChangeListener(listener);
        }
        listeners.clear();
    }

    public SharedPreferences preferences(String fileName) {
        return getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * A listener is built on every call, but only the one that wins the map slot is registered, so
     * this method never registers two listeners for one name.
     */
    public void listen(String fileName, SharedPreferences preferences) {
        ChangeListener listener = new ChangeListener(fileName, preferences);
        if (listeners.putIfAbsent(fileName, listener) == null) {
            preferences.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    /**
     * The list follows the iteration order of the source's map.
     */
    public List<PreferencesFile> readFiles() {
        List<PreferencesFile> files = new ArrayList<>();
        for (Map.Entry<String, SharedPreferences> file : source.provideApplicationSharedPreferences().entrySet()) {
            files.add(readFile(file.getKey(), file.getValue()));
        }
        return files;
    }

    public PreferencesFile readFile(String fileName, SharedPreferences preferences) {
        List<PreferenceEntry> entries = new ArrayList<>();
        // Each getAll value is typed, filtered, and dropped if the filter returns null; for
        // example, three keys with one hidden give a file with two entries.
        for (Map.Entry<String, ?> value : preferences.getAll().entrySet()) {
            PreferenceEntry entry = filter.filter(fileName,
                    new PreferenceEntry(value.getKey(), PreferenceValueConverter.convert(value.getValue())));
            if (entry != null) {
                entries.add(entry);
            }
        }
        return new PreferencesFile(fileName, entries);
    }

    /**
     * Sends update-value or remove-value for one file; a cleared file (null key) sends the whole
     * content.
     */
    public final class ChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        public final String fileName;
        /**
         * Kept so that unregistering uses the same instance the listener was registered on.
         */
        public final SharedPreferences preferences;

        public ChangeListener(String fileName, SharedPreferences preferences) {
            this.fileName = fileName;
            this.preferences = preferences;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Android can report a clear() with a null key, and since the removed keys are then
            // unknown, the whole content is resent.
            if (key == null) {
                sendEvent(new ContentUpdatedEvent(readFiles()));
                return;
            }
            // Read through getAll because the value's type is not known here.
            Object raw = sharedPreferences.getAll().get(key);
            // A missing value means the key was removed. Removal events skip the filter, so
            // removing a hidden key is still reported.
            if (raw == null) {
                sendEvent(new RemoveValueEvent(fileName, key));
                return;
            }
            PreferenceEntry entry = filter.filter(fileName, new PreferenceEntry(key, PreferenceValueConverter.convert(raw)));
            // A key the filter hides sends no update event.
            if (entry != null) {
                sendEvent(new UpdateValueEvent(fileName, entry.key, entry.value));
            }
        }
    }
}
