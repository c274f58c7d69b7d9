/*
 * Starts a session by posting a JSON request to "sessions/start" and turning the reply into a
 * SessionInfo or an exception. startSession takes the cached device info and builds a
 * StartSessionRequest from it, the API key, the connection token, the public key bytes, the
 * monitor ids, the metadata and the platform name. It serializes that request with the shared
 * ObjectMapper and sends it through the HttpClient. A 200 reply is deserialized as SessionInfo;
 * every other status goes to parseErrorResponse, which always throws.
 */
package com.cyrarix.sdk.session;

import com.cyrarix.sdk.Monitor;
import com.cyrarix.sdk.metadata.MetadataProvider;
import com.cyrarix.sdk.platform.Platform;
import com.cyrarix.sdk.session.ErrorResponse.ErrorCode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SessionStarterImpl implements SessionStarter {

    public final HttpClient httpClient;
    public final ObjectMapper objectMapper;
    public final SessionInfoProvider sessionInfoProvider;
    /**
     * Raw list whose elements are cast to Monitor when the request is built; each one is reported
     * as enabled.
     */
    public final List monitors;
    public final Platform platform;
    public final String apiKey;
    public final MetadataProvider metadataProvider;
    public final PublicKeySource publicKeySource;

    /**
     * Supplies the SDK public key bytes, read again on every startSession call.
     */
    public interface PublicKeySource {
        byte[] getBytes();
    }

    public SessionStarterImpl(HttpClient httpClient, SessionInfoProvider sessionInfoProvider,
            Platform platform, MetadataProvider metadataProvider,
            PublicKeySource publicKeySource, List monitors,
            ObjectMapper objectMapper, String apiKey) {
        this.httpClient = httpClient;
        this.apiKey = apiKey;
        this.objectMapper = objectMapper;
        this.monitors = monitors;
        this.sessionInfoProvider = sessionInfoProvider;
        this.platform = platform;
        this.metadataProvider = metadataProvider;
        this.publicKeySource = publicKeySource;
    }

    @Override
    public SessionInfo startSession(String connectionToken) throws SessionException, ConnectException {
        DeviceInfo deviceInfo = sessionInfoProvider.getDeviceInfo();
        StartSessionRequest requestObject =
                buildRequest(connectionToken, deviceInfo, publicKeySource.getBytes());
        String requestBody = serializeRequest(requestObject);
        // User-Agent is the only header, for example "CyraRix/1.5.0 (Android-13)" for osName
        // "Android" and osVersion "13".
        Map headers = Collections.singletonMap("User-Agent", buildUserAgent(deviceInfo));
        HttpResponse response = httpClient.post("sessions/start", headers, requestBody);
        // Only exactly 200 counts as success; other 2xx codes such as 201 go through error
        // parsing.
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            return parseSessionResponse(response.getBody());
        }

        // parseErrorResponse never returns normally, so this return only satisfies the compiler. A
        // SessionStartException can leave here even though the override does not declare it.
        return parseErrorResponse(response.getBody(), response.getStatusCode());
    }

    public final SessionInfo parseSessionResponse(String responseBody) throws SessionException {
        try {
            return objectMapper.readValue(responseBody, SessionInfo.class);
        } catch (IOException e) {
            throw new SessionException("Deserialization response failed", e);
        }
    }

    // Checked exceptions are rethrown unchecked, as the caller doesn't declare them
    public final SessionInfo parseErrorResponse(String responseBody, int statusCode) {
        try {
            // Any status of 500 or above becomes a BadGatewayException without reading the body,
            // so a 503 is reported as status 502 with code UNKNOWN.
            if (statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                throw new BadGatewayException();
            }
            ErrorResponse error;
            try {
                error = objectMapper.readValue(responseBody, ErrorResponse.class);
            } catch (IOException e) {
                // An unparseable error body still keeps the real status; for example, a 404 with
                // an HTML body gives code UNKNOWN and status 404.
                throw new SessionStartException(ErrorCode.UNKNOWN, statusCode);
            }
            throw new SessionStartException(error.code, statusCode);
        } catch (Throwable e) {
            // Also catches the exceptions thrown just above, so every path ends in this rethrow.
            throw sneakyThrow(e);
        }
    }

    public final String buildUserAgent(DeviceInfo deviceInfo) {
        return String.format(Locale.US, "CyraRix/%s (%s-%s)", "1.5.0", deviceInfo.osName,
                deviceInfo.osVersion);
    }

    public final StartSessionRequest buildRequest(
            String connectionToken, DeviceInfo deviceInfo, byte[] sdkPublicKey) {
        List monitorsSettings = buildMonitorSettings(this.monitors);
        return new StartSessionRequest(
                this.apiKey,
                connectionToken,
                sdkPublicKey,
                deviceInfo,
                monitorsSettings,
                this.metadataProvider.getMetadata(),
                this.platform.getName(), 2);
    }

    /**
     * Catches Throwable, so runtime failures during serialization are also wrapped in a
     * SessionException.
     */
    public final String serializeRequest(StartSessionRequest request) throws SessionException {
        try {
            return objectMapper.writeValueAsString(request);
        } catch (Throwable e) {
            throw new SessionException("Serialization start session request failed", e);
        }
    }

    public static List buildMonitorSettings(List monitors) {
        List settings = new LinkedList<>();
        // An element that is not a Monitor fails here with a ClassCastException; an empty list
        // gives empty settings.
        for (Monitor monitor : (List<Monitor>) monitors) {
            settings.add(new StartSessionRequest.MonitorInfo(monitor.getId(), true));
        }
        return settings;
    }

    /**
     * The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
     * RuntimeException return type lets callers write "throw sneakyThrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
