package com.solnevel.android.inbox.adapter;

import android.support.v4.content.ContextCompat;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.inbox.R;
import com.solnevel.android.ad.SolnevelAdView;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.transform.CircleTransformation;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.inbox.model.MyConversation;
import com.solnevel.android.inbox.model.MyInboxConversation;
import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.restfulapi.ad.model.AdSource;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.conversation.model.Conversation;
import com.solnevel.android.restfulapi.conversation.model.MessageContent;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the inbox as one list: an ad slot first, then system rows, then a spacer header and the
 * user's conversations. Rows are bound in either compact or full mode.
 */
public class ConversationAdapter extends LoadMoreAdapter {

    /**
     * Long-click callbacks get the conversation id, with 0 standing in for a null id.
     */
    public interface OnConversationActionListener {
        void onConversationClick( MyConversation conversation );
        void onAvatarClick( MyConversation conversation );
        void onSystemClick( MyConversation conversation, int type );
        void onConversationLongClick( int conversationId, int position );
        void onSystemLongClick( int conversationId, int type );
    }

    private OnConversationActionListener listener;
    private MyInboxConversation conversation;
    private boolean compact;
    /**
     * Holds the most recently created ad view so that loadAd can reach it.
     */
    private SolnevelAdView adView;

    public void setListener( OnConversationActionListener listener ) {
        this.listener = listener;
    }

    public ConversationAdapter( boolean hasMore )
    {
        super ( hasMore );
    }

    /**
     * Builds the list as [ad slot, system rows..., header, conversations...]. The ad slot is
     * always at position 0, so adapter positions are offset by one from the model lists.
     */
    public void loadInbox( MyInboxConversation conversation ) {
        this.conversation = conversation;
        List<Object> items = new ArrayList<>();
        items.add( new AdSlotItem () );
        if ( conversation.getMySystems() != null && conversation.getMySystems().size() > 0 ) {
            for ( MyConversation c : conversation.getMySystems() ) {
                // The flag is what makes bind treat the row as a system row, so it is set on every
                // system entry before the entry is added.
                c.setSystem( true );
                items.add( c );
            }
        }
        if ( conversation.getMyConversations() != null && conversation.getConversations().size() > 0 ) {
            // The header is added only when conversations follow it, so no trailing spacer appears
            // after the system rows.
            items.add( new SystemSectionHeader() );
            for ( MyConversation c : conversation.getMyConversations() ) {
                items.add( c );
            }
        }
        setItems( items, true );
    }

    /**
     * The mode is stored before loadInbox so that rows bound from the new items already use it.
     */
    public void loadInboxCompact( MyInboxConversation conversation, boolean compact ) {
        this.compact = compact;
        loadInbox( conversation );
    }

    public static class SystemSectionHeader {

    }

    public static class AdSlotItem {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types match getItemViewType: 1 is the ad slot, 2 is a conversation row and 3 is the
        // section header.
        switch ( viewType ) {
            case 1  : {
                // The created view is also stored in adView, and a later loadAd goes to it.
                adView = new SolnevelAdView( parent.getContext() );
                adView.setLayoutParams( new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
                return new AdViewHolder( adView );
            }
            case 2 : {
                View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.nib_layout_conversation_card, parent, false );
                return new ConversationViewHolder( view );
            }
            case 3 : {
                // The section header is only an 8dp blank gap with no content.
                FrameLayout spacer = new FrameLayout( parent.getContext() );
                spacer.setLayoutParams( new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx( parent.getContext(), 8.0F ) ) );
                return new SpacerViewHolder( spacer );
            }
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Ad and spacer holders carry no per-item data, so they have nothing to bind.
        if ( viewHolder instanceof AdViewHolder ) {

        } else if ( viewHolder instanceof SpacerViewHolder ) {

        } else if ( viewHolder instanceof ConversationViewHolder ) {
            MyConversation conversation = (MyConversation) getItem( position );
            ((ConversationViewHolder) viewHolder).bind( conversation, position );
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder( View view ) {
            super( view );
        }
    }

    public class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder( View view ) {
            super( view );
        }
    }

    @Override
    public int getItemViewType( int position ) {
        // Any item that is not one of the three known kinds falls through to the superclass view
        // type.
        Object item = getItem( position );
        if ( item instanceof AdSlotItem ) {
            return 1;
        } else if ( item instanceof Conversation ) {
            return 2;
        } else if ( item instanceof SystemSectionHeader ) {
            return 3;
        }
        return super.getItemViewType( position );
    }

    public void checkLoadMore() {
        for ( Object o : getItems() ) {
            if ( o instanceof Conversation ) {
                Conversation c = (Conversation) o;
                if ( c.getUnreadCount() > 0 ) {
                    c.setUnreadCount( 0 );
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null id compares as 0. Because a matched row also has its id set to 0, a later call with
     * id 0 matches it again.
     */
    public void clearUnreadById( int id ) {
        for ( Object o : getItems() ) {
            if ( o instanceof MyConversation ) {
                MyConversation c = (MyConversation) o;
                if ( id == (c.getId() == null ? 0 : c.getId()) ) {
                    c.setUnreadCount( 0 );
                    c.setId( 0 );
                    c.setMyLastMessage( null );
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The position is an adapter position, so it counts the ad slot at 0.
     */
    public void removeItemAt( int position ) {
        getItems().remove( position );
        notifyDataSetChanged();
    }

    public class ConversationViewHolder extends RecyclerView.ViewHolder {

        int position, systemType;
        boolean isSystem;
        MyConversation conversation;

        ImageView avatarView;

        TextView nameView;
        TextView timeView;
        TextView lastMessageView;
        TextView unreadView;
        TextView unreadDotView;
        ImageView blockedIconView;

        public ConversationViewHolder( View view ) {
            super( view );

            avatarView = (ImageView) view.findViewById( R.id.iv_avatar );
            timeView = (TextView) view.findViewById( R.id.tv_time );
            nameView = (TextView) view.findViewById( R.id.tv_name );
            lastMessageView = (TextView) view.findViewById( R.id.tv_short_last_msg );
            unreadView = (TextView) view.findViewById( R.id.tv_unread );
            unreadDotView = (TextView) view.findViewById( R.id.tv_unread_red_dot );
            blockedIconView = (ImageView) view.findViewById( R.id.blocked_icon );

            view.setOnClickListener( v -> onItemClick( v ) );
            view.setOnLongClickListener( v -> onItemLongClick( v ) );
            avatarView.setOnClickListener( v -> onAvatarViewClick( v ) );
        }

        /**
         * System rows report their systemType, which is worked out in bind, while other rows
         * report only the conversation.
         */
        private void onItemClick( View view ) {
            if ( listener != null ) {
                if ( isSystem ) {
                    listener.onSystemClick( this.conversation, this.systemType );
                } else {
                    listener.onConversationClick( this.conversation );
                }
            }
        }

        private boolean onItemLongClick( View view ) {
            if ( listener != null ) {
                // A null id is passed on as 0.
                int id = conversation.getId() == null ? 0 : conversation.getId();
                if ( isSystem ) {
                    listener.onSystemLongClick( id, this.systemType );
                } else {
                    listener.onConversationLongClick( id, this.position );
                }
            }
            return false;
        }

        private void onAvatarViewClick(View v) {
            // Avatar taps on system rows are ignored.
            if ( listener != null && !isSystem ) {
                listener.onAvatarClick( this.conversation );
            }
        }

        /**
         * Holders are recycled, so every branch below sets each view's text, image and visibility.
         * That way nothing from the previously bound row stays on screen.
         */
        public void bind( MyConversation conversation, int position ) {
            // A missing conversation or member list hides the row instead of drawing an empty
            // card.
            if ( conversation == null || conversation.getMembers() == null ) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);

                this.conversation = conversation;
                this.position = position;

                isSystem = false;
                // A null type counts as 1. Type 1 picks the primary name colour and the numeric
                // badge.
                int type = conversation.getType() == null ? 1 : conversation.getType();

                // The default is an empty User, so with no members the name and avatar are both
                // empty.
                User user = new User();
                if ( conversation.isSystem() ) {
                    isSystem = true;
                    // The scan stops at the first member whose id is 1 (type 1) or matches the
                    // comment-member id resource (type 2). Otherwise the last member is used, with
                    // type 3.
                    for ( User m : conversation.getMembers() ) {
                        user = m;
                        if ( m.getId() == 1 ) {
                            systemType = 1;
                            break;
                        } else if ( m.getId() == Integer.valueOf( itemView.getContext().getString( R.string.nib_inbox_comment_member_id ) )) {
                            // comment member
                            systemType = 2;
                            break;
                        } else {
                            // default
                            systemType = 3;
                        }
                    }
                }

                if ( isSystem ) {
                    nameView.setText( user.getName() );
                    if ( user.getAvatar() != null ) {
                        ImageRequest.with( itemView.getContext() )
                                .url( user.getAvatar() )
                                .transform( new Transformation[]{ new PlaceholderTransformation(), new CircleTransformation() } )
                                .transition( new DefaultRequestListener() )
                                .placeholder( R.drawable.nr_bg_empty_avatar )
                                .into( avatarView );
                    } else {
                        avatarView.setImageDrawable( ContextCompat.getDrawable( itemView.getContext(), R.drawable.nr_bg_empty_avatar ) );
                    }
                    nameView.setTextColor( ContextCompat.getColor( itemView.getContext(), R.color.nr_text_primary ) );
                } else if ( conversation.getOtherUser() != null ) {
                    if ( conversation.getOtherUser().getAvatar() != null ) {
                        ImageRequest.with( itemView.getContext() )
                                .url( conversation.getOtherUser().getAvatar() )
                                .transform( new Transformation[]{ new PlaceholderTransformation(), new CircleTransformation() } )
                                .transition( new DefaultRequestListener() )
                                .placeholder( R.drawable.nr_bg_empty_avatar )
                                .into( avatarView );
                    } else {
                        avatarView.setImageDrawable( ContextCompat.getDrawable( itemView.getContext(), R.drawable.nr_bg_empty_avatar ) );
                    }
                    nameView.setText( conversation.getOtherUser().getName() );
                    // In a conversation with another user, only type 1 keeps the primary colour,
                    // and every other type uses the subscriber title colour.
                    if ( type == 1 ) {
                        nameView.setTextColor( ContextCompat.getColor( itemView.getContext(), R.color.nr_text_primary ) );
                    } else {
                        nameView.setTextColor( ContextCompat.getColor( itemView.getContext(), R.color.nib_subscriber_title_color ) );
                    }
                } else {
                    avatarView.setImageDrawable( ContextCompat.getDrawable( itemView.getContext(), R.drawable.nr_bg_empty_avatar ) );
                    nameView.setText( "" );
                    nameView.setTextColor( ContextCompat.getColor( itemView.getContext(), R.color.nr_text_primary ) );
                }

                // An empty name removes the view, so the remaining text moves up.
                if ( TextUtils.isEmpty( nameView.getText() ) ) {
                    nameView.setVisibility( View.GONE );
                } else {
                    nameView.setVisibility( View.VISIBLE );
                }

                MyMessage message = conversation.getMyLastMessage();
                if ( message != null ) {
                    timeView.setText( DateFormatter.formatTime( itemView.getContext(), new Date( message.getCreatedAtAsLong() ), false ) );
                    // In compact mode the raw content is shown. Message types 3, 4/5 and 6 replace
                    // it with a fixed label.
                    if ( compact ) {
                        lastMessageView.setText( message.getContent() );
                        if ( message.getType() != null ) {
                            if ( message.getType() == 3 ) {
                                lastMessageView.setText( itemView.getResources().getString( R.string.nib_inbox_last_message_image ) );
                            } else if ( message.getType() == 4 || message.getType() == 5 ) {
                                lastMessageView.setText( itemView.getResources().getString( R.string.nib_inbox_last_message_property ) );
                            } else if ( message.getType() == 6 ){
                                lastMessageView.setText( itemView.getResources().getString( R.string.nib_inbox_last_message_item ) );
                            }
                        }
                    } else {
                        MessageContent content = message.getMessageContent();
                        if ( content != null ) {
                            lastMessageView.setText( content.getText() != null ? content.getText() : "" );

                            // A type 3 conversation puts a pluralised unread count in front of the
                            // text, but only when the count is above 0.
                            if ( type == 3 ) {
                                String unreadCount = "";
                                if ( conversation.getUnreadCount() > 0 ) {
                                    unreadCount = itemView.getContext().getResources().getQuantityString( R.plurals.nib_news_unread_count, conversation.getUnreadCount(), conversation.getUnreadCount() );
                                }
                                lastMessageView.setText( unreadCount + (content.getText() != null ? content.getText() : ""));
                            } else if ( message.getType() != null ) {
                                if ( message.getType() == 10 ) {
                                    lastMessageView.setText( itemView.getResources().getString( R.string.nib_inbox_last_message_image ) );
                                } else if (message.getType() == 12 ||
                                        message.getType() == 13 ||
                                        message.getType() == 14 ||
                                        message.getType() == 16 ||
                                        message.getType() == 17 ) {
                                    lastMessageView.setText( content.getTitle() != null ? content.getTitle() : "" );
                                }
                            }
                        } else {
                            lastMessageView.setText( "" );
                        }
                    }
                } else {
                    // handle empty message
                    lastMessageView.setText( "" );
                    timeView.setText( "" );
                }

                // An empty preview is removed from the layout, just like an empty name.
                if ( TextUtils.isEmpty( lastMessageView.getText() ) ) {
                    lastMessageView.setVisibility( View.GONE );
                } else {
                    lastMessageView.setVisibility( View.VISIBLE );
                }

                updateBadge( unreadView, unreadDotView, type, conversation.getUnreadCount() );

                if ( conversation.getBlocked() != null && conversation.getBlocked() ) {
                    blockedIconView.setVisibility( View.VISIBLE );
                } else {
                    blockedIconView.setVisibility( View.GONE );
                }
            }
        }
    }

    /**
     * Type 1 shows a count capped at "99+", for example 150 shows "99+". Types 2 and 3 show only a
     * dot, and any other type shows nothing. A count of 0 or less hides both views.
     */
    private void updateBadge( TextView unreadView, TextView unreadDotView, int type, int unreadCount ) {
        if ( unreadCount > 0 ) {
            switch ( type ) {
                case 1:
                    if ( unreadCount > 99 ) {
                        unreadView.setText( String.valueOf( "99+" ) );
                    } else {
                        unreadView.setText( String.valueOf( unreadCount ) );
                    }
                    unreadView.setVisibility( View.VISIBLE );
                    unreadDotView.setVisibility( View.GONE );
                    break;
                case 2:
                case 3:
                    unreadView.setVisibility( View.GONE );
                    unreadDotView.setVisibility( View.VISIBLE );
                    break;
                default:
                    unreadView.setVisibility( View.GONE );
                    unreadDotView.setVisibility( View.GONE );
                    break;
            }
        } else {
            // The text is cleared along with hiding the view, so a recycled holder does not keep
            // an old count.
            unreadView.setText( null );
            unreadView.setVisibility( View.GONE );
            unreadDotView.setVisibility( View.GONE );
        }
    }

    /**
     * Does nothing until the ad slot's view has been created.
     */
    public void loadAd(AdSource adSource) {
        if ( adView != null ) {
            adView.loadAd( adSource );
        }
    }
}
