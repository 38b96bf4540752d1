/*
 * Defines a one-method binder interface that passes a byte array to a chat service and gets back a
 * boolean. ChatServiceStub is the receiving side: a service subclasses it, implements
 * sendMsgToChatServer, and onTransact unpacks incoming parcels into that call. asInterface gives a
 * caller either the local stub or ChatServiceProxy, which writes the interface token and bytes,
 * sends them under TRANSACTION_sendMsgToChatServer, and reads back the status and result. Stub
 * subclasses ChatServiceStub so the same static asInterface is reachable under the shorter name.
 */
package com.lanreno.digilab;

/**
 * Binder interface with one call; the stub and proxy must agree on the descriptor and transaction
 * code.
 */
public interface IChatService extends android.os.IInterface {

    boolean sendMsgToChatServer(byte[] bytes) throws android.os.RemoteException;
    abstract class ChatServiceStub extends android.os.Binder implements com.lanreno.digilab.IChatService {
        private static final java.lang.String DESCRIPTOR = "com.lanreno.digilab.IChatService";
        public ChatServiceStub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // finds it and skips marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Returns the local object when the binder lives in this process, and a proxy that
         * marshals over the binder otherwise.
         */
        public static com.lanreno.digilab.IChatService asInterface(android.os.IBinder obj) {
            if ((obj==null)) {
                // A null binder gives a null interface, so callers must check before use.
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.lanreno.digilab.IChatService))) {
                return ((com.lanreno.digilab.IChatService)iin);
            }
            return new com.lanreno.digilab.IChatService.ChatServiceStub.ChatServiceProxy(obj);
        }
        public android.os.IBinder asBinder() {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the standard interface query with the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendMsgToChatServer: {
                    // Rejects a parcel written for a different interface before any arguments are
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    // createByteArray returns null when the proxy wrote a null array, so the
                    // implementation must accept null.
                    _arg0 = data.createByteArray();
                    boolean _result = this.sendMsgToChatServer(_arg0);
                    // Writes the "no exception" status that the proxy's readException consumes
                    // before the result.
                    reply.writeNoException();
                    // The boolean crosses the binder as an int: 1 for true, 0 for false.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class ChatServiceProxy implements com.lanreno.digilab.IChatService {
            /**
             * The remote binder; every call goes through transact on it.
             */
            private android.os.IBinder mRemote;
            ChatServiceProxy(android.os.IBinder remote) {
                mRemote = remote;
            }
            public android.os.IBinder asBinder() {
                return mRemote;
            }
            public boolean sendMsgToChatServer(byte[] bytes) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(bytes);
                    // Flags 0 make a synchronous call that blocks this thread until the reply
                    // arrives.
                    mRemote.transact(ChatServiceStub.TRANSACTION_sendMsgToChatServer, _data, _reply, 0);
                    // Rethrows on this side any exception the remote side wrote into the reply.
                    _reply.readException();
                    // Any nonzero int reads as true, matching the stub's 1 or 0.
                    _result = (0!=_reply.readInt());
                }
                finally {
                    // The parcels are pooled, so they are recycled even when the transaction
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        /**
         * Proxy and stub share this constant, so both sides agree on the code for the only call.
         */
        static final int TRANSACTION_sendMsgToChatServer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    /**
     * The same stub under the name clients use for asInterface.
     */
    abstract class Stub extends ChatServiceStub {}
}
