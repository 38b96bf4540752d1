/*
 * Runs a TCP client on its own thread. connect() sets the running flag and starts run(), which
 * opens the socket unless one was supplied, then repeatedly calls readData and passes every
 * non-null result to OnDataReceivedListener. Subclasses change message framing by overriding
 * readData and use readFully to get exact byte counts. Connection changes are reported as
 * ConnectivityState ids, and close() releases the streams and socket when the loop ends.
 */
package com.lanreno.digilab.net;

import com.lanreno.common.toast.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class SocketClient implements Runnable{

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 10000;

    private static final int DEFAULT_BUFFER_SIZE = 1024;
    private int mBufferSize = DEFAULT_BUFFER_SIZE;
    private int mConnectTimeout = CONNECT_TIMEOUT;
    private String mSocketName = null;

    private String mHost = "172.0.0.1";
    private int mPort = 1314;
    /**
     * A value of 0 means read timeouts never close the connection.
     */
    private int mCountOfReadTry = 0;

    /**
     * The flag is checked once per pass of the loop, so clearing it takes effect only after the
     * current read returns or times out.
     */
    private boolean mIsRunning = false;

    private Socket mSocket = null;

    private InputStream mIn = null;  // Socket inputstream
    private PrintStream mOut = null;

    private OnDataReceivedListener mOnResponseListener = null;
    private ConnectivityState.ConnectivityStateListener mOnConnectivityStateListener = null;

    public SocketClient() {
    }

    public SocketClient(String host, int port) {
        mHost = host;
        mPort = port;
    }

    /**
     * Wraps an already-connected socket, such as one accepted by ConnectionAcceptor. openSocket
     * then skips connecting, and this constructor sets no read timeout, so reads may block without
     * limit.
     */
    public SocketClient(Socket socket) {
        mSocket = socket;
        try {
            mIn = mSocket.getInputStream();
            mOut = new PrintStream(mSocket.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setConnectTimeout(int timeout) {
        this.mConnectTimeout = timeout;
    }

    public void setSocketName(String name) {
        this.mSocketName = name;
    }

    public void setReadTryCount(int count) {
        this.mCountOfReadTry = count;
    }

    @Override
    public void run() {
        int readCount = 0;
        if ( !openSocket() ) {
            return;
        }

        try {
            while(mIsRunning){
                try {
                    if(mIn != null){
                        byte[] pBuff = this.readData(mIn, mBufferSize);
                        if(pBuff != null && mOnResponseListener != null){
                            mOnResponseListener.onDataReceived(pBuff, pBuff.length);
                        }
                    }
                } catch (SocketTimeoutException e) {
                    int stateId = ConnectivityState.TIMEOUT_READ;
                    notifyConnectivityState(stateId, ConnectivityState.getStateName(stateId));
                    // readCount is not reset by a successful read, so with mCountOfReadTry set to
                    // 3, the third timeout since the last reset closes the connection even if data
                    // arrived in between.
                    readCount ++;
                    // too many read timeouts: drop the connection
                    if ( mCountOfReadTry >0 && readCount >= mCountOfReadTry ) {
                        readCount = 0;
                        mIsRunning = false;
                        close();
                    }
                }
            }
        }catch (IOException e) {
            // Any other IOException, including the SocketException from readFully at end of
            // stream, ends the loop and is reported as ERROR_READ, with the cause's message
            // appended when there is one.
            int stateId = ConnectivityState.ERROR_READ;
            String msg = ConnectivityState.getStateName(stateId);
            if (e.getCause() != null) { msg += ". " + e.getCause().getMessage(); }
            notifyConnectivityState(stateId, msg);
            e.printStackTrace();
        } finally {
            // This also runs after the timeout branch has already called close(). The second call
            // does nothing because close() nulls every field it releases.
            close();
        }
    }

    public void connect() {
        mIsRunning = true;
        new Thread(this).start();
    }

    /**
     * Only clears the flag; the socket is closed by the thread itself once the loop sees the
     * change.
     */
    public void disconnect() {
        mIsRunning = false;
    }

    public boolean isConnected() {
        return mSocket != null ? mSocket.isConnected() : false;
    }

    private boolean openSocket() {
        try {
            // A socket supplied to the constructor is used as it is, with no CONNECTING/CONNECTED
            // reports.
            if ( mSocket == null ) {
                mSocket = new Socket();
                InetSocketAddress socketAddress = new InetSocketAddress(mHost, mPort);
                int stateId = ConnectivityState.CONNECTING;
                notifyConnectivityState(stateId, ConnectivityState.getStateName(stateId));
                mSocket.connect(socketAddress, mConnectTimeout);
                // The 10 s read timeout turns a silent peer into a SocketTimeoutException in
                // run().
                mSocket.setSoTimeout(READ_TIMEOUT);
                mIn  = mSocket.getInputStream();
                mOut = new PrintStream(mSocket.getOutputStream());
                stateId = ConnectivityState.CONNECTED;
                notifyConnectivityState(stateId, ConnectivityState.getStateName(stateId));
            }
            return true;
        } catch (ConnectException e) {
            int stateId = ConnectivityState.TIMEOUT_CONNECT;
            String msg = ConnectivityState.getStateName(stateId);
            if (e.getCause() != null) { msg += ". " + e.getCause().getMessage(); }
            notifyConnectivityState(stateId, msg);
            e.printStackTrace();
            close();
        } catch (IOException e) {
            int stateId = ConnectivityState.ERROR_CONNECT;
            String msg = ConnectivityState.getStateName(stateId);
            if (e.getCause() != null) { msg += ". " + e.getCause().getMessage(); }
            notifyConnectivityState(stateId, msg);
            e.printStackTrace();
            close();
        }
        return false;
    }

    /**
     * Streams are closed before the socket and each field is nulled, so calling this twice reports
     * DISCONNECTING/DISCONNECTED only once.
     */
    private void close() {
        if ( mIn != null ) {
            try { mIn.close(); } catch (IOException e) { e.printStackTrace(); }
            mIn = null;
        }

        if ( mOut != null ) {
            mOut.close();
            mOut = null;
        }

        if ( mSocket != null ) {
            int stateId = ConnectivityState.DISCONNECTING;
            notifyConnectivityState(stateId, ConnectivityState.getStateName(stateId));
            try { mSocket.close(); } catch (IOException e) {e.printStackTrace(); }
            mSocket = null;
            stateId = ConnectivityState.DISCONNECTED;
            notifyConnectivityState(stateId, ConnectivityState.getStateName(stateId));
        }
    }

    public boolean sendBytes(byte[] buff) {
        if (mOut != null && buff != null) {
            mOut.write(buff, 0, buff.length);
            // PrintStream swallows IOExceptions; checkError flushes and reports whether any write
            // has failed so far.
            return !mOut.checkError();
        } else {
            LogUtils.warn(this, "output stream or msg is null");
        }
        return false;
    }

    /**
     * Unlike sendBytes, this flushes explicitly and returns no error result.
     */
    public void sendBytesRange(byte[] buff, int offset, int count) {
        if (mOut != null && buff != null) {
            mOut.write(buff, offset, count);
            mOut.flush();
        } else {
            LogUtils.warn(this, "output stream or msg is null");
        }
    }

    protected byte[] readData(InputStream in, int defaultBufSize) throws IOException {
        return readFully(in, defaultBufSize);
    }

    /**
     * Loops until exactly readSize bytes are copied, reading at most mBufferSize bytes per call
     * because read may return fewer. For example, 2500 bytes with a 1024-byte buffer takes at
     * least three reads. A readSize of 0 returns an empty array after one zero-length read.
     */
    protected byte[] readFully(InputStream in, int readSize) throws IOException {
        if ( readSize < 0 ) {
            String msg = String.format("[%s]invalid data size: %d", mSocketName, readSize);
            LogUtils.warn(this, msg);
            throw new IOException(msg);
        }

        int totalReadBytes = 0;
        byte[] temp, result = new byte[readSize];

        do {
            temp = (readSize < mBufferSize) ? new byte[readSize] : new byte[mBufferSize];
            long startTime = System.currentTimeMillis();
            int readBytes = in.read(temp);
            long estimatedTime = System.currentTimeMillis() - startTime;
            LogUtils.debug(this, "reading data time: %d, read data size: %d", estimatedTime, readBytes);
            // End of stream is thrown as a SocketException, so run() treats it as a read error and
            // closes the connection.
            if ( readBytes == -1 ) {
                String msg = String.format("[%s]inputStream is normally closed.", mSocketName);
                LogUtils.info(this, msg);
                throw new SocketException(msg);
            }

            System.arraycopy(temp, 0, result, totalReadBytes, readBytes);
            totalReadBytes += readBytes;
            readSize -= readBytes;
        } while (readSize != 0);

        return result;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        mOnResponseListener = listener;
    }

    public void setOnConnectivityStateListener(ConnectivityState.ConnectivityStateListener listener) {
        mOnConnectivityStateListener = listener;
    }

    /**
     * When the socket was supplied to the constructor, the logged host and port are the field
     * defaults, not the peer's.
     */
    private void notifyConnectivityState(int stateId, String msg) {
        LogUtils.info(this, "[%s:%d] connection status is %s", mHost, mPort, msg);

        if (mOnConnectivityStateListener != null) {
            mOnConnectivityStateListener.onConnectivityStateChanged(stateId, msg);
        }
    }

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] rawData, int rawDataSize);
    }
}
