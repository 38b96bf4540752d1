/*
 * Integer ids from 101 to 111 name the connection states used by the socket classes. getStateName
 * turns an id into the text that is passed with it to ConnectivityStateListener.
 */
package com.lanreno.digilab.net;

public class ConnectivityState {

    public static final String KEY_CONNECTIVITY_STATE_ID = "connectivity_state_id";
    public static final String KEY_CONNECTIVITY_STATE_MSG = "connectivity_state_desc";
    public static final int UNKNOWN     = 101;
    public static final int CONNECTING  = 102;
    public static final int CONNECTED   = 103;
    public static final int DISCONNECTING = 104;
    public static final int DISCONNECTED  = 105;
    public static final int TIMEOUT_CONNECT = 106;
    public static final int TIMEOUT_READ = 107;
    public static final int ERROR_CONNECT = 108;
    public static final int ERROR_READ = 109;
    public static final int ACCEPTING = 110;
    public static final int ACCEPTED = 111;

    public static final String KEY_FLAGS     = "connectivity_Flags";
    /**
     * The first two flags are single bits, 1 and 2, while FLAGS_TEACHER_CALL_COMMAND_ARRIVED is 3,
     * the same value as those two OR'd together.
     */
    public static final int FLAGS_TEACHER_SERVER_CLIENT_STATE           = 1;
    public static final int FLAGS_TEACHER_SERVER_COMMAND_ARRIVED       = 1 << 1;
    public static final int FLAGS_TEACHER_CALL_COMMAND_ARRIVED         = 3;

    /**
     * Any id without a case, including UNKNOWN (101) itself, falls through to "UNKNOWN". Some
     * names differ from their constant: ACCEPTING gives "WAIT_ACCEPT" and TIMEOUT_CONNECT gives
     * "CONNECT_TIMEOUT".
     */
    public static String getStateName(int state){
        String ret;
        switch (state) {
            case CONNECTING:
                ret = "CONNECTING";
                break;
            case CONNECTED:
                ret = "CONNECTED";
                break;
            case DISCONNECTING:
                ret = "DISCONNECTING";
                break;
            case DISCONNECTED:
                ret = "DISCONNECTED";
                break;
            case TIMEOUT_CONNECT:
                ret = "CONNECT_TIMEOUT";
                break;
            case TIMEOUT_READ:
                ret = "READ_TIMEOUT";
                break;
            case ERROR_CONNECT:
                ret = "CONNECT_ERROR";
                break;
            case ERROR_READ:
                ret = "READ_ERROR";
                break;
            case ACCEPTED:
                ret = "ACCEPTED";
                break;
            case ACCEPTING:
                ret = "WAIT_ACCEPT";
                break;
            default:
                ret = "UNKNOWN";
        }
        return ret;
    }

    /**
     * Called synchronously by whichever thread reports the change, usually the client or acceptor
     * background thread, so slow work here delays reading or accepting.
     */
    public interface ConnectivityStateListener {
        void onConnectivityStateChanged(int stateId, String desc) ;
    }

}
