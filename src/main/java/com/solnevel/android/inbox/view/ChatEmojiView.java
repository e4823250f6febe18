/*
 * Shows an emoji message as an image in the send or receive layout. bindMessage treats the message
 * text as an emoji code and looks up its drawable in the shared EmojiResourceCache. When the
 * message has no content, it falls back to the empty-avatar drawable.
 */
package com.solnevel.android.inbox.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.inbox.R;
import com.solnevel.android.restfulapi.conversation.model.MessageContent;
import com.solnevel.android.uikit.EmojiPanel.EmojiResourceCache;

public class ChatEmojiView extends ChatMessageView {

    private ImageView emojiView;

    public ChatEmojiView(Context context, boolean send) {
        super(context, send);

        View view;
        if (send) {
            view = inflate(context, R.layout.nib_layout_chat_send_emoji, this);
        } else {
            view = inflate(context, R.layout.nib_layout_chat_receive_emoji, this);
        }

        bindViews(view);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        emojiView = view.findViewById(R.id.chat_emoji_view);
    }

    @Override
    public void bindMessage(MyMessage myMessage, MyMessage prevMessage) {
        super.bindMessage(myMessage, prevMessage);

        if (myMessage == null) {
            return;
        }
        MessageContent messageContent = myMessage.getMessageContent();
        if (messageContent != null) {
            String emojiCode = messageContent.getText();

            // The drawable is set directly, so a null lookup result leaves the image view empty.
            Drawable drawable = EmojiResourceCache.getInstance(context).getDrawable(emojiCode, false);
            emojiView.setImageDrawable(drawable);
        } else {
            emojiView.setImageResource(R.drawable.nr_bg_empty_avatar);
        }
    }
}
