/*
 * Sends JSON POST and PUT requests through one OkHttp client built with the given certificate
 * pinner. The URL overload uses the full URL as given, and the string overloads join apiHost and
 * the path with "/". execute builds the request, copies the headers, and returns the status code
 * with the whole body text.
 */
package com.cyrarix.sdk.session;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.util.Map;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The HTTP client of the API: relative paths are resolved against the API host, bodies are sent
 * as JSON, and any IO failure is a ConnectException.
 */
public final class ApiConfig implements HttpClient {

    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public final String apiHost;
    public final OkHttpClient client;

    public ApiConfig(CertificatePinner pinner, String apiHost) {
        this.apiHost = apiHost;
        this.client = new OkHttpClient.Builder().certificatePinner(pinner).build();
    }

    @Override
    public HttpResponse post(URL url, Map headers, String body) throws ConnectException {
        return execute(url.toString(), "POST", headers, body);
    }

    @Override
    public HttpResponse post(String uri, Map headers, String body) throws ConnectException {
        return execute(apiHost + "/" + uri, "POST", headers, body);
    }

    @Override
    public HttpResponse put(String uri, Map headers, String body) throws ConnectException {
        return execute(apiHost + "/" + uri, "PUT", headers, body);
    }

    public HttpResponse execute(String url, String method, Map<?, ?> headers, String body) throws ConnectException {
        try {
            Request.Builder request = new Request.Builder().url(url).method(method, RequestBody.create(body, JSON));
            for (Map.Entry<?, ?> header : headers.entrySet()) {
                // Keys and values of the raw map become strings through String.valueOf; header()
                // replaces any earlier value with the same name.
                request.header(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
            }
            // try-with-resources closes the response and frees its connection, so the body is read
            // fully into a string before that.
            try (Response response = client.newCall(request.build()).execute()) {
                return new HttpResponse(response.code(), response.body().string());
            }
        } catch (IOException | IllegalArgumentException e) {
            ConnectException connectException = new ConnectException(method + " " + url + ": " + e.getMessage());
            // ConnectException has no cause constructor, so initCause keeps the original failure
            // attached.
            connectException.initCause(e);
            throw connectException;
        }
    }
}
