/*
 * Defines a binder interface with two calls, one returning a boolean and one with no result,
 * together with its stub, proxy and default classes. A caller turns an IBinder into the interface
 * through Stub.asInterface, which returns the object registered in this process when there is one
 * and otherwise wraps the binder in a Proxy. The Proxy writes the interface token into a parcel
 * and sends one of two transaction codes. On the serving side, Stub.onTransact checks that token,
 * calls the matching method and writes the reply. One process-wide default implementation, stored
 * once through setDefaultImpl, answers any call whose transact returns false.
 */
package aidl.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEmulatorCheck extends IInterface {
    boolean isEmulator() throws RemoteException;

    void reportEmulator() throws RemoteException;

    public static abstract class Stub extends Binder implements IEmulatorCheck {
        /**
         * Interface token written by every Proxy call and checked by enforceInterface in
         * onTransact; both sides must use this exact string, or the serving side rejects the call.
         */
        private static final String DESCRIPTOR = "com.android.internal.telephony.IEmulatorCheck";
        /**
         * Transaction codes shared by Proxy and onTransact; changing one side without the other
         * routes a call to the wrong method or on to super.onTransact.
         */
        public static final int TRANSACTION_isEmulator = 1;
        public static final int TRANSACTION_reportEmulator = 2;

        /**
         * Returns null for a null binder and the same object when queryLocalInterface finds an
         * IEmulatorCheck under DESCRIPTOR in this process, so those calls skip parceling;
         * otherwise it returns a new Proxy.
         */
        public static IEmulatorCheck asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IEmulatorCheck)) {
                return (IEmulatorCheck) iin;
            }
            return new Proxy(obj);
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns
            // itself, which lets asInterface avoid building a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IEmulatorCheck getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The reply layout must match what Proxy reads: first the no-exception header, then, for
         * isEmulator, an int where 1 means true and 0 means false. Codes not handled here go to
         * Binder.onTransact.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            switch (code) {
                case TRANSACTION_isEmulator:
                    data.enforceInterface(DESCRIPTOR);
                    _result = this.isEmulator();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_reportEmulator:
                    data.enforceInterface(DESCRIPTOR);
                    this.reportEmulator();
                    reply.writeNoException();
                    return true;
                // Descriptor queries are answered without enforceInterface, because the caller is
                // asking which interface this is.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Allowed once per process: a second call throws even if it passes the same value, while a
         * null argument stores nothing and returns false.
         */
        public static boolean setDefaultImpl(IEmulatorCheck impl) {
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

        public static class Proxy implements IEmulatorCheck {
            /**
             * Process-wide fallback read through Stub.getDefaultImpl; it stays null until
             * setDefaultImpl stores one.
             */
            public static IEmulatorCheck sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public boolean isEmulator() throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block on every
                // path, including the early return to the default implementation.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Fall back to the default implementation when the remote side does not handle the call
                    if (!this.mRemote.transact(TRANSACTION_isEmulator, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isEmulator();
                    }
                    // readException rethrows an exception the server wrote in place of the
                    // no-exception header, so the int is read only after a normal reply; any
                    // nonzero value counts as true.
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void reportEmulator() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the same fallback as isEmulator: when transact returns false and a
                    // default exists, the call goes to the default and the reply is never read.
                    if (!this.mRemote.transact(TRANSACTION_reportEmulator, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().reportEmulator();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Reports false and ignores reportEmulator; asBinder returns null, so this object has no
     * binder to pass to another process.
     */
    public static class Default implements IEmulatorCheck {
        @Override
        public boolean isEmulator() throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void reportEmulator() throws RemoteException {}
    }
}
