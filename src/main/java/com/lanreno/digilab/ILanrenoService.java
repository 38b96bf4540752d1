/*
 * Defines a binder interface with three void calls (send a byte message, log in with account and
 * password, log out) plus the stub and proxy that carry them across processes. A service extends
 * Stub and implements the three methods; onTransact checks the interface token and maps each
 * transaction code to one of them. Clients call Stub.asInterface and get either the local Stub or
 * LanrenoServiceProxy, which writes the token and arguments, transacts synchronously, and rethrows
 * any exception sent back. No call returns data, so each reply carries only the exception status.
 */
package com.lanreno.digilab;

/**
 * Binder interface to the teacher service; the three transaction codes are assigned in the order
 * declared here.
 */
public interface ILanrenoService extends android.os.IInterface {

    /**
     * Sends a message to the teacher server.
     * @throws RemoteException
     */
    void sendMsgToTeacherServer(byte[] msg) throws android.os.RemoteException;

    /**
     * Login
     * @throws RemoteException
     */
    void login(String account, String passwd) throws android.os.RemoteException;

    /**
     * Logout
     * @throws RemoteException
     */
    void logout() throws android.os.RemoteException;

    /**
     * Local implementation
     */
    abstract class Stub extends android.os.Binder implements com.lanreno.digilab.ILanrenoService {

        /**
         * The proxy writes this string as the interface token and enforceInterface checks it on
         * receipt, so both processes must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.lanreno.digilab.ILanrenoService";

        public Stub() {
            // Makes queryLocalInterface return this object when the caller shares the process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.lanreno.digilab.ILanrenoService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                // A null binder gives a null interface rather than a proxy.
                return null;
            }
            // A same-process binder is returned directly with no marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.lanreno.digilab.ILanrenoService))) {
                return ((com.lanreno.digilab.ILanrenoService) iin);
            }
            return new com.lanreno.digilab.ILanrenoService.Stub.LanrenoServiceProxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Replies to the standard interface query with the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendMsgToTeacherServer: {
                    // Every case checks the interface token first, which fails on a mismatched
                    // caller.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    // A null array written by the proxy arrives as null here.
                    _arg0 = data.createByteArray();
                    this.sendMsgToTeacherServer(_arg0);
                    // Status only; the proxy reads nothing after readException.
                    reply.writeNoException();

                    return true;
                }

                case TRANSACTION_login: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Arguments are read in the same order the proxy writes them: account, then
                    // password.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    // The second string read is always the password.
                    _arg1 = data.readString();

                    this.login(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_logout: {
                    data.enforceInterface(DESCRIPTOR);
                    // Logout carries no arguments, only the token checked above.
                    this.logout();
                    reply.writeNoException();

                    return true;
                }
            }
            // Codes not handled here fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class LanrenoServiceProxy implements com.lanreno.digilab.ILanrenoService {
            /**
             * The binder of the remote service; asBinder hands it back so callers can link death
             * or compare identity.
             */
            private android.os.IBinder mRemote;

            LanrenoServiceProxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

          public void sendMsgToTeacherServer(byte[] msg) throws android.os.RemoteException
          {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            try {
              _data.writeInterfaceToken(DESCRIPTOR);
              _data.writeByteArray(msg);
              // Flags 0 make this block until the service method has returned.
              mRemote.transact(Stub.TRANSACTION_sendMsgToTeacherServer, _data, _reply, 0);
              // Turns an exception status written by the service into an exception thrown to this
              // caller.
              _reply.readException();
            }
            finally {
              _reply.recycle();
              _data.recycle();
            }
          }

            public void login(java.lang.String account, java.lang.String passwd) throws android.os.RemoteException {
              android.os.Parcel _data = android.os.Parcel.obtain();
              android.os.Parcel _reply = android.os.Parcel.obtain();
              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // Field order must match the stub's reads; swapping these swaps account and
                // password on the receiving side.
                _data.writeString(account);
                _data.writeString(passwd);

                mRemote.transact(Stub.TRANSACTION_login, _data, _reply, 0);
                // Even with no return value the reply is read, so a failed login surfaces here.
                _reply.readException();
              }
              finally {
                // Recycled in finally so pooled parcels come back after a remote failure too.
                _reply.recycle();
                _data.recycle();
              }
            }

            public void logout() throws android.os.RemoteException {
              android.os.Parcel _data = android.os.Parcel.obtain();
              android.os.Parcel _reply = android.os.Parcel.obtain();
              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // Only the token is sent; the transaction code alone selects logout.
                mRemote.transact(Stub.TRANSACTION_logout, _data, _reply, 0);
                _reply.readException();
              }
              finally {
                // Released in finally so the pooled parcels return even if the transaction throws.
                _reply.recycle();
                _data.recycle();
              }
            }
        }

      /**
       * Codes start at FIRST_CALL_TRANSACTION; renumbering breaks any peer built with the old
       * numbering.
       */
      static final int TRANSACTION_sendMsgToTeacherServer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
      /**
       * Login is FIRST_CALL_TRANSACTION + 1, one after the message call, following declaration
       * order.
       */
      static final int TRANSACTION_login = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
      /**
       * Logout takes the last code, so a new call added after it leaves the existing three codes
       * unchanged.
       */
      static final int TRANSACTION_logout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }
}
