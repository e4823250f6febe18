/*
 * Adapter for a chat thread, built on LoadMoreAdapter, that chooses a message view from the
 * message type and from which side the message is drawn on. getItemViewType returns the raw type
 * for messages whose sender id matches the profile read when the adapter is created, and type plus
 * 1000 for all others. onCreateViewHolder maps both ranges to the same view classes, passing true
 * for the first range and false for the second. Each holder binds its item together with the item
 * at the next position. ChatMessageViewHolder forwards view callbacks to the MessageListener set
 * through setListener.
 */
package com.solnevel.android.inbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.inbox.view.ChatCardView;
import com.solnevel.android.inbox.view.ChatEmojiView;
import com.solnevel.android.inbox.view.ChatImageView;
import com.solnevel.android.inbox.view.ChatMessageView;
import com.solnevel.android.inbox.view.PhoneMessageView;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.conversation.model.Message;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.living.session.UserProfileManager;

public class MessageAdapter extends LoadMoreAdapter {

    private MessageListener listener;

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Read once when the adapter is created, so a later profile change does not alter which side
     * is chosen. A null profile puts every message in the 1000 range.
     */
    User currentUser = UserProfileManager.getInstance().getProfile();

    public MessageAdapter(OnLoadMoreListener listener, boolean autoLoadMore) {
        super(listener, autoLoadMore);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 to 9 share the text holder, 10 gets the image view and 11 the emoji view. Types
        // 12, 13, 14, 16 and 17 get card views of kinds 1 to 5 in that order, and 15 gets a phone
        // view. Cases 1001 to 1017 repeat this mapping but pass false instead of true.
        switch (viewType) {
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 4:
            case 5:
            case 6:
            case 9:
                PhoneMessageView phoneMessageView = new PhoneMessageView(parent.getContext(), true);
                return new TextMessageViewHolder(phoneMessageView);
            case 10:
                ChatImageView chatImageView = new ChatImageView(parent.getContext(), true);
                return new ImageMessageViewHolder(chatImageView);
            case 11:
                ChatEmojiView chatEmojiView = new ChatEmojiView(parent.getContext(), true);
                return new ChartMessageViewHolder(chatEmojiView);
            case 12:
                ChatCardView chatCardView = new ChatCardView(parent.getContext(), true, 1);
                return new ChatBubbleViewHolder(chatCardView);
            case 13:
                ChatCardView chatProductCardView = new ChatCardView(parent.getContext(), true, 2);
                return new ChatBubbleViewHolder(chatProductCardView);
            case 14:
                ChatCardView chatStateCardView = new ChatCardView(parent.getContext(), true, 3);
                return new ChatBubbleViewHolder(chatStateCardView);
            case 15:
                // Type 15 uses the same view class as types 1 to 9, but with
                // PhoneMessageViewHolder, whose bind calls bindMessage instead of bindTextMessage.
                PhoneMessageView phoneCardView = new PhoneMessageView(parent.getContext(), true);
                return new PhoneMessageViewHolder(phoneCardView);
            case 16:
                ChatCardView chatUserCardView = new ChatCardView(parent.getContext(), true, 4);
                return new ChatBubbleViewHolder(chatUserCardView);
            case 17:
                ChatCardView chatOrderCardView = new ChatCardView(parent.getContext(), true, 5);
                return new ChatBubbleViewHolder(chatOrderCardView);
            case 1001:
            case 1002:
            case 1003:
            case 1007:
            case 1008:
            case 1004:
            case 1005:
            case 1006:
            case 1009:
                PhoneMessageView phoneMessageViewRight = new PhoneMessageView(parent.getContext(), false);
                return new TextMessageViewHolder(phoneMessageViewRight);
            case 1010:
                ChatImageView chatImageViewRight = new ChatImageView(parent.getContext(), false);
                return new ImageMessageViewHolder(chatImageViewRight);
            case 1011:
                ChatEmojiView chatEmojiViewRight = new ChatEmojiView(parent.getContext(), false);
                return new ChartMessageViewHolder(chatEmojiViewRight);
            case 1012:
                ChatCardView chatCardViewRight = new ChatCardView(parent.getContext(), false, 1);
                return new ChatBubbleViewHolder(chatCardViewRight);
            case 1013:
                ChatCardView chatProductCardViewRight = new ChatCardView(parent.getContext(), false, 2);
                return new ChatBubbleViewHolder(chatProductCardViewRight);
            case 1014:
                ChatCardView chatStateCardViewRight = new ChatCardView(parent.getContext(), false, 3);
                return new ChatBubbleViewHolder(chatStateCardViewRight);
            case 1015:
                PhoneMessageView phoneCardViewRight = new PhoneMessageView(parent.getContext(), false);
                return new PhoneMessageViewHolder(phoneCardViewRight);
            case 1016:
                ChatCardView chatUserCardViewRight = new ChatCardView(parent.getContext(), false, 4);
                return new ChatBubbleViewHolder(chatUserCardViewRight);
            case 1017:
                ChatCardView chatOrderCardViewRight = new ChatCardView(parent.getContext(), false, 5);
                return new ChatBubbleViewHolder(chatOrderCardViewRight);
        }
        // Any other type, including a message type outside 1 to 17, is passed to LoadMoreAdapter's
        // factory.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // ChatMessageViewHolder declares no bind, so each subclass's bind can only be reached
        // through its own cast. Each bind receives the item at position + 1 as lastItem, cast to
        // MyMessage like the current item.
        if (holder instanceof TextMessageViewHolder) {
            ((TextMessageViewHolder) holder).bind((MyMessage) getItem(position), (MyMessage) getItem(position + 1));
        } else if (holder instanceof PhoneMessageViewHolder) {
            ((PhoneMessageViewHolder) holder).bind((MyMessage) getItem(position), (MyMessage) getItem(position + 1));
        }  else if (holder instanceof ImageMessageViewHolder) {
            ((ImageMessageViewHolder) holder).bind((MyMessage) getItem(position), (MyMessage) getItem(position + 1));
        } else if (holder instanceof ChatBubbleViewHolder) {
            ((ChatBubbleViewHolder) holder).bind((MyMessage) getItem(position), (MyMessage) getItem(position + 1));
        } else if (holder instanceof ChartMessageViewHolder) {
            ((ChartMessageViewHolder) holder).bind((MyMessage) getItem(position), (MyMessage) getItem(position + 1));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof Message) {
            // A message counts as sent by the current user only when the profile and the sender
            // are both non-null and their ids are equal. For example, a type 10 image from someone
            // else yields 1010.
            if (currentUser != null && ((Message) item).getSender() != null && (currentUser.getId() == ((Message) item).getSender().getId())) {
                return ((Message) item).getType();
            } else {
                return ((Message) item).getType() + 1000;
            }
        }
        return super.getItemViewType(position);
    }

    /**
     * Inherits PhoneMessageViewHolder's constructor, so text rows also get the phone-number click
     * hook. It overrides bind to call bindTextMessage with true.
     */
    private class TextMessageViewHolder extends PhoneMessageViewHolder {
        PhoneMessageView textMessageView;

        public TextMessageViewHolder(View itemView) {
            super(itemView);
            textMessageView = (PhoneMessageView)itemView;
        }

        @Override
        public void bind(MyMessage item, MyMessage lastItem) {
            textMessageView.bindTextMessage(item, lastItem, true);
        }

    }

    /**
     * Holds the ChatEmojiView created for types 11 and 1011 and forwards bind to it.
     */
    private class ChartMessageViewHolder extends ChatMessageViewHolder {
        ChatEmojiView view;

        public ChartMessageViewHolder(View itemView) {
            super(itemView);
            view = (ChatEmojiView) itemView;
        }

        public void bind(MyMessage item, MyMessage lastItem) {
            view.bindMessage(item, lastItem);
        }
    }

    /**
     * Serves all five card kinds; the kind was fixed when onCreateViewHolder built the
     * ChatCardView.
     */
    private class ChatBubbleViewHolder extends ChatMessageViewHolder {
        ChatCardView view;

        public ChatBubbleViewHolder(View itemView) {
            super(itemView);
            view = (ChatCardView) itemView;
        }

        public void bind(MyMessage item, MyMessage lastItem) {
            view.bindMessage(item, lastItem);
        }
    }

    /**
     * Used for types 10 and 1010.
     */
    private class ImageMessageViewHolder extends ChatMessageViewHolder {
        ChatImageView view;

        public ImageMessageViewHolder(View itemView) {
            super(itemView);
            view = (ChatImageView) itemView;
        }

        public void bind(MyMessage item, MyMessage lastItem) {
            view.bindMessage(item, lastItem);
        }
    }

    /**
     * Its constructor runs after ChatMessageViewHolder's, so the view already has the shared chat
     * listener when the phone-number hook is added.
     */
    private class PhoneMessageViewHolder extends ChatMessageViewHolder {
        PhoneMessageView view;

        public PhoneMessageViewHolder(View itemView) {
            super(itemView);
            view = (PhoneMessageView)itemView;
            view.setOnPhoneNumClickListener(new PhoneMessageView.PhoneNumClickListener() {
                @Override
                public void onPhoneNumClick(String phone) {
                    // The listener field is read at click time, so a listener set after rows exist
                    // still receives the callbacks.
                    if (listener != null) {
                        listener.onPhoneClick(phone);
                    }
                }
            });
        }

        public void bind(MyMessage item, MyMessage lastItem) {
            view.bindMessage(item, lastItem);
        }
    }


    /**
     * 聊天界面的基类
     */
    private class ChatMessageViewHolder extends RecyclerView.ViewHolder {
        ChatMessageView chatView;

        public ChatMessageViewHolder(View itemView) {
            super(itemView);
            // Every view given to these holders must be a ChatMessageView, or this cast throws
            // ClassCastException.
            chatView = (ChatMessageView) itemView;
            // Maps view callbacks onto MessageListener: onResend goes to onMessageClick,
            // onLinkClick to onUrlClick, and onAvatarClick to onMessageLongClick.
            chatView.setChatMessageClickListener(new ChatMessageView.ChatMessageListener() {
                @Override
                public void onResend(MyMessage message) {
                    if (listener != null) {
                        listener.onMessageClick(message);
                    }
                }

                @Override
                public void onLinkClick(String schema) {
                    if (listener != null) {
                        listener.onUrlClick(schema);
                    }
                }

                @Override
                public void onAvatarClick(MyMessage message) {
                    if (listener != null) {
                        listener.onMessageLongClick(message);
                    }
                }
            });
        }
    }

    /**
     * Implemented by the host; each callback is skipped while no listener is set.
     */
    public interface MessageListener {
        void onMessageLongClick(MyMessage message);
        void onMessageClick(MyMessage message);
        void onUrlClick(String schema);
        void onPhoneClick(String phone);
    }

}
