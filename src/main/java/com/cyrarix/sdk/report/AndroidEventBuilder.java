/*
 * Builds error and crash reports from a throwable. Tags come from the current report metadata,
 * contexts describe the device and OS, and an exception list is built from the cause chain.
 * buildError and buildCrash differ only in the level they pass to build.
 */
package com.cyrarix.sdk.report;

import android.content.Context;
import android.os.Build;

import com.cyrarix.sdk.device.DeviceDetails;
import com.cyrarix.sdk.j.Event2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Reports with the device, the OS, the SDK release and the session state at report time.
 */
public final class AndroidEventBuilder implements EventBuilder {

    public final Context context;
    public final DeviceDetails deviceInfo;
    public volatile ReportMetadataProvider metadataProvider;

    public AndroidEventBuilder(Context context, DeviceDetails deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void setMetadataProvider(ReportMetadataProvider provider) {
        this.metadataProvider = provider;
    }

    @Override
    public Event2 buildError(Throwable throwable) {
        return build(throwable, "error");
    }

    @Override
    public Event2 buildCrash(Throwable throwable) {
        return build(throwable, "fatal");
    }

    public Event2 build(Throwable throwable, String level) {
        // SimpleDateFormat is not thread-safe, so each call makes its own. It writes UTC time to
        // the second with no zone suffix.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        Map<String, String> tags = new LinkedHashMap<>();
        // The volatile field is read once, so the null check and getMetadata use the same provider
        // even if setMetadataProvider runs on another thread meanwhile.
        ReportMetadataProvider provider = metadataProvider;
        ReportMetadata metadata = provider != null ? provider.getMetadata() : null;
        // Without metadata the tags stay empty and the release passed to Event2 is null.
        if (metadata != null) {
            tags.put("api_host", metadata.apiHost);
            tags.put("api_key", metadata.apiKey);
            tags.put("status", String.valueOf(metadata.status));
            tags.put("session_id", String.valueOf(metadata.sessionId));
        }

        Map<String, Object> device = new LinkedHashMap<>();
        device.put("model", Build.MODEL);
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("type", deviceInfo.getDeviceType().label);
        device.put("simulator", deviceInfo.isEmulator());
        Map<String, Object> os = new LinkedHashMap<>();
        os.put("name", "Android");
        os.put("version", Build.VERSION.RELEASE);
        os.put("kernel_version", deviceInfo.getKernelVersion());
        Map<String, Map<String, Object>> contexts = new LinkedHashMap<>();
        contexts.put("device", device);
        contexts.put("os", os);

        List<Map<String, Object>> values = new ArrayList<>();
        // A throwable met a second time ends the walk, because add returns false, so a cyclic
        // cause chain cannot loop forever.
        Set<Throwable> seen = new HashSet<>();
        for (Throwable t = throwable; t != null && seen.add(t); t = t.getCause()) {
            List<Map<String, Object>> frames = new ArrayList<>();
            for (StackTraceElement element : t.getStackTrace()) {
                Map<String, Object> frame = new LinkedHashMap<>();
                frame.put("module", element.getClassName());
                frame.put("function", element.getMethodName());
                frame.put("filename", element.getFileName());
                frame.put("lineno", element.getLineNumber());
                // Inserting at index 0 reverses the trace, putting the outermost call first and
                // the throwing frame last: a trace [a, b, c] with a as the throw site becomes [c,
                // b, a].
                frames.add(0, frame);
            }
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("type", t.getClass().getName());
            value.put("value", t.getMessage());
            value.put("stacktrace", Collections.singletonMap("frames", frames));
            // The values are reversed too, so the deepest cause comes first: A caused by B yields
            // [B, A].
            values.add(0, value);
        }

        // The event id is a random UUID's 32 hex digits with the dashes removed.
        return new Event2(UUID.randomUUID().toString().replace("-", ""), format.format(new Date()), level,
                metadata != null ? metadata.release : null, tags, contexts,
                Collections.singletonMap("values", values));
    }
}
