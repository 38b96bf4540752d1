/*
 * Frames messages with a 4-byte size field and returns each whole frame, size field included, to
 * SocketClient's data listener. By default it connects to the teacher server port.
 */
package com.lanreno.digilab.net;

import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.common.toast.LogUtils;
import com.lanreno.digilab.protocol.ProtocolCodec;

import java.io.IOException;
import java.io.InputStream;

public class LengthPrefixedClient extends SocketClient {

    private static final int DATA_SIZE_AREA_LENGTH = 4;

    public LengthPrefixedClient(String host) {
        super(host, ProtocolCodec.PORT_TEACHER_SERVER);
        setSocketName(LengthPrefixedClient.class.getSimpleName());
    }

    public LengthPrefixedClient(String host, int port) {
        super(host, port);
        setSocketName(LengthPrefixedClient.class.getSimpleName());
    }

    @Override
    protected byte[] readData(InputStream in, int defaultBufSize) throws IOException {
        byte[] dataSizeArea = readFully(in, DATA_SIZE_AREA_LENGTH);
        // the size field counts itself as well
        int dataSize = BroadcastHelper.readInt(dataSizeArea, 0);

        // A frame this small is dropped by returning null, and nothing more is read for it.
        if ( dataSize < DATA_SIZE_AREA_LENGTH ) {
            LogUtils.warn(this, "Reading data size is %d", dataSize);
            return null;
        }

        byte[] realData = null;
        byte[] ret = null;
        try {
            // A dataSize of 10 reads 6 more bytes and yields a 10-byte array whose first 4 bytes
            // are the size field; a dataSize of 4 reads no more bytes.
            realData = readFully(in, dataSize - DATA_SIZE_AREA_LENGTH);
        }catch (OutOfMemoryError e){
            realData = null;
            LogUtils.logThrowable(this, e, "Reading data size is %d", dataSize - DATA_SIZE_AREA_LENGTH);
        }
        // If the read fails with OutOfMemoryError, null is returned and the listener is not
        // called.
        if(realData != null) {
            ret = new byte[dataSize];
            System.arraycopy(dataSizeArea, 0, ret, 0, DATA_SIZE_AREA_LENGTH);
            System.arraycopy(realData, 0, ret, DATA_SIZE_AREA_LENGTH, realData.length);
        }

        return ret;
    }
}
