/*
 * Base view for one chat row, holding the parts every message layout shares: avatar, time, sender
 * name, alert line and the send-state indicators. Subclasses inflate a send or receive layout and
 * then call bindViews, which stores the screen width and finds the shared views. bindMessage then
 * runs for each message and hides every optional part before showing the ones that message needs,
 * so a reused row keeps no stale visibility. Clicks on the avatar and the failed icon go to the
 * listener set through setChatMessageClickListener.
 */
package com.solnevel.android.inbox.view;

import android.content.Context;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.CircleTransformation;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.inbox.R;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DateFormatter;
import com.solnevel.living.session.UserProfileManager;

import java.util.Date;

public class ChatMessageView extends FrameLayout {

    public Context context;

    /**
     * Decides which views exist: failedIcon and sendingProgress only in send layouts, nameText
     * only in receive layouts; the others stay null.
     */
    public boolean isSend;
    /**
     * Screen width in pixels, set in bindViews and used by subclasses to size their content.
     */
    public int screenWidth;

    public ImageView avatarView;
    public TextView timeText;
    public TextView nameText, alertText;
    public ImageView failedIcon;
    public ProgressBar sendingProgress;

    /**
     * The last non-null message bound; click listeners read it when the click happens.
     */
    public MyMessage message;


    public ChatMessageView(Context context, boolean send) {
        super(context);
        isSend = send;
        this.context = context;
    }

    public void setChatMessageClickListener(ChatMessageListener listener) {
        this.listener = listener;
    }

    /**
     * May be null; every click handler checks it before calling.
     */
    protected ChatMessageListener listener;

    /**
     * Must run after inflation; subclasses call it first. The layout must contain the time, avatar
     * and alert ids, and avatarView is used without a null check.
     */
    public void bindViews(View view) {
        screenWidth = DisplayUtil.getScreenSize(context).x;

        if (isSend) {
            failedIcon = view.findViewById(R.id.chat_send_failed);

            failedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A resend happens only once a message has been bound.
                    if (listener != null && message != null) {
                        listener.onResend(message);
                    }
                }
            });

            sendingProgress = view.findViewById(R.id.chat_sending);
        } else {
            nameText = view.findViewById(R.id.chat_name);
        }

        timeText = view.findViewById(R.id.chat_time_view);
        avatarView = view.findViewById(R.id.chat_avatar);

        alertText = view.findViewById(R.id.chat_alert_text);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(message);
                }
            }
        });
    }

    public void bindMessage(MyMessage myMessage, MyMessage prevMessage) {
        if (myMessage == null) {
            return;
        }

        message = myMessage;

        if (failedIcon != null) failedIcon.setVisibility(View.GONE);
        if (sendingProgress != null) sendingProgress.setVisibility(View.GONE);
        if (alertText != null) alertText.setVisibility(View.GONE);
        if (nameText != null) nameText.setVisibility(View.GONE);

        if (timeText != null) timeText.setVisibility(View.GONE);

        // The time shows for the first message, when either timestamp is missing, or when the gap
        // is strictly greater than DateFormatter.millisPerMinute. A message exactly that much
        // newer than the previous one therefore keeps its time hidden.
        boolean showTime = (prevMessage == null
                || myMessage.getCreateTime() == null || prevMessage.getCreateTime() == null
                || myMessage.getCreateTime() - prevMessage.getCreateTime() > DateFormatter.millisPerMinute);
        // The null check repeats because showTime is also true when this message has no timestamp.
        if (showTime && myMessage.getCreateTime() != null) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(DateFormatter.formatTime(context, new Date(myMessage.getCreateTime()), true));
        }

        if (isSend) {
            // Sent rows show the current user's profile avatar; with no profile, nothing is loaded
            // into the avatar.
            if (UserProfileManager.getInstance().getProfile() != null) {
                ImageRequest.with(context)
                        .url(UserProfileManager.getInstance().getProfile().getAvatar())
                        .transform(new Transformation[]{new PlaceholderTransformation(), new CircleTransformation()}).transition(new DefaultRequestListener())
                        .placeholder(R.drawable.nr_bg_empty_avatar)
                        .into(avatarView);
            }
        } else {
            if (myMessage.getSender() != null) {
                ImageRequest.with(context)
                        .url(myMessage.getSender().getAvatar())
                        .transform(new Transformation[]{new PlaceholderTransformation(), new CircleTransformation()}).transition(new DefaultRequestListener())
                        .placeholder(R.drawable.nr_bg_empty_avatar)
                        .into(avatarView);

                // The name appears only when the sender has one; nameText exists because this is
                // the receive branch.
                if (myMessage.getSender().getName() != null) {
                    nameText.setText(myMessage.getSender().getName());
                    nameText.setVisibility(View.VISIBLE);
                }
            }
        }

        // Status 1 shows the sending spinner and status 2 only the failed icon. Statuses 3 and 4
        // show the failed icon plus a fixed alert text.
        if (myMessage.getStatus() == 1) {
            if (sendingProgress != null) sendingProgress.setVisibility(View.VISIBLE);
        } else if (myMessage.getStatus() == 2) {
            if (failedIcon != null) failedIcon.setVisibility(View.VISIBLE);
        } else if (myMessage.getStatus() == 4) {
            if (failedIcon != null) failedIcon.setVisibility(View.VISIBLE);
            if (alertText != null) {
                alertText.setVisibility(View.VISIBLE);
                alertText.setText(context.getResources().getString(R.string.nib_inbox_chat_block_alert));
            }
        } else if (myMessage.getStatus() == 3) {
            if (failedIcon != null) failedIcon.setVisibility(View.VISIBLE);
            if (alertText != null) {
                alertText.setVisibility(View.VISIBLE);
                alertText.setText(context.getResources().getString(R.string.nib_inbox_banned_text));
            }
        }

        // Runs last, so a non-empty prompt replaces any alert text set from the status above.
        if (! TextUtils.isEmpty(myMessage.getPrompt())) {
            if (alertText != null) {
                alertText.setVisibility(View.VISIBLE);
                alertText.setText(myMessage.getPrompt());
            }
        }
    }

    public interface ChatMessageListener {
        public void onResend(MyMessage message);
        public void onLinkClick(String link);
        public void onAvatarClick(MyMessage message);
    }
}
