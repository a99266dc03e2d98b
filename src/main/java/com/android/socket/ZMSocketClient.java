package com.android.socket;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The long-lived connection to the push server: a TCP socket carrying one JSON packet a line
 * ({@link SocketPacket}). After connecting it sends "login" {uqid, package, manufacturer}; the
 * server answers "connected" {push_id, manufacturer} and then sends "notification" and
 * "command" packets. It sends a "ping" every {@link #HEARTBEAT_MS}, drops a connection that
 * stays silent for three heartbeats, and reconnects with a growing delay. Packets sent while not
 * connected wait and go out right after the next login.
 */
public class ZMSocketClient {

    private static final String TAG = "ZMSocketClient";

    static final long HEARTBEAT_MS = 30_000;
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    private static final long RETRY_MIN_MS = 2_000;
    private static final long RETRY_MAX_MS = 60_000;
    private static final int MAX_PENDING = 50;

    private static final Gson GSON = new Gson();
    private static final Object LOCK = new Object();
    private static final List<SocketPacket> pending = new ArrayList<>();

    private static volatile String host;
    private static volatile int port;
    private static volatile SocketCallback callback;
    private static Context appContext;
    private static Thread worker;
    private static Writer writer;
    private static Handler mainHandler;
    /** Whether the last state handed to the callback was "connected"; null before the first. */
    private static Boolean reportedConnected;

    private ZMSocketClient() {
    }

    /** Sets the push server's address; takes effect at the next connection attempt. */
    public static void connect(String host, int port) {
        ZMSocketClient.host = host;
        ZMSocketClient.port = port;
    }

    public static void setCallback(SocketCallback socketCallback) {
        callback = socketCallback;
    }

    /** Starts the connection thread (once). */
    public static void init(Context context) {
        synchronized (LOCK) {
            if (worker != null) {
                return;
            }
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mainHandler = new Handler(Looper.getMainLooper());
            worker = new Thread(ZMSocketClient::runLoop, "zm-socket");
            worker.setDaemon(true);
            worker.start();
        }
    }

    /** Sends packet now when connected, else keeps it for the next connection. */
    public static void send(SocketPacket packet) {
        if (packet == null) {
            return;
        }
        synchronized (LOCK) {
            if (writer != null) {
                try {
                    writeLine(writer, packet);
                    return;
                } catch (IOException e) {
                    Log.e(TAG, "send: " + e);
                }
            }
            if (pending.size() >= MAX_PENDING) {
                pending.remove(0);
            }
            pending.add(packet);
        }
    }

    private static void runLoop() {
        long retryDelay = RETRY_MIN_MS;
        while (true) {
            String h = host;
            int p = port;
            if (TextUtils.isEmpty(h) || p <= 0) {
                Log.e(TAG, "no push server address");
                notifyConnection(false, "no push server address");
            } else {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(h, p), CONNECT_TIMEOUT_MS);
                    socket.setSoTimeout((int) HEARTBEAT_MS);
                    retryDelay = RETRY_MIN_MS;
                    session(socket);
                    notifyConnection(false, "closed by server");
                } catch (IOException e) {
                    Log.e(TAG, "connection to " + h + ":" + p + " failed: " + e);
                    notifyConnection(false, e.toString());
                } finally {
                    synchronized (LOCK) {
                        writer = null;
                    }
                }
            }
            try {
                Thread.sleep(retryDelay);
            } catch (InterruptedException e) {
                return;
            }
            retryDelay = Math.min(retryDelay * 2, RETRY_MAX_MS);
        }
    }

    /** Logs in and reads packets until the server closes the connection. */
    private static void session(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        synchronized (LOCK) {
            writeLine(out, loginPacket());
            while (!pending.isEmpty()) {
                writeLine(out, pending.get(0));
                pending.remove(0);
            }
            writer = out;
        }
        int silentBeats = 0;
        while (true) {
            String line;
            try {
                line = reader.readLine();
            } catch (SocketTimeoutException e) {
                if (++silentBeats >= 3) {
                    throw new IOException("no answer from push server");
                }
                send(new SocketPacket("ping", ""));
                continue;
            }
            if (line == null) {
                return;
            }
            silentBeats = 0;
            SocketPacket packet = SocketPacket.fromLine(line);
            if (packet != null) {
                handle(packet);
            } else if (!line.trim().isEmpty()) {
                Log.e(TAG, "not a packet: " + line);
            }
        }
    }

    private static SocketPacket loginPacket() {
        JsonObject login = new JsonObject();
        login.addProperty("uqid", DualaidApkInfo.getUqId(appContext));
        login.addProperty("package", appContext.getPackageName());
        login.addProperty("manufacturer", Build.MANUFACTURER);
        return new SocketPacket("login", login.toString());
    }

    private static void handle(SocketPacket packet) {
        Log.d(TAG, "received: " + packet);
        try {
            switch (packet.getType()) {
                case "connected":
                    notifyConnection(true, packet.getJson());
                    break;
                case "notification": {
                    final NotificationInfo info = GSON.fromJson(packet.getJson(), NotificationInfo.class);
                    if (info != null) {
                        postToCallback(cb -> cb.onNotification(info));
                    }
                    break;
                }
                case "command": {
                    final Command command = GSON.fromJson(packet.getJson(), Command.class);
                    if (command != null) {
                        postToCallback(cb -> cb.onCommand(command));
                    }
                    break;
                }
                default:
                    // "pong" and other packets only show that the connection is alive.
                    break;
            }
        } catch (JsonParseException e) {
            Log.e(TAG, "bad " + packet.getType() + " data: " + e);
        }
    }

    /** Hands a connection change to the callback; repeated failures are handed on once. */
    private static void notifyConnection(final boolean connected, final String info) {
        synchronized (LOCK) {
            if (!connected && Boolean.FALSE.equals(reportedConnected)) {
                return;
            }
            reportedConnected = connected;
        }
        postToCallback(cb -> cb.onConnectionChanged(connected, info));
    }

    private interface CallbackCall {
        void call(SocketCallback cb);
    }

    private static void postToCallback(final CallbackCall call) {
        mainHandler.post(() -> {
            SocketCallback cb = callback;
            if (cb != null) {
                call.call(cb);
            }
        });
    }

    private static void writeLine(Writer out, SocketPacket packet) throws IOException {
        out.write(packet.toLine());
        out.write('\n');
        out.flush();
    }
}
