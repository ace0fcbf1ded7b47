/*
 * Defines a Binder interface for exchanging string key-value settings, plus two commands that take
 * no arguments, across processes. Stub.asInterface hands callers either the in-process object or a
 * Proxy. Proxy methods encode their arguments into a Parcel and call transact with a fixed code.
 * Stub.onTransact decodes them in the same order, calls the concrete implementation and writes an
 * exception marker plus any result. Maps travel as an int count followed by alternating key and
 * value strings, with -1 marking a null map. A Proxy uses one default implementation, registered
 * once via Stub.setDefaultImpl, when transact reports a call as unhandled.
 */
package com.obrovik.usdkplus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

public interface INetworkManagerEx extends IInterface {
    public Map<String, String> getAllIni() throws RemoteException;

    public String getIni(String key) throws RemoteException;

    public void putAllIni(Map<String, String> ini) throws RemoteException;

    public void putIni(String key, String value) throws RemoteException;

    public void reopenWifi() throws RemoteException;

    public void resetIni() throws RemoteException;

    /**
     * Service-side base class: subclasses implement the six methods, and onTransact routes each
     * code to one of them.
     */
    public static abstract class Stub extends Binder implements INetworkManagerEx {
        /**
         * The codes must match between Proxy and onTransact; renumbering one breaks callers that
         * hold the old value.
         */
        public static final int TRANSACTION_getAllIni = 4;
        public static final int TRANSACTION_getIni = 3;
        public static final int TRANSACTION_putAllIni = 2;
        public static final int TRANSACTION_putIni = 1;
        public static final int TRANSACTION_reopenWifi = 5;
        public static final int TRANSACTION_resetIni = 6;
        /**
         * Written as the token by every Proxy call, checked by enforceInterface in onTransact, and
         * used as the key for attachInterface and queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.obrovik.usdkplus.INetworkManagerEx";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Java evaluates the two readString arguments left to right, so the first string on the
         * wire becomes the key and the second its value. With the HashMap built in onTransact, a
         * key sent twice keeps the later value.
         */
        private static void readPairEntry(Parcel data, Map target, int index) {
            target.put(data.readString(), data.readString());
        }

        /**
         * Writes the key before the value, the order readPairEntry consumes them in.
         */
        private static void writePairEntry(Parcel data, String key, String value) {
            data.writeString(key);
            data.writeString(value);
        }

        /**
         * Returns the registered fallback, or null until setDefaultImpl has stored one.
         */
        public static INetworkManagerEx getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static INetworkManagerEx asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local match means the service is in this process and is returned directly;
            // otherwise calls go through a new Proxy.
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && (iface instanceof INetworkManagerEx)) {
                return (INetworkManagerEx) iface;
            }
            return new Proxy(binder);
        }

        /**
         * Succeeds once: it throws if a default is already set, and a null argument stores nothing
         * and returns false.
         */
        public static boolean setDefaultImpl(INetworkManagerEx impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before the switch, without a token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_putIni: {
                    // Each case checks the token first, then reads arguments in the order the
                    // matching Proxy method wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    // The key is read before the value, matching putIni in Proxy.
                    putIni(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_putAllIni: {
                    data.enforceInterface(DESCRIPTOR);
                    // For example, a map of two entries arrives as 2 followed by key1, value1,
                    // key2, value2.
                    int size = data.readInt();
                    // A negative size marks a null map
                    Map<String, String> ini;
                    if (size >= 0) {
                        ini = new HashMap<>();
                    } else {
                        ini = null;
                    }
                    // For a negative size, IntStream.range(0, size) is empty, so the null map is
                    // never touched; for size 2 the lambda runs twice and consumes four strings.
                    // The lambda can capture ini because each branch assigns it exactly once.
                    IntStream.range(0, size).forEach(index -> readPairEntry(data, ini, index));
                    putAllIni(ini);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getIni: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null from getIni is written as a null string, and Proxy's readString gives
                    // back null.
                    String value = getIni(data.readString());
                    reply.writeNoException();
                    reply.writeString(value);
                    return true;
                }
                case TRANSACTION_getAllIni: {
                    data.enforceInterface(DESCRIPTOR);
                    Map<String, String> result = getAllIni();
                    reply.writeNoException();
                    // null goes out as size -1, so Proxy.getAllIni can tell it apart from an empty
                    // map, which sends 0 and no pairs.
                    if (result == null) {
                        reply.writeInt(-1);
                    } else {
                        reply.writeInt(result.size());
                        // Pairs are written in the map's own iteration order, and the receiver
                        // rebuilds them into a HashMap, so that order is not kept.
                        result.forEach((key, value) -> writePairEntry(reply, key, value));
                    }
                    return true;
                }
                case TRANSACTION_reopenWifi: {
                    data.enforceInterface(DESCRIPTOR);
                    reopenWifi();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resetIni: {
                    data.enforceInterface(DESCRIPTOR);
                    resetIni();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed go to Binder's own onTransact, which returns false for
                    // codes it does not handle.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: wraps the remote IBinder and makes one synchronous transact with flags 0
         * per call, keeping no state between calls.
         */
        public static class Proxy implements INetworkManagerEx {
            /**
             * Process-wide fallback shared by every Proxy of this interface; it is set only via
             * Stub.setDefaultImpl and used only when transact returns false.
             */
            public static INetworkManagerEx sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Proxy's own copies of the pair helpers, used by putAllIni and getAllIni; they must
             * keep the same key-then-value order as the Stub's copies.
             */
            private static void readPairEntry(Parcel data, Map target, int index) {
                target.put(data.readString(), data.readString());
            }

            private static void writePairEntry(Parcel data, String key, String value) {
                data.writeString(key);
                data.writeString(value);
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void putIni(String key, String value) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, including on the
                // early return after the fallback.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeString(value);
                    // A false result means the far side did not handle the code. Only then, with a
                    // default registered, does the call go to sDefaultImpl.
                    boolean delivered = mRemote.transact(TRANSACTION_putIni, data, reply, 0);
                    if (!delivered && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().putIni(key, value);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void putAllIni(Map<String, String> ini) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null map is sent as -1 with no pairs, so the service passes null on to its
                    // putAllIni.
                    if (ini == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(ini.size());
                        ini.forEach((key, value) -> writePairEntry(data, key, value));
                    }
                    boolean delivered = mRemote.transact(TRANSACTION_putAllIni, data, reply, 0);
                    if (!delivered && Stub.getDefaultImpl() != null) {
                        // The fallback is handed the same map object the caller passed in.
                        Stub.getDefaultImpl().putAllIni(ini);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getIni(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    boolean delivered = mRemote.transact(TRANSACTION_getIni, data, reply, 0);
                    if (!delivered && Stub.getDefaultImpl() != null) {
                        // Returning from inside try still runs finally, so the Parcels are
                        // recycled on this path too.
                        return Stub.getDefaultImpl().getIni(key);
                    }
                    reply.readException();
                    // The value is read only after readException has confirmed the service did not
                    // record an exception.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Map<String, String> getAllIni() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean delivered = mRemote.transact(TRANSACTION_getAllIni, data, reply, 0);
                    if (!delivered && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAllIni();
                    }
                    reply.readException();
                    // For example, 0 yields an empty HashMap, 3 yields three pairs read from the
                    // reply, and -1 yields null.
                    int size = reply.readInt();
                    // A negative size marks a null map
                    Map<String, String> result;
                    if (size >= 0) {
                        result = new HashMap<>();
                    } else {
                        result = null;
                    }
                    // Same loop as in onTransact, but it reads from reply; a negative size gives
                    // an empty range, so the null result is never used.
                    IntStream.range(0, size).forEach(index -> readPairEntry(reply, result, index));
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reopenWifi() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean delivered = mRemote.transact(TRANSACTION_reopenWifi, data, reply, 0);
                    if (!delivered && Stub.getDefaultImpl() != null) {
                        // Only the token is sent, and nothing returns except the exception marker.
                        Stub.getDefaultImpl().reopenWifi();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resetIni() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean delivered = mRemote.transact(TRANSACTION_resetIni, data, reply, 0);
                    if (!delivered && Stub.getDefaultImpl() != null) {
                        // Like reopenWifi, this carries just the token and reads back only the
                        // exception marker.
                        Stub.getDefaultImpl().resetIni();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Implementation whose methods do nothing: setters ignore their input, getters return null,
     * and asBinder returns null.
     */
    public static class Default implements INetworkManagerEx {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public Map<String, String> getAllIni() {
            return null;
        }

        @Override
        public String getIni(String key) {
            return null;
        }

        @Override
        public void putAllIni(Map<String, String> ini) {
        }

        @Override
        public void putIni(String key, String value) {
        }

        @Override
        public void reopenWifi() {
        }

        @Override
        public void resetIni() {
        }
    }
}
