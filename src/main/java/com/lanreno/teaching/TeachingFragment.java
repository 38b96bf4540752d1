/*
 * Plays a teacher's video stream and lets the user send a question back over chat. While it is
 * resumed, TeacherReceiver decodes video packets onto the texture view and turns a teach command
 * with mode NONE, or a connectivity state change, into handler messages. ChatReceiver turns type 6
 * packets into image packets for the handler, which shows a question icon; tapping it sends the
 * stored packet through the chat client. onPause undoes onResume: it unregisters the receivers,
 * rejects teaching and releases the decoder and the chat client.
 */
package com.lanreno.teaching;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.common.toast.LogUtils;
import com.lanreno.common.toast.ToastHelper;
import com.lanreno.component.ComponentManager;
import com.lanreno.digilab.intent.DigilabBroadcaster;
import com.lanreno.digilab.net.ConnectivityState;
import com.lanreno.digilab.protocol.CommandPacket;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.digilab.protocol.ImagePacket;
import com.lanreno.digilab.protocol.ProtocolCodec;
import com.lanreno.digilab.protocol.VideoPacket;
import com.lanreno.digilab.service.ChatServiceClient;
import com.lanreno.media.codec.AvcDecoder;
import com.lanreno.teaching.widget.AutoFitTextureView;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class TeachingFragment extends Fragment {

    /**
     * Shares the handler's message codes with connectivity state ids and chat code 6, because
     * state ids are posted unchanged; a state id equal to 222 would also close the activity.
     */
    private static final int  MSG_FINISH_ACTIVITY = 222;
    private AutoFitTextureView mTextureView =null;
    private TextView mLoadingTv = null;
    private ImageView mConfusedImgv = null;

    /**
     * Created on the first video frame that finds a ready surface texture, then fed every later
     * frame; stopped and cleared in onPause.
     */
    private AvcDecoder mAvcDecoder =null;

    private TeacherReceiver mTeacherServerReceiver = null;
    /**
     * Created on demand by showConfusedIcon and used by the sending thread in requestChat;
     * disconnected and cleared in onPause.
     */
    private ChatServiceClient mChatServiceProxy = null;
    private Handler mHandler = null;
    private ChatReceiver mChatServerReceiver = null;

    public static TeachingFragment newInstance() {
        return new TeachingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teaching, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mTextureView = view.findViewById(R.id.textureView);
        mLoadingTv = view.findViewById(R.id.loading);
        mConfusedImgv = view.findViewById(R.id.confused);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receivers and handler are built once here, before the first onResume registers them,
        // so mHandler exists before any broadcast can post to it.
        mTeacherServerReceiver = new TeacherReceiver();
        mChatServerReceiver = new ChatReceiver();
        mHandler = new MessageHandler(this);
        mConfusedImgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestChat();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so packets reach the fragment only while it
        // is resumed; the chat receiver uses the local broadcast channel.
        BroadcastHelper.registerReceiver(getActivity(), mTeacherServerReceiver, DigilabBroadcaster.createDigilabFilter());
        BroadcastHelper.registerLocalReceiver(getActivity(), mChatServerReceiver, DigilabBroadcaster.createChattingFilter());
        ComponentManager.getInstance().getDigiLabApi().acceptTeaching();
        // A question still shown from before the pause gets its chat client back.
        if (mConfusedImgv.getVisibility() == View.VISIBLE) {
            showConfusedIcon((ImagePacket) mConfusedImgv.getTag());
        }
    }

    @Override
    public void onPause() {
        BroadcastHelper.unregisterReceiver(getActivity(), mTeacherServerReceiver);
        BroadcastHelper.unregisterLocalReceiver(getActivity(), mChatServerReceiver);
        // Pairs with acceptTeaching in onResume. The decoder and chat client are released, so the
        // next resume builds new ones from the first video frame and the first question packet.
        ComponentManager.getInstance().getDigiLabApi().rejectTeaching();
        if (mAvcDecoder != null) {
            mAvcDecoder.stop();
            mAvcDecoder = null;
        }
        if (mChatServiceProxy != null) {
            mChatServiceProxy.disconnect();
            mChatServiceProxy = null;
        }
        super.onPause();
    }

    /**
     * Parses one video packet and queues its data to the decoder. The first frame sizes the
     * texture view: landscape uses width to height and portrait swaps them, so a 1280 by 720
     * stream gives 1280:720 in landscape and 720:1280 in portrait.
     */
    private void showVideoFrame(byte[] bytes) {
        VideoPacket videoPacket = new VideoPacket();
        videoPacket.parse(bytes);

        if (mAvcDecoder==null) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mTextureView.setAspectRatio(videoPacket.videoHeader.wWidth, videoPacket.videoHeader.wHeight);
            } else {
                mTextureView.setAspectRatio(videoPacket.videoHeader.wHeight, videoPacket.videoHeader.wWidth);
            }
            // Until the texture view has a surface texture, no decoder is built and the frame is
            // dropped; each later frame tries again, and the loading text stays up.
            if (mTextureView != null && mTextureView.getSurfaceTexture() != null) {
                try {
                    Surface surface = new Surface(mTextureView.getSurfaceTexture());
                    mAvcDecoder = new AvcDecoder(surface, videoPacket.videoHeader.wWidth, videoPacket.videoHeader.wHeight);
                    mAvcDecoder.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mAvcDecoder != null) {
            mAvcDecoder.queueFrame(videoPacket.data);
            mLoadingTv.setVisibility(View.GONE);
        }
    }

    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * The chat client is created on the first image packet after start or resume and reused; the newest packet replaces
     * the tag, so only the latest question is sent.
     */
    private void showConfusedIcon(ImagePacket pkt) {
        // Connecting here rather than in onResume means no chat connection opens until a question
        // packet arrives.
        if (mChatServiceProxy == null) {
            mChatServiceProxy = new ChatServiceClient(getContext());
            mChatServiceProxy.connect();
        }
        if(! mConfusedImgv.isShown()) {
            mConfusedImgv.setVisibility(View.VISIBLE);
        }
        mConfusedImgv.setTag(pkt);
    }

    /**
     * Sends the question held in the icon's tag back over chat, but only while the icon is visible
     * and both a packet and a chat client exist; otherwise a tap does nothing. The icon is hidden
     * at once, so a second tap cannot resend the packet before a new one arrives.
     */
    private void requestChat() {
        if (mConfusedImgv.isShown()) {
            final ImagePacket pkt = (ImagePacket) mConfusedImgv.getTag();
            if (pkt != null && mChatServiceProxy != null) {
                // The sender byte (the flag) set to 1 marks the packet before it is sent back over chat.
                pkt.header.setSender((byte) 1);
                // The send runs on its own thread, away from the UI thread; the icon and the toast
                // do not wait for its result.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mChatServiceProxy.sendPacket(pkt);
                    }
                }).start();
                mConfusedImgv.setVisibility(View.GONE);
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ToastHelper.showMessageRes(activity, R.string.tip_request_QA);
                }
            }
        }
    }

    /**
     * Holds the fragment weakly, so a queued message cannot keep a destroyed fragment alive, and
     * messages that arrive after it is collected are dropped. Codes other than DISCONNECTED,
     * MSG_FINISH_ACTIVITY and 6 are ignored.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<Fragment> mOwnerRef = null;

        private MessageHandler(Fragment owner) {
            mOwnerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            TeachingFragment fragment = (TeachingFragment) mOwnerRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    // State DISCONNECTED shows its name, then closes the activity too.
                    case ConnectivityState.DISCONNECTED:
                        ToastHelper.showMessage(fragment.getActivity(), ConnectivityState.getStateName(msg.what));
                        // falls through: the activity is closed after the message
                    case MSG_FINISH_ACTIVITY:
                        fragment.finishActivity();
                        break;
                    // Posted by ChatReceiver with the parsed ImagePacket as msg.obj.
                    case 6:
                        fragment.showConfusedIcon((ImagePacket) msg.obj);
                        break;
                }
            }
        }
    }

    private class TeacherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A missing flag reads as 0, which matches neither branch, so such broadcasts are
            // ignored.
            int flags = intent.getIntExtra("connectivity_Flags", 0);

            // 2: a data packet arrived, 1: the connection state changed
            if (flags == ConnectivityState.FLAGS_TEACHER_SERVER_COMMAND_ARRIVED) {
                DataPacket packet = intent.getParcelableExtra("com.lanreno.sdk.protocol.DataPacket");
                LogUtils.log(this, null, "cmdType:%d", packet.cmdType);
                // Only a teach command with mode NONE acts here, closing the screen through the
                // handler; other teach modes and other commands are only logged.
                if (packet.cmdType == ProtocolCodec.DATA_TYPE_CMD) {
                    CommandPacket pkt = new CommandPacket();
                    pkt.parse(packet.data);
                    if (pkt.item != null && pkt.isTeach()) {
                        LogUtils.log(this, null,"teach mode :%d", pkt.item.wParam);
                        if (pkt.item.wParam == ProtocolCodec.TEACHING_MODE_NONE) {
                            BroadcastHelper.sendEmptyMessage(mHandler, MSG_FINISH_ACTIVITY);
                        }
                    }
                }
                // Video frames go to the decoder directly from the receiver, not through the
                // handler.
                if (packet.cmdType == ProtocolCodec.DATA_TYPE_VIDEO) {
                    showVideoFrame(packet.data);
                }
            } else if (flags == ConnectivityState.FLAGS_TEACHER_SERVER_CLIENT_STATE){
                int stateId = intent.getIntExtra("connectivity_state_id", 0);
                LogUtils.log(this, null, "state:%d", stateId);
                // The state id becomes the message code, so only ids the handler knows, such as
                // DISCONNECTED, have an effect.
                BroadcastHelper.sendEmptyMessage(mHandler, stateId);
            }
        }
    }

    /**
     * Listens on the local chat channel; only command-arrived broadcasts whose packet type is 6
     * are parsed as image packets and passed to the handler under the same code 6.
     */
    private class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            int flags = intent.getIntExtra("connectivity_Flags", 0);

            if (flags == ConnectivityState.FLAGS_TEACHER_SERVER_COMMAND_ARRIVED) {
                DataPacket packet = intent.getParcelableExtra("com.lanreno.sdk.protocol.DataPacket");
                if (packet.cmdType == 6) {
                    ImagePacket pkt = new ImagePacket();
                    pkt.parse(packet.data);
                    BroadcastHelper.sendMessage(mHandler, 6, pkt);
                }
            }
        }
    }
}
