package com.welrilio.wfx.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServerCharTcpTest {
    @Test
    public void aLineFromTheClientReachesTheCallbackHandler() throws Exception {
        HandlerThread callbackThread = new HandlerThread("callback");
        callbackThread.start();
        BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        Handler callback = new Handler(callbackThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
            }
        };
        ServerCharTcp server = ServerCharTcp.getInstance(callback);
        server.setClientType(0);
        server.startServer();
        Message ready = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(ready);
        assertEquals(124, ready.what);
        try (Socket socket = new Socket(InetAddress.getByName(null), server.port)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            assertEquals("connect server success", in.readLine());
            Writer out = new OutputStreamWriter(socket.getOutputStream());
            out.write("hello\n");
            out.flush();
            Message line = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(line);
            assertEquals(125, line.what);
            assertEquals("hello", line.obj);
        } finally {
            server.shutdown();
            callbackThread.quit();
        }
    }
}
