package com.cyrarix.sdk.session;

import java.net.ConnectException;
import java.net.URL;
import java.util.Map;

/**
 * Http client abstraction for sending http requests
 */
public interface HttpClient {

    /**
     * Send POST request by url
     *
     * @param url URL
     * @param headers request headers
     * @param body body
     * @return response
     * @throws ConnectException If no connection available
     */
    HttpResponse post(URL url, Map headers, String body) throws ConnectException;


    /**
     * SessionStarterImpl calls this with the relative path "sessions/start" rather than a full
     * URL.
     */
    HttpResponse post(String uri, Map headers, String body) throws ConnectException;

    /**
     * Send PUT request by uri
     *
     * @param uri request uri
     * @param headers request headers
     * @param body body
     * @return response
     * @throws ConnectException If no connection available
     */
    HttpResponse put(String uri, Map headers, String body) throws ConnectException;
}
