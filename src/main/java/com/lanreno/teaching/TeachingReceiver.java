/*
 * Stores the teaching mode from each teach command in a command-arrived broadcast, and opens the
 * teaching screen when that mode is mandatory. TeachingActivity reads the stored value to block
 * the back key, and TeachingApiImpl reports it.
 */
package com.lanreno.teaching;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanreno.digilab.net.ConnectivityState;
import com.lanreno.digilab.protocol.CommandPacket;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.digilab.protocol.ProtocolCodec;

public class TeachingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        int flags = intent.getIntExtra("connectivity_Flags", 0);

        if (flags == ConnectivityState.FLAGS_TEACHER_SERVER_COMMAND_ARRIVED) {
            DataPacket packet = intent.getParcelableExtra("com.lanreno.sdk.protocol.DataPacket");
            if (packet.cmdType == ProtocolCodec.DATA_TYPE_CMD) {
                CommandPacket pkt = new CommandPacket();
                pkt.parse(packet.data);
                if (pkt.item != null && pkt.isTeach()) {
                    // Every teach command overwrites the stored mode, so a later NONE clears a
                    // mandatory mode.
                    TeachingModeStore.setMode(pkt.item.wParam);
                    // forced teaching mode opens the teaching screen
                    if (pkt.item.wParam == ProtocolCodec.TEACHING_MODE_MANDATORY) {
                        Intent i = new Intent(context, TeachingActivity.class);
                        // A receiver's context is not an activity, so starting an activity from it
                        // needs the new-task flag.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                }
            }
        }
    }
}
