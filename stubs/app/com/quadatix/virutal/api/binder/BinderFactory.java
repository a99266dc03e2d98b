/*
 * Stand-in for the clone engine's binder factory (com.quadatix.virutal.api), which turns a service
 * object into a Binder for other processes. The real engine is a whole program and is not rebuilt
 * here.
 */
package com.quadatix.virutal.api.binder;

import android.os.Binder;
import android.os.IBinder;

/**
 * Clone engine stand-in: wraps a service in a Binder named after its interface. The stand-in
 * serves callers in the same process only; no calls are marshalled across processes.
 */
public class BinderFactory {

    private BinderFactory() {
    }

    public static IBinder create(Object service, Class<?> type) {
        return new ServiceBinder(service, type.getName());
    }

    /** The Binder of one service; in-process callers get the service back from it. */
    public static class ServiceBinder extends Binder {
        private final Object service;

        ServiceBinder(Object service, String descriptor) {
            this.service = service;
            attachInterface(null, descriptor);
        }

        public Object getService() {
            return service;
        }
    }
}
