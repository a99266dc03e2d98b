/*
 * Runs a loopback-only, line-based TCP server that accepts one client per startServer call and
 * forwards each received line to a callback Handler. A HandlerThread worker binds the socket,
 * posts message 124 to the callback, then blocks in accept. The accepted client gets a greeting,
 * its lines are read on a separate thread, and sendMessage queues lines for the worker to write
 * back. The instance stays a singleton until shutdown, which stops the worker, closes the socket
 * and clears it so the next getInstance builds a fresh one.
 */
package com.welrilio.wfx.launch;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerCharTcp {
    private static ServerCharTcp instance;
    private ServerSocket serverSocket;
    private boolean acceptLoopEnabled = true;
    private boolean receiving = true;
    private int clientType = -1;
    /**
     * Starting port; after a failed bind it holds the port that finally bound. If every port up to
     * 65534 fails, the loop leaves it at 65535 unbound, and the following accept throws, which the
     * outer catch logs.
     */
    public int port = 53000;

    /**
     * Set for each accepted client and shared with MSG_SEND_CONTENT; null until a client connects.
     */
    private BufferedWriter writer;
    private Handler callbackHandler;
    private final HandlerThread workerThread;
    private final Handler workerHandler;
    private Socket clientSocket;

    private static final int MSG_INIT_SERVER = 100;
    private static final int MSG_SEND_CONTENT = 101;

    /**
     * clientType picks the callback what code: 0 gives 125, 1 gives 103, 2 gives 118, and any
     * other value stops reading.
     */
    private static final int TYPE_VISIBLE = 0;
    private static final int TYPE_DETECTED = 1;
    private static final int TYPE_VISIBLE_CONNECTED = 2;

    private ServerCharTcp(Handler callbackHandler) {
        Log.d("ServerCharTcp", "serverCharTcp constructor");
        this.callbackHandler = callbackHandler;
        workerThread = new HandlerThread("ServerCharTcp");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_INIT_SERVER:
                        try {
                            // An open socket from an earlier run is reused, so a second
                            // MSG_INIT_SERVER skips binding and goes straight to accept.
                            if (serverSocket == null
                                    || serverSocket.isClosed()) {
                                serverSocket = new ServerSocket();
                                // Must be set before bind so a port still in TIME_WAIT can be
                                // bound again.
                                serverSocket.setReuseAddress(true);
                                // A null host name resolves to the loopback address, so only local
                                // connections are accepted.
                                InetAddress loopback = InetAddress.getByName(null);
                                try {
                                    serverSocket.bind(new InetSocketAddress(loopback, port));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d("ServerCharTcp",
                                            "ServerCharTcp exception = "
                                            + e.getMessage() + " : " + port);
                                    // try the following ports until one can be bound
                                    while (++port < 65535) {
                                        try {
                                            serverSocket.bind(
                                                    new InetSocketAddress(loopback, port));
                                            break;
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                            Log.d("ServerCharTcp",
                                                    "ServerCharTcp exception = "
                                                    + e2.getMessage() + " : " + port);
                                        }
                                    }
                                }
                            }
                            // Posted after binding and before accept blocks; removeMessages keeps
                            // at most one copy pending.
                            if (callbackHandler != null) {
                                callbackHandler.removeMessages(124);
                                callbackHandler.sendEmptyMessage(124);
                            }
                            // Blocks the worker until a client connects; sends queued meanwhile
                            // wait and run once handleClient returns.
                            clientSocket = serverSocket.accept();
                            handleClient(clientSocket);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case MSG_SEND_CONTENT:
                        // With no client yet, the line is dropped.
                        if (writer != null) {
                            try {
                                writer.write(msg.obj + "\n");
                                writer.flush();
                                Log.d("ServerCharTcp", "bufferedWriter " + msg.obj);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * quitSafely, available from API 18, lets messages already due finish; closing the server
     * socket makes a blocked accept throw, which releases the worker.
     */
    public void shutdown() {
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                workerThread.quitSafely();
            } else {
                workerThread.quit();
            }
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (callbackHandler != null) {
            callbackHandler.removeMessages(124);
        }
        instance = null;
    }

    public void startServer() {
        Log.d("ServerCharTcp", "initServerTcp");
        if (workerHandler != null) {
            workerHandler.removeMessages(MSG_INIT_SERVER);
            workerHandler.sendEmptyMessage(MSG_INIT_SERVER);
        }
    }

    /**
     * The greeting line goes out before reading starts; the new writer replaces any earlier
     * client's writer, so later sends go to the newest client.
     */
    private void handleClient(Socket socket) {
        Log.d("ServerCharTcp", "responseClientMsg");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    socket.getInputStream()));
            writer = new BufferedWriter(new OutputStreamWriter(
                    socket.getOutputStream()));
            writer.write("connect server success\n");
            writer.flush();
            readClientMessages(reader);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ServerCharTcp",
                    "responseClientMsg EXCEPTION " + e.getMessage());
        }
    }

    /**
     * Reading runs on its own thread so the worker stays free for sends. It stops at end of
     * stream, on an IOException, or at the first non-empty line when clientType has no mapping;
     * empty lines are skipped. Each forwarded line arrives with arg1 set to 1 and the text in obj.
     */
    private void readClientMessages(final BufferedReader reader) {
        Log.d("ServerCharTcp", "handleClientMsg");
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (receiving) {
                    try {
                        String message = reader.readLine();
                        if (message == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(message)) {
                            Log.d("ServerCharTcp",
                                    "receive msg from client = " + message);
                            if (callbackHandler != null) {
                                int what = -1;
                                switch (clientType) {
                                    case TYPE_VISIBLE:
                                        what = 125;
                                        break;
                                    case TYPE_DETECTED:
                                        what = 103;
                                        break;
                                    case TYPE_VISIBLE_CONNECTED:
                                        what = 118;
                                        break;
                                }
                                if (what == -1) {
                                    return;
                                }
                                Message msg = callbackHandler.obtainMessage(what);
                                msg.arg1 = 1;
                                msg.obj = message;
                                callbackHandler.sendMessage(msg);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("ServerCharTcp",
                                "handleClientMsg exception = " + e.getMessage());
                        return;
                    }
                }
            }
        }).start();

    }

    /**
     * Only the first call's handler is kept; later arguments are ignored, so setCallbackHandler is
     * the way to change it.
     */
    public static ServerCharTcp getInstance(Handler callbackHandler) {
        if (instance == null) {
            synchronized (ServerCharTcp.class) {
                if (instance == null) {
                    instance = new ServerCharTcp(callbackHandler);
                }
            }
        }
        Log.d("ServerCharTcp", "getInstance");
        return instance;
    }

    public void setCallbackHandler(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void sendMessage(String msg) {
        Log.d("ServerCharTcp", "sendMessage " + msg);
        // Drops any send not yet written, so only the newest pending line goes out: two quick
        // calls with "a" then "b" write only "b".
        workerHandler.removeMessages(MSG_SEND_CONTENT);
        Message message = workerHandler.obtainMessage(MSG_SEND_CONTENT);
        message.obj = msg;
        workerHandler.sendMessage(message);
    }
}
