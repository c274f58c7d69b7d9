// Stands for the SDK's API server (session start, metadata, error reports) and the frontend behind its
// dispatcher websocket: a local server for runs and tests on this machine, with a console.
package com.cyrarix.standin;

import com.cyrarix.sdk.codec.Codec;
import com.cyrarix.sdk.codec.CompressionCodec;
import com.cyrarix.sdk.codec.JsonCodec;
import com.cyrarix.sdk.compression.LZ4Compressor;
import com.cyrarix.sdk.payload.Payload;
import com.cyrarix.sdk.protocol.Envelope;
import com.cyrarix.sdk.protocol.Packet;
import com.cyrarix.sdk.protocol.PacketCodec;
import com.cyrarix.sdk.protocol.RequestRegistry;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * POST /sessions/start answers a session (a known presentConnectionToken keeps its session), PUT
 * /sessions/{token}/metadata and POST .../store/ (error reports) are printed, GET /create opens the
 * frontend's websocket. Requests go out as type-21 packets; replies and event batches are printed.
 */
public final class ApiServer extends Dispatcher {

    public final MockWebServer server = new MockWebServer();
    public final ObjectMapper mapper = new ObjectMapper();
    public final PacketCodec packetCodec = new PacketCodec();
    public final LZ4Compressor compressor = new LZ4Compressor();
    public final Codec codec = new CompressionCodec(new JsonCodec(new RequestRegistry()), compressor,
            Collections.singletonList(compressor));

    /** Answers for the next session starts, taken before the normal answer. */
    public final Queue<MockResponse> startAnswers = new ConcurrentLinkedQueue<>();
    public final BlockingQueue<JsonNode> sessionStarts = new LinkedBlockingQueue<>();
    public final BlockingQueue<JsonNode> metadata = new LinkedBlockingQueue<>();
    public final BlockingQueue<JsonNode> reports = new LinkedBlockingQueue<>();
    public final BlockingQueue<JsonNode> responses = new LinkedBlockingQueue<>();
    public final BlockingQueue<JsonNode> batches = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> connections = new LinkedBlockingQueue<>();

    public final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    public final AtomicInteger lastId = new AtomicInteger();
    public volatile WebSocket socket;

    public String start(int port) throws Exception {
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), port);
        return apiHost();
    }

    public String apiHost() {
        return "http://" + server.getHostName() + ":" + server.getPort();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            String path = request.getPath();
            if ("POST".equals(request.getMethod()) && path.equals("/sessions/start")) {
                JsonNode body = print("session start", request.getBody().readUtf8(), sessionStarts);
                MockResponse answer = startAnswers.poll();
                return answer != null ? answer : startSession(body);
            }
            if ("PUT".equals(request.getMethod()) && path.matches("/sessions/[^/]+/metadata")) {
                print("metadata " + path, request.getBody().readUtf8(), metadata);
                return new MockResponse().setBody("{}");
            }
            if ("POST".equals(request.getMethod()) && path.endsWith("/store/")) {
                print("error report", request.getBody().readUtf8(), reports);
                return new MockResponse().setBody("{}");
            }
            if (path.startsWith("/create?connectionToken=")) {
                connections.add(path.substring(path.indexOf('=') + 1));
                return new MockResponse().withWebSocketUpgrade(frontend);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setResponseCode(404);
    }

    MockResponse startSession(JsonNode request) {
        String token = request.path("presentConnectionToken").asText(null);
        if (token == null || !sessions.containsKey(token)) {
            token = "token-" + (lastId.get() + 1);
            sessions.put(token, lastId.incrementAndGet());
        }
        ObjectNode session = mapper.createObjectNode()
                .put("id", sessions.get(token))
                .put("sessionUrl", apiHost() + "/sessions/" + sessions.get(token))
                .put("dispatcherAddress", "ws://" + server.getHostName() + ":" + server.getPort())
                .put("connectionToken", token);
        return new MockResponse().setBody(session.toString());
    }

    public final WebSocketListener frontend = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            System.out.println("SDK connected");
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            try {
                Packet packet = packetCodec.decode(bytes.toByteArray());
                byte[] data = packet.compressionType == 0 ? packet.data
                        : compressor.decompress(packet.data, packet.originalPayloadSize);
                boolean batch = packet.type == Envelope.BatchEvent.TYPE;
                print((batch ? "batch " : "response ") + packet.ids[0] + " (type " + packet.type + ")",
                        new String(data, "UTF-8"), batch ? batches : responses);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            System.out.println("SDK disconnected");
        }
    };

    /** Sends a request; its reply comes as a response with the returned request id. */
    public int request(String name, String json) throws Exception {
        int requestId = lastId.incrementAndGet();
        Envelope.RequestEvent request = new Envelope.RequestEvent(name, 21, requestId,
                new Payload(1, mapper.readTree(json)));
        socket.send(ByteString.of(packetCodec.encode(codec.encode(request))));
        return requestId;
    }

    /** Closes the frontend's side of the socket, as a server restart would. */
    public void closeSocket() {
        socket.close(1000, "closed by the server");
    }

    JsonNode print(String what, String json, BlockingQueue<JsonNode> queue) throws Exception {
        JsonNode node = mapper.readTree(json);
        System.out.println(what + ": " + node);
        queue.add(node);
        return node;
    }

    /**
     * Console: each line "<request-name> <json-data>" sends a request (data defaults to {}).
     * The port is the first argument (default 8555).
     */
    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer();
        String host = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8555);
        System.out.println("CYRARIX_API_HOST=" + host);
        System.out.println("CYRARIX_REPORT_URL=" + host + "/api/1/store/");
        System.out.println("Type: <request-name> <json-data>");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String json = space < 0 ? "{}" : line.substring(space + 1);
            if (server.socket == null) {
                System.out.println("No SDK connected");
                continue;
            }
            try {
                System.out.println("request " + server.request(name, json) + " sent");
            } catch (Exception e) {
                System.out.println("Not sent: " + e);
            }
        }
        server.server.shutdown();
        System.exit(0);
    }
}
