/*
 * Listens on a TCP port on a background thread and hands each accepted socket to
 * OnConnectionAcceptedListener. start() sets the running flag and launches the thread. run() binds
 * the ServerSocket, then loops on accept(), reporting ACCEPTING before each wait and ACCEPTED
 * after it. cancel() clears the flag and closes the server socket, which makes a blocked accept()
 * throw, so the loop ends through its catch.
 */
package com.lanreno.digilab.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ConnectionAcceptor implements Runnable {

    private boolean mIsRunning = false;
    private ServerSocket mServerSocket = null;
    private int mPort = 1314;

    private ConnectivityState.ConnectivityStateListener mOnConnectivityStateListener = null;
    private OnConnectionAcceptedListener mOnConnectionAcceptedListener = null;

    public ConnectionAcceptor(int port) {
        mPort = port;
    }

    @Override
    public void run() {
        // If binding fails, for example because the port is in use, the thread ends before any
        // state is reported and no socket is ever accepted.
        try { mServerSocket = new ServerSocket(mPort); } catch (IOException e) { e.printStackTrace(); return; }

        while(mIsRunning) {
            try {
                int stateId = ConnectivityState.ACCEPTING;
                notifyConnectivityState(stateId, ConnectivityState.getStateName(stateId));

                Socket socket = mServerSocket.accept();

                stateId = ConnectivityState.ACCEPTED;
                notifyConnectivityState(stateId, ConnectivityState.getStateName(stateId));

                // The listener runs on the acceptor thread, so the next accept() waits until it
                // returns.
                if( mOnConnectionAcceptedListener != null )
                    mOnConnectionAcceptedListener.onConnectionAccepted(socket);
            } catch (IOException e) {
                e.printStackTrace();
                // Closing the socket from another thread also ends up here, so cancel() runs a
                // second time and the DISCONNECTING/DISCONNECTED pair is reported again.
                cancel();
            }
        }
    }

    /**
     * The flag must be set before the thread starts: if run() is called while the flag is false,
     * it binds the port but never enters the accept loop.
     */
    public void start() {
        mIsRunning = true;
        new Thread(this).start();
    }

    public void cancel() {
        mIsRunning = false;
        if ( mServerSocket != null ) {
            int stateId = ConnectivityState.DISCONNECTING;
            notifyConnectivityState(stateId, ConnectivityState.getStateName(stateId));
            try { mServerSocket.close(); } catch (IOException e) { e.printStackTrace(); }
            stateId = ConnectivityState.DISCONNECTED;
            notifyConnectivityState(stateId, ConnectivityState.getStateName(stateId));
        }
    }

    private void notifyConnectivityState(int stateId, String msg){
        if(mOnConnectivityStateListener != null){
            mOnConnectivityStateListener.onConnectivityStateChanged(stateId, msg);
        }
    }

    public interface OnConnectionAcceptedListener {
        void onConnectionAccepted(Socket socket);
    }

    public void setOnConnectionAcceptedListener(OnConnectionAcceptedListener listener) {
        this.mOnConnectionAcceptedListener = listener;
    }
}
