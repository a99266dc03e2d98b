package com.android.router.service;

import android.util.Log;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the app's named services: one instance per name, made on first request from the
 * class the caller asks for.
 */
public class ServiceRouter {

    private static final String TAG = "ServiceRouter";
    private static final ServiceRouter INSTANCE = new ServiceRouter();

    private final Map<String, Object> services = new HashMap<>();

    private ServiceRouter() {
    }

    public static ServiceRouter getInstance() {
        return INSTANCE;
    }

    /**
     * The service under name as type. The first request makes it with type's no-argument
     * constructor; null when type is an interface or abstract class, cannot be made, or the name
     * already holds a service of another type.
     */
    public synchronized <T> T getService(String name, Class<T> type) {
        if (name == null || type == null) {
            return null;
        }
        Object service = services.get(name);
        if (service == null) {
            if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
                return null;
            }
            try {
                service = type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                Log.w(TAG, "getService: cannot create " + type.getName() + " for " + name, e);
                return null;
            }
            services.put(name, service);
        }
        return type.isInstance(service) ? type.cast(service) : null;
    }
}
