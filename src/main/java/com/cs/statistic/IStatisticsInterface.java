/*
 * Binder contract with one call, request, that sends a string key and gets a string back, within
 * one process or across processes. Stub is the receiving side. asInterface hands out the local
 * object when the binder lives in this process and otherwise wraps it in Proxy2, whose request
 * writes the key into a Parcel and transacts. onTransact unpacks that same layout, calls the
 * implementer's request and writes the result.
 */
package com.cs.statistic;

public interface IStatisticsInterface extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IStatisticsInterface {
        private static final String DESCRIPTOR = "com.cs.statistic.IStatisticsInterface";
        /**
         * Transaction code for request; Proxy2 and onTransact must use the same value.
         */
        static final int TRANSACTION_request = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.cs.statistic.IStatisticsInterface interface,
         * generating a proxy if needed.
         */
        public static IStatisticsInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) return null;
            // Non-null only when the binder was created in this process and attached with the same
            // descriptor, so no proxy is needed.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IStatisticsInterface))) {
                return ((IStatisticsInterface) iin);
            }
            return new IStatisticsInterface.Stub.Proxy2(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_request: {
                    // Checks the interface token Proxy2 writes first; a parcel with a different
                    // token raises a SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _result = this.request(_arg0);
                    // Marks success so that the proxy's readException passes before it reads the
                    // string.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements IStatisticsInterface {
            private android.os.IBinder remote;

            Proxy2(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public java.lang.String request(java.lang.String key) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    // Flags 0 makes this a blocking call that waits for the reply parcel.
                    remote.transact(Stub.TRANSACTION_request, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Parcels come from a pool, so both are recycled even when the transaction
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * 请求数据
     */
    public java.lang.String request(java.lang.String key) throws android.os.RemoteException;
}
