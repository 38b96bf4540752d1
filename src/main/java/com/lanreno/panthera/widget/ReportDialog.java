package com.lanreno.panthera.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanreno.digilab.service.ChatServiceClient;
import com.lanreno.panthera.config.StudentWifiStore;

/**
 * Sends non-empty input as the student's text message. The client connects on construction and
 * disconnects on dismiss, or once a pending send has run.
 */
public class ReportDialog extends InputDialog {
    private ChatServiceClient chatServiceProxy = null;
    private boolean sendPending = false;

    public ReportDialog(Context context) {
        super(context);

        chatServiceProxy = new ChatServiceClient(getContext());
        chatServiceProxy.connect();

        setCallback(new OnConfirmListener() {
            @Override
            public boolean validate(String input) {
                if (!TextUtils.isEmpty(input)) {
                    sendMessage(StudentWifiStore.getStudentNo(), input);
                    return true;
                }
                // Returning false on empty input keeps the dialog open.
                return false;
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The Cancel button also dismisses; after a send, the send thread closes the connection.
                if (!sendPending) {
                    chatServiceProxy.disconnect();
                }
            }
        });
    }

    // sends on a background thread
    private void sendMessage(final String no, final String input) {
        // The dialog closes as soon as validate returns, without waiting for delivery.
        sendPending = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    chatServiceProxy.sendText(no, input);
                } finally {
                    chatServiceProxy.disconnect();
                }
            }
        }).start();
    }
}
