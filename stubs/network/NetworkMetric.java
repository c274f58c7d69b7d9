// Stands for Firebase Performance's HttpMetric: one HTTP request's URL, method, response code,
// payload sizes, content type and attributes, timed from start to stop and handed to the transport
// when it stops.
package network;

import counters.CounterRegistry;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import transport.EventTransport;

public class NetworkMetric {
    private final String url;
    private final String httpMethod;
    private final EventTransport transport;
    private final CounterRegistry clock;
    private final Map<String, String> attributes = new ConcurrentSkipListMap<>();
    private Integer httpResponseCode;
    private Long requestPayloadSize;
    private String responseContentType;
    private Long responsePayloadSize;
    private long startMicros;
    private long stopMicros;

    public NetworkMetric(String url, String httpMethod, EventTransport transport, CounterRegistry clock) {
        this.url = url;
        this.httpMethod = httpMethod;
        this.transport = transport;
        this.clock = clock;
    }

    public void start() {
        startMicros = clock.getTimeMicros();
    }

    public void stop() {
        stopMicros = clock.getTimeMicros();
        transport.log(this);
    }

    public void setHttpResponseCode(int code) {
        httpResponseCode = code;
    }

    public void setRequestPayloadSize(long bytes) {
        requestPayloadSize = bytes;
    }

    public void setResponseContentType(String contentType) {
        responseContentType = contentType;
    }

    public void setResponsePayloadSize(long bytes) {
        responsePayloadSize = bytes;
    }

    /**
     * No checks here, unlike Firebase Performance, which drops invalid attribute names or values
     * and caps custom attributes at five.
     */
    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    @Override
    public String toString() {
        return "http " + httpMethod + " " + url + " " + (stopMicros - startMicros) + " us, response code "
                + httpResponseCode + ", request " + requestPayloadSize + " bytes, response " + responsePayloadSize
                + " bytes " + responseContentType + ", attributes " + attributes;
    }
}
