/*
 * Defines a Binder IPC contract with a single one-way-looking but synchronous call, callback(int,
 * PluginCallbackData), and the glue to send and receive it. A caller obtains an implementation
 * through Stub.asInterface: in the same process it gets the Stub object itself, otherwise a Proxy
 * that writes the arguments into a Parcel and transacts over the binder. On the receiving side
 * Stub.onTransact reads the Parcel back in the same order and calls the concrete callback. A
 * process-wide default implementation can stand in when the remote side does not handle the
 * transaction.
 */
package com.welrilio.wfx.launch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PluginAidlInterface extends IInterface {
    public static abstract class Stub extends Binder implements PluginAidlInterface {

        /**
         * Sent as the interface token by the proxy and checked by enforceInterface on receipt, so
         * both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.galtenor.kxqp.sdk.aidl.IPluginAidlInterface";
        /**
         * Transaction code shared by proxy and stub; both must agree on it for the call to be
         * routed.
         */
        static final int TRANSACTION_callback = (Binder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so
            // same-process callers skip parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; a local Stub is returned as is; any other binder is wrapped in a new
         * Proxy.
         */
        public static PluginAidlInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PluginAidlInterface))) {
                return ((PluginAidlInterface) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers descriptor queries from the Binder framework with this interface's
                    // name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_callback: {
                    // Throws SecurityException if the incoming token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    PluginCallbackData _arg1;
                    // Reads the presence flag the proxy wrote: 0 means null data, anything else
                    // means a parcelled object follows.
                    if ((0 != data.readInt())) {
                        _arg1 = PluginCallbackData.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.callback(_arg0, _arg1);
                    // Tells the proxy's readException that the call completed normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements PluginAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void callback(int receiver, PluginCallbackData data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(receiver);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A false result means the remote did not handle the code; then the default
                    // implementation, if one is set, runs locally and readException is skipped.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_callback, _data, _reply, 0);
                    if (!_status && PluginAidlInterface.Stub.getDefaultImpl() != null) {
                        PluginAidlInterface.Stub.getDefaultImpl().callback(receiver, data);
                        return;
                    }
                    // Rethrows on this side any exception the remote wrote into the reply.
                    _reply.readException();
                } finally {
                    // Runs on every path, including exceptions, so both pooled parcels go back to
                    // the pool.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public static PluginAidlInterface sDefaultImpl;
        }

        /**
         * Can only succeed once; any later call throws even with null, while a first call with
         * null returns false and leaves no default set.
         */
        public static boolean setDefaultImpl(PluginAidlInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static PluginAidlInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    void callback(int receiver, PluginCallbackData data) throws RemoteException;

    /**
     * No-op implementation whose asBinder returns null, usable where an object is required but no
     * remote exists.
     */
    class Default implements PluginAidlInterface {
        @Override
        public void callback(int receiver, PluginCallbackData data) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
