/*
 * Adapter for an inbox comment list, built on LoadMoreAdapter, which supplies items through
 * getItem and handles every view type except 1. Items that are Message instances get type 1 and a
 * CommentViewHolder, and binding casts each of them to MyMessage. The holder fills the avatar,
 * time and text from the message's MessageContent. When an action or target code is present, it
 * builds the text from a formatted string resource. It stores the content's scheme as a link,
 * which the OnLinkClickListener receives when the row is tapped.
 */
package com.solnevel.android.inbox.adapter;

import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.inbox.R;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.CircleTransformation;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.restfulapi.conversation.model.Message;
import com.solnevel.android.restfulapi.conversation.model.MessageContent;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.living.base.utils.DateFormatter;

import java.util.Date;

public class CommentsAdapter extends LoadMoreAdapter {
    private OnLinkClickListener listener;

    public void setListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    public CommentsAdapter(OnLoadMoreListener listener) {
        super(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot set to false gives the row the RecyclerView's
        // layout params without attaching it twice.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nib_layout_inbox_comments_item, parent, false);
            return new CommentViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder that is not a comment holder falls through to LoadMoreAdapter's binding.
        if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bind((MyMessage) getItem(position));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The check is for Message, but onBindViewHolder casts to MyMessage, so each Message item
        // in the list must also be a MyMessage.
        if (getItem(position) instanceof Message) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout rootView;
        ImageView avatarView;
        TextView contentView;
        TextView timeView;
        /**
         * Scheme from the last bound content; the click handler passes it on only when it is
         * non-empty.
         */
        String link;
        Message message;

        public CommentViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.comments_root_view);
            avatarView = itemView.findViewById(R.id.comments_avatar);
            contentView = itemView.findViewById(R.id.comments_content);
            timeView = itemView.findViewById(R.id.comments_time_view);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && !TextUtils.isEmpty(link)) {
                        listener.onLinkClick(link);
                    }
                }
            });
        }

        public void bind(MyMessage item) {
            // Only type 9 messages are drawn. Any other type clears the avatar, time, text and
            // link, so a recycled holder shows nothing from its previous message.
            if (item == null || item.getType() != 9) {
                avatarView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.nr_bg_empty_avatar));
                timeView.setText("");
                contentView.setText("");
                link = "";
                return;
            }
            message = item;
            // Without a creation time the time view is cleared.
            if (item.getCreatedAtAsLong() != null) {
                timeView.setText(DateFormatter.formatTime(itemView.getContext(), new Date(item.getCreatedAtAsLong()), true));
            } else {
                timeView.setText("");
            }
            MessageContent content = item.getMessageContent();
            // Missing content clears the avatar, text and link, but keeps the time that was
            // already set above.
            if (content == null) {
                avatarView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.nr_bg_empty_avatar));
                contentView.setText("");
                link = "";
                return;
            }
            // A missing user or avatar URL shows the empty-avatar drawable directly and starts no
            // image request.
            if (content.getUser() == null || content.getUser().getAvatar() == null) {
                avatarView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.nr_bg_empty_avatar));
            } else {
                // Requests the avatar URL with PlaceholderTransformation and then
                // CircleTransformation passed as transforms. The empty-avatar drawable serves as
                // placeholder until the image arrives.
                ImageRequest.with(itemView.getContext())
                        .url(content.getUser().getAvatar())
                        .transform(new Transformation[]{new PlaceholderTransformation(), new CircleTransformation()})
                        .transition(new DefaultRequestListener())
                        .placeholder(R.drawable.nr_bg_empty_avatar)
                        .into(avatarView);
            }
            // Plain text is used only when both the action and the target are null; if either is
            // set, the text is built from nib_inbox_comments_content.
            if (content.getAction() == null && content.getTarget() == null) {
                contentView.setText(content.getText());
            } else {
                String action = "";
                // A null action counts as 0, which, like every code other than 1 or 2, leaves
                // action empty. For example, action 2 picks nib_inbox_action_reply.
                switch (content.getAction() != null ? content.getAction() : 0) {
                    case 1:
                        action = itemView.getContext().getResources().getString(R.string.nib_inbox_action_comments);
                        break;
                    case 2:
                        action = itemView.getContext().getResources().getString(R.string.nib_inbox_action_reply);
                        break;
                }
                String target = "";
                // Target codes 1 to 4 each pick one string, and null or any other code leaves
                // target empty. For example, action 1 with a null target still takes this branch
                // and formats with an empty target.
                switch (content.getTarget() != null ? content.getTarget() : 0) {
                    case 1:
                        target = itemView.getContext().getResources().getString(R.string.nib_inbox_target_comments);
                        break;
                    case 2:
                        target = itemView.getContext().getResources().getString(R.string.nib_inbox_target_post);
                        break;
                    case 3:
                        target = itemView.getContext().getResources().getString(R.string.nib_inbox_target_product);
                        break;
                    case 4:
                        target = itemView.getContext().getResources().getString(R.string.nib_inbox_target_seller);
                        break;
                }
                // A null user or name becomes an empty string, as null text does below, so none of
                // the format arguments is null.
                String name = "";
                if (content.getUser() != null) {
                    name = content.getUser().getName() != null ? content.getUser().getName() : "";
                }
                String text = content.getText() != null ? content.getText() : "";
                // The resource takes name, action, target and text in that order. The result is
                // parsed as HTML, so markup in the resource or in the message text is rendered as
                // styling.
                String string = itemView.getContext().getResources().getString(R.string.nib_inbox_comments_content, name, action, target, text);
                contentView.setText(Html.fromHtml(string));
            }
            // Unread messages use the primary text color and read ones the tertiary color. The
            // color is set on every bind that gets this far, so a recycled row does not keep its
            // old color.
            if (item.getUnread()) {
                contentView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_text_primary));
            } else {
                contentView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_text_tertiary));
            }
            // A null scheme clears the link.
            if (content.getScheme() != null) {
                link = content.getScheme();
            } else {
                link = "";
            }
        }
    }

    /**
     * Receives the scheme string stored from the tapped row's content.
     */
    public interface OnLinkClickListener {
        void onLinkClick(String link);
    }
}
