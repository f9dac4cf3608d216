/*
 * Defines a binder interface for string lookups by key, with one form taking only a key and
 * another also taking a default string and an int, together with its stub, proxy and default
 * classes. Stub.asInterface returns a local object found under the descriptor, or wraps the binder
 * in a Proxy. Each Proxy call writes the interface token and its arguments in a fixed order, sends
 * a numbered transaction and reads back one string. Stub.onTransact reads the same arguments in
 * the same order, calls the method and writes the result. A process-wide default implementation,
 * which can be set once, takes any call whose transact returns false.
 */
package aidl.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITelephony extends IInterface {
    String queryValue(String key) throws RemoteException;

    String queryValueWithDefault(String key, String def, int drawableId) throws RemoteException;

    public static abstract class Stub extends Binder implements ITelephony {
        /**
         * Token checked by enforceInterface on every method transaction; a Proxy and a Stub only
         * exchange calls when both use this exact string.
         */
        private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";
        public static final int TRANSACTION_queryValue = 1;
        public static final int TRANSACTION_queryValueWithDefault = 2;

        /**
         * Gives null for a null binder, the in-process ITelephony when queryLocalInterface finds
         * one under DESCRIPTOR, and otherwise a new Proxy that parcels each call.
         */
        public static ITelephony asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof ITelephony))
                return (ITelephony) iin;
            return new Proxy(obj);
        }

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITelephony getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException{
            switch (code) {
                case TRANSACTION_queryValue :
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _result1 = queryValue(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result1);
                    return true;
                case TRANSACTION_queryValueWithDefault :
                    data.enforceInterface(DESCRIPTOR);
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    int _arg3 = data.readInt();
                    String _result2 = queryValueWithDefault(_arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                // The descriptor query is answered without enforceInterface; any other code falls
                // through to Binder.onTransact.
                case IBinder.INTERFACE_TRANSACTION :
                    reply.writeString(DESCRIPTOR);
                    return true;
                default :
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Once-only setter: it throws when a default is already stored, and it returns false
         * without storing anything when given null.
         */
        public static boolean setDefaultImpl(ITelephony impl) {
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

        public static class Proxy implements ITelephony {
            /**
             * Shared by every Proxy in the process and read through Stub.getDefaultImpl.
             */
            public static ITelephony sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public String queryValue(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null key is written as a null string and is read back as null on the
                    // serving side.
                    _data.writeString(key);
                    // Fall back to the default implementation when the remote side does not handle the call
                    if (!this.mRemote.transact(TRANSACTION_queryValue, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().queryValue(key);
                    }
                    // readException rethrows a server-side exception that was written in place of
                    // the no-exception header, so only a normal reply reaches readString.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String queryValueWithDefault(String key, String def, int drawableId)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(def);
                    // The write order of key, def and drawableId must match the reads in
                    // onTransact for TRANSACTION_queryValueWithDefault.
                    _data.writeInt(drawableId);
                    // When transact returns false and a default is set, the default answers with
                    // the original arguments, and the finally block still recycles both parcels.
                    if (!this.mRemote.transact(TRANSACTION_queryValueWithDefault, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().queryValueWithDefault(key, def, drawableId);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Returns null for every lookup whatever the key or default, and returns a null binder from
     * asBinder.
     */
    public static class Default implements ITelephony {
        @Override
        public String queryValue(String key) throws RemoteException {
            return null;
        }

        @Override
        public String queryValueWithDefault(String key, String def, int drawableId) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
