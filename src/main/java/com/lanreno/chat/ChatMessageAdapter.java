/*
 * Shows chat messages in a RecyclerView, with every row built from one layout that holds both a
 * left (received) half and a right (sent) half. Binding picks the half from the message direction.
 * It then shows text, an image loaded with Glide, or an audio icon, and hides the rest. Tapping an
 * image opens the file through a file-provider authority taken from the chat component. Tapping
 * the audio icon starts playback through the shared AudioPlayer and animates the icon until
 * playback completes or stops.
 */
package com.lanreno.chat;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.component.ComponentManager;

import java.io.File;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter {

  private Activity mContext;
  /**
   * Held by reference, not copied, so the row count and contents follow whatever the owner puts in
   * this list; the owner must notify the adapter after changing it.
   */
  private List<ChatMessage> mMsgList;

  public ChatMessageAdapter(Activity context, List<ChatMessage> msgList) {
    this.mContext = context;
    this.mMsgList = msgList;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because every holder comes from inflateViewHolder.
    bindMessage((MessageViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  @Override
  public int getItemCount() {
    return mMsgList.size();
  }

  /**
   * viewType is ignored: all rows share one layout and differ only in which child views are
   * visible.
   */
  public MessageViewHolder inflateViewHolder(ViewGroup viewGroup, int viewtype) {
    LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
    View viewItemView = layoutInflater.inflate(R.layout.layout_msg_item, viewGroup, false);
    return new MessageViewHolder(viewItemView);
  }

  public void bindMessage(MessageViewHolder holder, int position) {

    final ChatMessage msg = mMsgList.get(position);
    // Visibility is set on every bind because holders are recycled. A message whose direction
    // matches neither constant changes nothing, so the row keeps the state of the message bound
    // before it.
    if (msg.getFrom() == ChatMessage.FROM_RECEIVED) {
      holder.leftLayout.setVisibility(View.VISIBLE);
      holder.rightLayout.setVisibility(View.GONE);

      if (msg.getType() == ChatMessage.TYPE_TXT) {
        // Text mode hides the image and the audio icon and shows the bubble with its text, undoing
        // any earlier image or audio binding of this holder.
        holder.leftImage.setVisibility(View.GONE);
        holder.leftAudio.setVisibility(View.GONE);
        holder.leftMsg.setVisibility(View.VISIBLE);
        holder.leftText.setVisibility(View.VISIBLE);
        holder.leftText.setText(msg.getContent());
      } else if (msg.getType() == ChatMessage.TYPE_IMG) {
        // An image replaces the whole bubble, so the bubble holding the text and the audio icon is
        // hidden rather than each child on its own.
        holder.leftMsg.setVisibility(View.GONE);
        holder.leftImage.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(msg.getFilePath())) {
          Glide.with(mContext).load(msg.getFilePath()).into(holder.leftImage);
        }
        // The listener captures this message and reads its file path inside onClick, so a tap uses
        // the path the message holds at tap time.
        holder.leftImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The click still builds a File from the path even when it is empty; a null path
            // opens nothing.
            if (msg.getFilePath() == null) {
              return;
            }
            File file = new File(msg.getFilePath());
            // The authority is looked up on each tap rather than once at bind time.
            String authority = ComponentManager.getInstance().getChatApi().getFileProviderAuthorities();
            BroadcastHelper.openFile(mContext, authority, file);
          }
        });
      } else if (msg.getType() == ChatMessage.TYPE_AUDIO) {
        holder.leftImage.setVisibility(View.GONE);
        // The text view is hidden but the bubble is shown, so only the audio icon appears inside
        // the bubble.
        holder.leftAudio.setVisibility(View.VISIBLE);
        holder.leftText.setVisibility(View.GONE);
        holder.leftMsg.setVisibility(View.VISIBLE);
        holder.leftAudio.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // On completion the icon animation stops and the player is released; the stop callback
            // only stops the animation.
            AudioPlayer.getInstance().play(msg.getFilePath(), new MediaPlayer.OnCompletionListener() {
              @Override
              public void onCompletion(MediaPlayer mediaPlayer) {
                // The icon's drawable must be Animatable, or this cast throws ClassCastException.
                Animatable animPlaying = (Animatable) holder.leftAudio.getDrawable();
                animPlaying.stop();
                AudioPlayer.getInstance().release();
              }
            }, new AudioPlayer.OnStopListener() {
              @Override
              public void onStop() {
                Animatable animPlaying = (Animatable) holder.leftAudio.getDrawable();
                animPlaying.stop();
              }
            });

            // Started after play is called with both listeners, so a later completion or stop
            // callback finds a running animation to stop.
            Animatable animPlaying = (Animatable) holder.leftAudio.getDrawable();
            animPlaying.start();
          }
        });
      }
    } else if (msg.getFrom() == ChatMessage.FROM_SENT) {
      // Sent messages mirror the received branch, using the right-hand views.
      holder.rightLayout.setVisibility(View.VISIBLE);
      holder.leftLayout.setVisibility(View.GONE);

      if (msg.getType() == ChatMessage.TYPE_TXT) {
        holder.rightImage.setVisibility(View.GONE);
        holder.rightAudio.setVisibility(View.GONE);
        holder.rightMsg.setVisibility(View.VISIBLE);
        holder.rightText.setVisibility(View.VISIBLE);
        holder.rightText.setText(msg.getContent());
      } else if (msg.getType() == ChatMessage.TYPE_IMG) {
        holder.rightMsg.setVisibility(View.GONE);
        holder.rightImage.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(msg.getFilePath())) {
          Glide.with(mContext).load(msg.getFilePath()).into(holder.rightImage);
        }
        holder.rightImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (msg.getFilePath() == null) {
              return;
            }
            File file = new File(msg.getFilePath());
            String authority = ComponentManager.getInstance().getChatApi().getFileProviderAuthorities();
            BroadcastHelper.openFile(mContext, authority, file);
          }
        });
      } else if (msg.getType() == ChatMessage.TYPE_AUDIO) {
        holder.rightImage.setVisibility(View.GONE);
        holder.rightAudio.setVisibility(View.VISIBLE);
        holder.rightText.setVisibility(View.GONE);
        holder.rightMsg.setVisibility(View.VISIBLE);
        holder.rightAudio.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            AudioPlayer.getInstance().play(msg.getFilePath(), new MediaPlayer.OnCompletionListener() {
              @Override
              public void onCompletion(MediaPlayer mediaPlayer) {
                Animatable animPlaying = (Animatable) holder.rightAudio.getDrawable();
                animPlaying.stop();
                AudioPlayer.getInstance().release();
              }
            }, new AudioPlayer.OnStopListener() {
              @Override
              public void onStop() {
                Animatable animPlaying = (Animatable) holder.rightAudio.getDrawable();
                animPlaying.stop();
              }
            });

            Animatable animPlaying = (Animatable) holder.rightAudio.getDrawable();
            animPlaying.start();
          }
        });
      }
    }
  }

  /**
   * Looks up each child view once per inflated row, so binding does no findViewById lookups. Every
   * id must exist in layout_msg_item, or the matching field stays null.
   */
  static class MessageViewHolder extends RecyclerView.ViewHolder {
    LinearLayout leftLayout;
    LinearLayout rightLayout;

    LinearLayout rightMsg;
    ImageView rightAudio;
    TextView rightText;
    ImageView rightImage;

    LinearLayout leftMsg;
    ImageView leftAudio;
    TextView leftText;
    ImageView leftImage;

    MessageViewHolder(View viewItemView) {
      super(viewItemView);

      leftLayout = (LinearLayout) viewItemView.findViewById(R.id.left_layout);
      leftMsg = (LinearLayout) viewItemView.findViewById(R.id.left_msg_layout);
      leftAudio = (ImageView) viewItemView.findViewById(R.id.left_audio);
      leftText = (TextView) viewItemView.findViewById(R.id.left_text);
      leftImage = (ImageView) viewItemView.findViewById(R.id.left_img);

      rightLayout = (LinearLayout) viewItemView.findViewById(R.id.right_layout);
      rightMsg = (LinearLayout) viewItemView.findViewById(R.id.right_msg_layout);
      rightAudio = (ImageView) viewItemView.findViewById(R.id.right_audio);
      rightText = (TextView) viewItemView.findViewById(R.id.right_text);
      rightImage = (ImageView) viewItemView.findViewById(R.id.right_img);
    }
  }

}
