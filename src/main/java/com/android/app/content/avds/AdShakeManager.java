package com.android.app.content.avds;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer for a shake while an ad with "shake to open" is on screen; the screen
 * resumes and pauses it with itself and destroys it when the ad is gone.
 */
public class AdShakeManager implements SensorEventListener {

    /** Acceleration (m/s², gravity removed) that counts as a shake. */
    private static final float SHAKE_THRESHOLD = 12f;
    private static final long SHAKE_INTERVAL = 1000L;

    private static AdShakeManager instance;

    private final SensorManager sensorManager;
    private Runnable shakeListener;
    private boolean listening;
    private long lastShakeTime;

    private AdShakeManager(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized AdShakeManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdShakeManager(context);
        }
        return instance;
    }

    /** What runs on a shake; null stops listening. */
    public synchronized void setShakeListener(Runnable listener) {
        shakeListener = listener;
        if (listener == null) {
            pause();
        }
    }

    /** Starts listening, if a shake listener is set. */
    public synchronized void resume() {
        if (listening || shakeListener == null || sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public synchronized void pause() {
        if (listening && sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        listening = false;
    }

    public synchronized void destroy() {
        pause();
        shakeListener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        Runnable listener;
        synchronized (this) {
            if (acceleration < SHAKE_THRESHOLD || now - lastShakeTime < SHAKE_INTERVAL) {
                return;
            }
            lastShakeTime = now;
            listener = shakeListener;
        }
        if (listener != null) {
            listener.run();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
