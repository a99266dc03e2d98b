package com.galtenor.kxqp.sdk.aidl;

public interface IPluginAidlInterface extends android.os.IInterface
{
    /** Default implementation for IPluginAidlInterface. */
    public static class Default implements com.galtenor.kxqp.sdk.aidl.IPluginAidlInterface
    {
        @Override public void callback(int what, com.galtenor.kxqp.sdk.aidl.SparseArrayExt map) throws android.os.RemoteException
        {
        }
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.galtenor.kxqp.sdk.aidl.IPluginAidlInterface
    {
        private static final java.lang.String DESCRIPTOR = "com.galtenor.kxqp.sdk.aidl.IPluginAidlInterface";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.galtenor.kxqp.sdk.aidl.IPluginAidlInterface interface,
         * generating a proxy if needed.
         */
        public static com.galtenor.kxqp.sdk.aidl.IPluginAidlInterface asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // A binder in the same process returns the local object so calls skip parceling;
            // otherwise a proxy wraps the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.galtenor.kxqp.sdk.aidl.IPluginAidlInterface))) {
                return ((com.galtenor.kxqp.sdk.aidl.IPluginAidlInterface)iin);
            }
            return new com.galtenor.kxqp.sdk.aidl.IPluginAidlInterface.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code)
            {
                // Answers descriptor queries before the interface token is checked.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
            }
            switch (code)
            {
                case TRANSACTION_callback:
                {
                    // Rejects parcels whose interface token does not match DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    com.galtenor.kxqp.sdk.aidl.SparseArrayExt _arg1;
                    // A leading int marks whether the map follows: 0 means null, anything else
                    // means a SparseArrayExt is read.
                    if ((0!=data.readInt())) {
                        _arg1 = com.galtenor.kxqp.sdk.aidl.SparseArrayExt.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg1 = null;
                    }
                    // Calls with the same arguments the proxy wrote, in the same order: what, then
                    // the flag and map.
                    this.callback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements com.galtenor.kxqp.sdk.aidl.IPluginAidlInterface
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override public void callback(int what, com.galtenor.kxqp.sdk.aidl.SparseArrayExt map) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(what);
                    // Writes 1 before a present map and 0 for null; the order must match the read
                    // in onTransact.
                    if ((map!=null)) {
                        _data.writeInt(1);
                        map.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_callback, _data, _reply, 0);
                    // If the transaction reports failure and a default implementation is set, that
                    // runs locally instead and no reply is read.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().callback(what, map);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    // Both parcels come from a pool and are recycled even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public static com.galtenor.kxqp.sdk.aidl.IPluginAidlInterface sDefaultImpl;
        }
        /**
         * The transaction code must be the same for proxy and stub; adding methods before it would
         * shift the numbering.
         */
        static final int TRANSACTION_callback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * Sets the default implementation for an interface.
         */
        public static boolean setDefaultImpl(com.galtenor.kxqp.sdk.aidl.IPluginAidlInterface impl) {
            // May be set only once; a second set throws even when passing null, and null on the
            // first call is ignored and returns false.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        /**
         * Get the default implementation for an interface.
         */
        public static com.galtenor.kxqp.sdk.aidl.IPluginAidlInterface getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
    public void callback(int what, com.galtenor.kxqp.sdk.aidl.SparseArrayExt map) throws android.os.RemoteException;
}
