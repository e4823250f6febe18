/*
 * Shows inbox notifications in a paged RecyclerView list, built on LoadMoreAdapter, which supplies
 * the items and its own rows. getItemViewType gives Message items view type 1, onCreateViewHolder
 * inflates a notification card for that type, and onBindViewHolder fills the card from the item
 * cast to MyMessage; every other type and holder goes to the superclass. Each card keeps the link
 * of its current message in targetUrl, which bind rewrites on every call, and a tap passes that
 * link to the listener set through setListener.
 */
package com.solnevel.android.inbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevel.android.inbox.R;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.restfulapi.conversation.model.Message;
import com.solnevel.android.restfulapi.conversation.model.MessageContent;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.living.base.utils.DateFormatter;

import java.util.Date;

public class NotificationAdapter extends LoadMoreAdapter {

    /**
     * Receives the scheme string of a tapped card, and is called only when that string is
     * non-empty.
     */
    public interface OnNotificationClickListener {
        void onUrlClick( String targetUrl );
    }

    /**
     * May stay null, and taps are then ignored; it is read at tap time, so setting it after
     * holders exist still takes effect.
     */
    private OnNotificationClickListener listener;

    public void setListener( OnNotificationClickListener listener ) {
        this.listener = listener;
    }

    public NotificationAdapter( OnLoadMoreListener loadMoreListener, boolean hasMore ) {
        super( loadMoreListener, hasMore );
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the value getItemViewType gives Message items; any other type is created by
        // LoadMoreAdapter.
        switch ( viewType ) {
            case 1: {
                View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.nib_layout_inbox_notification_item, parent, false );
                return new NotificationViewHolder( view );
            }
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Checking the holder class rather than the position lets rows the superclass created
        // still be bound by it.
        if ( viewHolder instanceof NotificationViewHolder ) {
            ((NotificationViewHolder) viewHolder).bind( (MyMessage) getItem( position ) );
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

    @Override
    public int getItemViewType( int position ) {
        Object item = getItem( position );
        // Items that are not a Message fall back to the superclass type, so they never reach the
        // notification holder.
        if ( item instanceof Message ) {
            return 1;
        }
        return super.getItemViewType( position );
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {

        /**
         * Link of the bound message; an empty string makes the card do nothing when tapped.
         */
        String targetUrl;

        LinearLayout cardView;
        TextView timeView, titleView, messageView;
        ImageView imageView;
        LinearLayout detailView;

        public NotificationViewHolder( View view ) {
            super( view );

            cardView = (LinearLayout) view.findViewById( R.id.notification_card_view );
            timeView = (TextView) view.findViewById( R.id.notification_time_view );
            titleView = (TextView) view.findViewById( R.id.notification_title );
            messageView = (TextView) view.findViewById( R.id.notification_message );
            imageView = (ImageView) view.findViewById( R.id.notification_image );
            detailView = (LinearLayout) view.findViewById( R.id.notification_detail );

            cardView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both checks run at tap time, so a card whose message has no scheme, or a tap
                    // with no listener set, does nothing.
                    if ( !TextUtils.isEmpty( targetUrl ) && listener != null ) {
                        listener.onUrlClick( targetUrl );
                    }
                }
            });
        }

        public void bind( MyMessage message ) {
            // A null message, or any type other than 8, gets an empty card with no image, no
            // detail row and no link.
            if ( message == null || message.getType() != 8 ) {
                targetUrl = "";
                timeView.setText("");
                titleView.setText("");
                messageView.setText("");
                imageView.setVisibility(View.GONE);
                detailView.setVisibility(View.GONE);
            } else {
                // Holders are recycled, so the link, line limit and texts left by a previous
                // message are reset before the card is filled.
                targetUrl = "";

                // Undoes the two-line limit left by an earlier bind of a message with an image.
                messageView.setMaxLines(Integer.MAX_VALUE);
                messageView.setText("");
                timeView.setText("");
                // Without a creation time the time view stays empty.
                if (message.getCreatedAtAsLong() != null) {
                    timeView.setText(DateFormatter.formatTime(itemView.getContext(), new Date(message.getCreatedAtAsLong()), true));
                }

                MessageContent content = message.getMessageContent();
                if ( content != null ) {
                    // Only a non-null image value counts, so an empty string still shows the image
                    // view and starts a request.
                    boolean hasImage = content.getImage() != null;

                    titleView.setText( TextUtils.isEmpty( content.getTitle() ) ? "" : content.getTitle() );
                    // Made visible again because the branch for a missing content hides the title.
                    titleView.setVisibility( View.VISIBLE );

                    messageView.setText( TextUtils.isEmpty( content.getText() ) ? "" : content.getText() );

                    if (hasImage) {
                        // With an image the text is cut to two lines, so a five-line text shows
                        // only its first two.
                        messageView.setMaxLines(2);
                        imageView.setVisibility(View.VISIBLE);
                        ImageRequest.with(itemView.getContext()).url(content.getImage()).transform(new Transformation[]{new PlaceholderTransformation()}).transition(new DefaultRequestListener()).into(imageView);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }

                    // A non-empty scheme both shows the detail row and becomes the tap link;
                    // otherwise targetUrl keeps the empty value set above.
                    if ( TextUtils.isEmpty( content.getScheme() ) ) {
                        detailView.setVisibility( View.GONE );
                    } else {
                        detailView.setVisibility( View.VISIBLE );
                        targetUrl = content.getScheme();
                    }
                } else {
                    // Without structured content the raw content string is shown, and the title,
                    // image and detail row are hidden.
                    messageView.setText( message.getContent() );
                    imageView.setVisibility( View.GONE );
                    titleView.setText( "" );
                    titleView.setVisibility( View.GONE );
                    detailView.setVisibility( View.GONE );
                }
            }
        }

    }

}
