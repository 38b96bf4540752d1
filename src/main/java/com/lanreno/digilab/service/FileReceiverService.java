/*
 * Accepts file transfers on the file-receiver port and writes each received file into one
 * directory. A start intent from createIntent supplies the directory, and the first one with a
 * non-empty path starts a ConnectionAcceptor. Every accepted socket gets a FileReceiverClient,
 * whose files are path-checked, written and announced by broadcast. Later intents are ignored
 * until onDestroy cancels the acceptor and clears it.
 */
package com.lanreno.digilab.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lanreno.common.toast.LogUtils;
import com.lanreno.digilab.intent.DigilabBroadcaster;
import com.lanreno.digilab.net.ConnectionAcceptor;
import com.lanreno.digilab.net.FileReceiverClient;
import com.lanreno.digilab.protocol.ProtocolCodec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

public class FileReceiverService extends Service {

    public static Intent createIntent(Context context, String dirName) {
        Intent i = new Intent(context, FileReceiverService.class);
        i.putExtra(KEY_DIRECTORY_NAME, dirName);
        return i;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // No binder is offered; the service is driven by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {

        if (mFileRecvServer != null) {
            mFileRecvServer.cancel();
            mFileRecvServer = null;
        }

        LogUtils.info(this, "--> End");

        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String pptPath = intent.getStringExtra(KEY_DIRECTORY_NAME);
        startServer(pptPath);
    }

    /**
     * The directory is captured once here, so all connections write into the path from the first
     * successful start, even if later intents name another.
     */
    private void startServer(final String pptPath) {
        if (mFileRecvServer != null) {
            return;
        }

        if (TextUtils.isEmpty(pptPath)) {
            return;
        }
        mFileRecvServer = new ConnectionAcceptor(ProtocolCodec.PORT_FILE_RECEIVER);
        mFileRecvServer.setOnConnectionAcceptedListener(new ConnectionAcceptor.OnConnectionAcceptedListener() {

            @Override
            public void onConnectionAccepted(Socket socket) {
                if (socket == null || !socket.isConnected()) {
                    return;
                }

                // The directory is checked and created on each accepted connection, so it is
                // recreated if it is removed while the service runs.
                File dir = new File(pptPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                FileReceiverClient fileReceiverClient = new FileReceiverClient(socket);
                fileReceiverClient.setOnFileReceivedListener(new FileReceiverClient.OnFileReceivedListener() {

                    @Override
                    public void onFileReceived(String fileName, byte[] filedata) {
                        File file = new File(pptPath, fileName);
                        // Rejects names that resolve outside the directory, such as "../x";
                        // nothing is written for them.
                        if (!isInsideDirectory(new File(pptPath), file)) {
                            LogUtils.error(FileReceiverService.this, "Invalid file name: " + fileName);
                            return;
                        }
                        FileOutputStream fileOut = null;
                        try {
                            // FileOutputStream replaces any existing file with the same name.
                            fileOut = new FileOutputStream(file);
                            fileOut.write(filedata);
                            fileOut.flush();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // only announce the file if it could be opened for writing
                            if (fileOut != null) {
                                try {
                                    fileOut.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // Listeners get both the absolute path and the name exactly as
                                // received.
                                DigilabBroadcaster.sendReceivingFile(FileReceiverService.this, file.getAbsolutePath(), fileName);
                            }
                        }

                    }
                });

                fileReceiverClient.connect();
            }
        });

        mFileRecvServer.start();

        LogUtils.info(this, "--> Start");
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            // Canonical paths resolve "." and ".." segments and symbolic links before the
            // comparison.
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                // The trailing separator stops a sibling with the same prefix from passing. With
                // dir /sdcard/docs, the path /sdcard/docs2/a fails because it does not start with
                // /sdcard/docs/.
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as outside the directory.
            return false;
        }
    }

    private static final String KEY_DIRECTORY_NAME = "directory_name";
    private ConnectionAcceptor mFileRecvServer = null;
}
