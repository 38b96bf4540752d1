/*
 * Reads batches of files from a socket. A files header announces a count, then each file has its
 * own header followed by its raw bytes. Each file with the default mask is passed to
 * OnFileReceivedListener by name. The class plugs into SocketClient's read loop by overriding
 * readData, which returns null, so the generic data listener is never called.
 */
package com.lanreno.digilab.net;

import com.lanreno.digilab.protocol.FileHeader;
import com.lanreno.digilab.protocol.FilesHeader;
import com.lanreno.digilab.protocol.ProtocolCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class FileReceiverClient extends SocketClient {

    private OnFileReceivedListener mOnResponseListener = null;

    public FileReceiverClient(String host) {
        super(host, ProtocolCodec.PORT_FILE_RECEIVER);
    }

    public FileReceiverClient(Socket socket) {
        super(socket);
    }

    /*
     * Reads the files header, then for each announced file reads its header
     * and, if valid, its content, which is handed to the listener.
     */
    @Override
    protected byte[] readData(InputStream in, int defaultBufSize) throws IOException {
        byte[] pBuff = this.readFully(in, FilesHeader.FILES_HEADER_SIZE);
        FilesHeader files = new FilesHeader();
        files.parse(pBuff);
        // With a bad signature only the files header is consumed, and the next pass of the loop
        // reads another files header from the stream.
        if ( files.isValidSignature() ) {
            // split data
            for ( int i = 0; i < files.byFileCount; i ++ ) {
                pBuff = this.readFully(in, FileHeader.FILE_HEADER_SIZE);
                FileHeader file = new FileHeader();
                file.parse(pBuff);
                if ( file.isDefaultMask() ) {
                    if ( file.dwFileSize < 0 )
                        throw new IOException("Invalid file size: " + file.dwFileSize);
                    // read content in chunks so memory grows only with data actually received
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    // A 20000-byte file is read as chunks of 8192, 8192 and 3616 bytes, and
                    // readFully fills each chunk with buffer-sized reads.
                    for ( long remaining = file.dwFileSize; remaining > 0; ) {
                        int chunk = (int) Math.min(remaining, 8192);
                        content.write(this.readFully(in, chunk));
                        remaining -= chunk;
                    }
                    pBuff = content.toByteArray();
                    if (mOnResponseListener != null)
                        mOnResponseListener.onFileReceived(file.getName(), pBuff);
                }

            }
        }

        return null;
    }

    public void setOnFileReceivedListener(OnFileReceivedListener listener) {
        mOnResponseListener = listener;
    }

    public interface OnFileReceivedListener {
        void onFileReceived(String fileName, byte[] data);
    }
}
