/*
 * Defines a Binder interface for managing applications across processes. Stub.asInterface gives a
 * caller either the in-process object or a Proxy around the remote IBinder. Each Proxy method
 * writes the interface token and its arguments into a Parcel and calls transact with a fixed code.
 * On the service side, Stub.onTransact checks the token, reads the same fields in the same order,
 * calls the concrete implementation, then writes an exception marker and any result. Booleans
 * travel as ints 1 or 0. When transact reports a call as unhandled, a Proxy can fall back to one
 * process-wide default implementation registered through Stub.setDefaultImpl.
 */
package com.obrovik.usdkplus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IApplicationManagerEx extends IInterface {
    public void allowInstallFromUnknown(boolean allowed) throws RemoteException;

    public void enableAllDisabledApps() throws RemoteException;

    public boolean getApplicationEnabledSetting(String packageName) throws RemoteException;

    public void setApplicationEnabledSetting(String packageName, boolean enabled) throws RemoteException;

    public void setApplicationsEnabledSetting(String[] packageNames, boolean enabled) throws RemoteException;

    /**
     * op is carried as a plain int from Proxy to the service implementation without any checking
     * or translation.
     */
    public boolean setMode(String packageName, int op, boolean mode) throws RemoteException;

    /**
     * Service-side base class: subclasses supply the six methods, and onTransact maps each
     * incoming code to one of them.
     */
    public static abstract class Stub extends Binder implements IApplicationManagerEx {
        /**
         * Proxy sends these codes and onTransact dispatches on them, so both sides must agree;
         * renumbering one breaks callers built with the old value. The numbering, not the order of
         * the method declarations, is what travels on the wire.
         */
        public static final int TRANSACTION_allowInstallFromUnknown = 5;
        public static final int TRANSACTION_enableAllDisabledApps = 6;
        public static final int TRANSACTION_getApplicationEnabledSetting = 1;
        public static final int TRANSACTION_setApplicationEnabledSetting = 2;
        public static final int TRANSACTION_setApplicationsEnabledSetting = 3;
        public static final int TRANSACTION_setMode = 4;
        /**
         * Every Proxy call writes this string as the interface token, and enforceInterface in
         * onTransact rejects a Parcel that carries a different one. attachInterface also registers
         * the object under this key.
         */
        private static final String DESCRIPTOR = "com.obrovik.usdkplus.IApplicationManagerEx";

        public Stub() {
            // Registering here lets asInterface find this object through queryLocalInterface when
            // caller and service share a process, so such calls skip Parcel encoding.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns what setDefaultImpl stored, or null until that method has been called with a
         * non-null value.
         */
        public static IApplicationManagerEx getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static IApplicationManagerEx asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null match means the Binder lives in this process, and the cast returns that
            // same object. Otherwise a Proxy is built, and every call then goes through transact.
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && (iface instanceof IApplicationManagerEx)) {
                return (IApplicationManagerEx) iface;
            }
            return new Proxy(binder);
        }

        /**
         * Registration succeeds once: a later call throws after a successful one. A null argument
         * stores nothing and returns false, so a later call can still succeed.
         */
        public static boolean setDefaultImpl(IApplicationManagerEx impl) {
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
            // INTERFACE_TRANSACTION asks for the descriptor itself and is answered before the
            // switch, without a token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getApplicationEnabledSetting: {
                    // Each case checks the token first, then reads arguments in exactly the order
                    // the matching Proxy method wrote them; reading out of order would misparse
                    // the Parcel.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getApplicationEnabledSetting(data.readString());
                    // The exception marker precedes the result because Proxy calls readException
                    // before readInt. If the implementation throws, this line is never reached.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setApplicationEnabledSetting: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int decodes as true, although Proxy only ever sends 1 or 0.
                    setApplicationEnabledSetting(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setApplicationsEnabledSetting: {
                    data.enforceInterface(DESCRIPTOR);
                    // createStringArray rebuilds the array from the length-prefixed form that
                    // writeStringArray produced, and a null array sent by the caller arrives as
                    // null.
                    setApplicationsEnabledSetting(data.createStringArray(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMode: {
                    data.enforceInterface(DESCRIPTOR);
                    // Three fields, read in the order the Proxy writes them: package name, op,
                    // then the mode.
                    boolean result = setMode(data.readString(), data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_allowInstallFromUnknown: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the flag follows the token, and no reply value is written.
                    allowInstallFromUnknown(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enableAllDisabledApps: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the token is sent; nothing returns except the exception marker.
                    enableAllDisabledApps();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed go to Binder's own onTransact, which returns false for
                    // codes it does not handle; the calling Proxy then sees transact return false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: holds the remote IBinder and turns each interface call into one synchronous
         * transact with flags 0, keeping no state between calls.
         */
        public static class Proxy implements IApplicationManagerEx {
            /**
             * Process-wide fallback shared by every Proxy of this interface; it is set only
             * through Stub.setDefaultImpl and consulted only when transact returns false.
             */
            public static IApplicationManagerEx sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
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
            public boolean getApplicationEnabledSetting(String packageName) throws RemoteException {
                // Both Parcels come from the pool and return to it in the finally block, so they
                // are released whether transact throws or the fallback path returns early.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // transact returns false when the far side did not handle the code. Only then,
                    // and only when a default is registered, does the call go to sDefaultImpl;
                    // otherwise the reply is read as usual.
                    boolean delivered = mRemote.transact(TRANSACTION_getApplicationEnabledSetting, data, reply, 0);
                    if (!delivered && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().getApplicationEnabledSetting(packageName);
                    } else {
                        // readException rethrows any exception the service recorded, before any
                        // result is read.
                        reply.readException();
                        // For example, if the service wrote 1, readInt returns 1 and the result is
                        // true; if it wrote 0, the result is false.
                        result = reply.readInt() != 0;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setApplicationEnabledSetting(String packageName, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // The flag goes after the package name, matching the order onTransact reads
                    // them in.
                    data.writeInt(enabled ? 1 : 0);
                    boolean delivered = mRemote.transact(TRANSACTION_setApplicationEnabledSetting, data, reply, 0);
                    if (!delivered && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setApplicationEnabledSetting(packageName, enabled);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setApplicationsEnabledSetting(String[] packageNames, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeStringArray writes the length and then each element, and the flag
                    // follows the whole array.
                    data.writeStringArray(packageNames);
                    data.writeInt(enabled ? 1 : 0);
                    boolean delivered = mRemote.transact(TRANSACTION_setApplicationsEnabledSetting, data, reply, 0);
                    if (!delivered && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setApplicationsEnabledSetting(packageNames, enabled);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setMode(String packageName, int op, boolean mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // Wire order here is string, int, int, and the service reads the same three in
                    // that order.
                    data.writeInt(op);
                    data.writeInt(mode ? 1 : 0);
                    boolean delivered = mRemote.transact(TRANSACTION_setMode, data, reply, 0);
                    if (!delivered && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().setMode(packageName, op, mode);
                    } else {
                        reply.readException();
                        result = reply.readInt() != 0;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void allowInstallFromUnknown(boolean allowed) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the flag is written after the token.
                    data.writeInt(allowed ? 1 : 0);
                    boolean delivered = mRemote.transact(TRANSACTION_allowInstallFromUnknown, data, reply, 0);
                    if (!delivered && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().allowInstallFromUnknown(allowed);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void enableAllDisabledApps() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent.
                    boolean delivered = mRemote.transact(TRANSACTION_enableAllDisabledApps, data, reply, 0);
                    if (!delivered && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().enableAllDisabledApps();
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
     * Implementation whose methods do nothing: setters ignore their arguments, getters return
     * false, and asBinder returns null, so there is no Binder to transact with.
     */
    public static class Default implements IApplicationManagerEx {
        @Override
        public void allowInstallFromUnknown(boolean allowed) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void enableAllDisabledApps() {
        }

        @Override
        public boolean getApplicationEnabledSetting(String packageName) {
            return false;
        }

        @Override
        public void setApplicationEnabledSetting(String packageName, boolean enabled) {
        }

        @Override
        public void setApplicationsEnabledSetting(String[] packageNames, boolean enabled) {
        }

        @Override
        public boolean setMode(String packageName, int op, boolean mode) {
            return false;
        }
    }
}
