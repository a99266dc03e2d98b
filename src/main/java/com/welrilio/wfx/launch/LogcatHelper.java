package com.welrilio.wfx.launch;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Captures this process's logcat output into one file (the debug log the diagnostics page
 * uploads) while {@link #running}.
 */
public class LogcatHelper {
    private static final String TAG = "LogcatHelper";
    private static final String LOG_DIR = "debug_log";
    private static final String LOG_FILE = "logcat.txt";

    /** Whether a capture is going on. */
    public static volatile boolean running;

    private static LogcatHelper instance;

    private Context context;
    private java.lang.Process process;

    private LogcatHelper(Context context) {
        this.context = context;
    }

    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** The file a capture writes: {@code <filesDir>/debug_log/logcat.txt}. */
    public static String getLogFilePath(Context context) {
        return new File(new File(context.getFilesDir(), LOG_DIR), LOG_FILE).getAbsolutePath();
    }

    /** Makes sure the log folder exists. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        File dir = new File(this.context.getFilesDir(), LOG_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "init: cannot create " + dir);
        }
    }

    /** Starts a new capture, replacing the previous file; does nothing while one runs. */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        final String path = getLogFilePath(context);
        Thread thread = new Thread(() -> capture(path), "logcat-capture");
        thread.setDaemon(true);
        thread.start();
    }

    /** Ends the capture; the file keeps what was written. */
    public synchronized void stop() {
        running = false;
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    private void capture(String path) {
        String[] command = Build.VERSION.SDK_INT >= 24
                ? new String[]{"logcat", "-v", "time", "--pid=" + Process.myPid()}
                : new String[]{"logcat", "-v", "time"};
        java.lang.Process p;
        try {
            p = Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            Log.e(TAG, "capture: cannot run logcat: " + e.getMessage());
            running = false;
            return;
        }
        synchronized (this) {
            if (!running) {
                p.destroy();
                return;
            }
            process = p;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
             FileWriter writer = new FileWriter(path, false)) {
            String line;
            while (running && (line = reader.readLine()) != null) {
                writer.write(line);
                writer.write('\n');
            }
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "capture: " + e.getMessage());
        } finally {
            p.destroy();
        }
    }
}
