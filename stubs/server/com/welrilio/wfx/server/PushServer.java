package com.welrilio.wfx.server;

import com.galtenor.kxqp.util.CommonData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's push server (the peer of com.android.socket.ZMSocketClient): a TCP
 * server on loopback speaking the client's line protocol, one JSON packet {"type","data"} a line.
 * It keeps every packet a client sends, answers a "login" {uqid, package, manufacturer} with
 * "connected" {push_id, manufacturer} (push_id: the token that uqid last reported in a
 * "notification" packet) and a "ping" with "pong", and sends the logged-in clients what a test or
 * run hands it ({@link #send}).
 * <pre>
 * PushServer push = PushServer.start();   // free port; the app's push address points here
 * JsonObject login = push.next("login");  // the data of the next login, waited for
 * push.send("{\"type\":\"notification\",\"data\":{...}}");
 * push.stop();
 * </pre>
 */
public class PushServer {

    private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final List<Socket> clients = new ArrayList<>();
    private final List<Writer> loggedIn = new ArrayList<>();
    /** The packets received, oldest first, and how many of each type {@link #next} handed out. */
    private final List<JsonObject> packets = new ArrayList<>();
    private final Map<String, Integer> taken = new HashMap<>();
    /** The push token each uqid last reported. */
    private final Map<String, String> tokens = new HashMap<>();

    private PushServer() throws IOException {
    }

    /**
     * Starts on a free loopback port and points the app's push address at it (CommonData's push
     * host and port, and the "wfx.push.port" property it reads at start).
     */
    public static PushServer start() throws IOException {
        PushServer server = new PushServer();
        Thread accept = new Thread(server::acceptLoop, "push-server");
        accept.setDaemon(true);
        accept.start();
        int port = server.socket.getLocalPort();
        System.setProperty(CommonData.PUSH_SOCKET_PORT_PROPERTY, String.valueOf(port));
        CommonData.pushSocketHost = server.socket.getInetAddress().getHostAddress();
        CommonData.pushSocketPort = port;
        return server;
    }

    /** Closes the port and every connection. */
    public synchronized void stop() throws IOException {
        socket.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    /**
     * The data of the next packet of type that a client sent (waited for at most 10 s), each
     * handed out once.
     */
    public synchronized JsonObject next(String type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            int skip = taken.getOrDefault(type, 0);
            for (JsonObject packet : packets) {
                if (type.equals(packet.get("type").getAsString()) && skip-- == 0) {
                    taken.merge(type, 1, Integer::sum);
                    JsonElement data = packet.get("data");
                    return data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new IllegalStateException("no " + type + " packet came");
            }
            wait(left);
        }
    }

    /** Sends line, as it is, to each logged-in client. */
    public synchronized void send(String line) throws IOException {
        for (Writer out : loggedIn) {
            out.write(line + "\n");
            out.flush();
        }
    }

    private void acceptLoop() {
        while (true) {
            Socket client;
            try {
                client = socket.accept();
            } catch (IOException closed) {
                return;
            }
            synchronized (this) {
                clients.add(client);
            }
            Thread reader = new Thread(() -> serve(client), "push-server-client");
            reader.setDaemon(true);
            reader.start();
        }
    }

    /** Reads the client's packets until it closes. */
    private void serve(Socket client) {
        Writer out = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject packet;
                try {
                    packet = JsonParser.parseString(line).getAsJsonObject();
                    packet.get("type").getAsString();
                } catch (RuntimeException notAPacket) {
                    continue;
                }
                answer(packet, out);
            }
        } catch (IOException ignored) {
            // the connection ended
        } finally {
            synchronized (this) {
                loggedIn.remove(out);
                clients.remove(client);
            }
        }
    }

    private synchronized void answer(JsonObject packet, Writer out) throws IOException {
        packets.add(packet);
        notifyAll();
        String type = packet.get("type").getAsString();
        JsonObject data = packet.has("data") && packet.get("data").isJsonObject() ? packet.getAsJsonObject("data") : new JsonObject();
        JsonObject reply = new JsonObject();
        if ("login".equals(type)) {
            JsonObject connected = new JsonObject();
            connected.addProperty("push_id", tokens.get(text(data, "uqid")));
            connected.addProperty("manufacturer", text(data, "manufacturer"));
            reply.addProperty("type", "connected");
            reply.add("data", connected);
            loggedIn.add(out);
        } else if ("notification".equals(type)) {
            if (data.has("push_id") && !data.get("push_id").isJsonNull()) {
                tokens.put(text(data, "uqid"), text(data, "push_id"));
            }
            return;
        } else if ("ping".equals(type)) {
            reply.addProperty("type", "pong");
        } else {
            return;
        }
        out.write(reply + "\n");
        out.flush();
    }

    private static String text(JsonObject data, String name) {
        JsonElement value = data.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
