/*
 * Feeds a RecyclerView for a user's personal page: a UserPage item is drawn as the profile header,
 * UserFeed items are drawn as group post rows, and any other item falls through to the
 * LoadMoreAdapter base. getItemViewType maps each item's class to a view type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder routes the item to one of the two inner
 * holders. updateHead swaps the header at position 0 and passes an Integer payload so the header
 * can redraw only its profile part, while removeFeed drops a single feed row. The header holder
 * builds its nested posts list and joined group tags once and keeps them across binds, while the
 * post row holder resets its views on every bind before filling them.
 */
package com.solnevel.android.usercenter.adapter;

import android.app.Activity;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.CircleTransformation;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.group.model.BusinessCard;
import com.solnevel.android.restfulapi.group.model.Video;
import com.solnevel.android.restfulapi.usercenter.model.GroupPostFeed;
import com.solnevel.android.restfulapi.usercenter.model.JoinedGroup;
import com.solnevel.android.restfulapi.usercenter.model.MyPost;
import com.solnevel.android.restfulapi.usercenter.model.UserFeed;
import com.solnevel.android.restfulapi.usercenter.model.UserFeedContent;
import com.solnevel.android.restfulapi.usercenter.model.UserInfo;
import com.solnevel.android.restfulapi.usercenter.model.UserPage;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.uikit.flowlayout.FlowLayout;
import com.solnevel.android.uikit.flowlayout.TagAdapter;
import com.solnevel.android.uikit.flowlayout.TagFlowLayout;
import com.solnevel.android.usercenter.DividerItemDecoration;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.activity.ActivityPersonalHomePage;
import com.solnevel.android.usercenter.activity.ActivityProfile;
import com.solnevel.android.usercenter.login.activity.ActivityLoginStarter;
import com.solnevel.imagegallery.ImageGallery;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.model.ChooseSinglePhoto;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DateFormatter;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.utils.ScreenInfo;
import com.solnevel.living.base.view.ChooseSinglePhotoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds two view types on top of the load-more list: the header and feed rows are decided by the
 * runtime class of each item, not by position.
 */
public class PersonalHomeAdapter extends LoadMoreAdapter {
    /**
     * Used to inflate layouts, resolve resources and start screens, and in two places cast to an
     * activity, so it must be the hosting activity rather than an application context.
     */
    private Context context;

    public PersonalHomeAdapter(Context context, OnLoadMoreListener loadMoreListener) {
        super(loadMoreListener);
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The item class alone picks the type, so a UserPage placed anywhere in the list would
        // still be drawn as a header.
        Object item = getItem(position);

        // 0: personal header, 1: group post
        if(item instanceof UserPage) {
            return 0;
        } else if(item instanceof UserFeed) {
            return 1;
        }

        // Anything that is neither a UserPage nor a UserFeed keeps the type the base adapter
        // assigns, and onCreateViewHolder and onBindViewHolder hand it back to the base class the
        // same way.
        return super.getItemViewType(position);
    }

    /**
     * Assumes the header is item 0, so the list must already hold at least one item, because
     * List.set throws on an empty list; type becomes the bind payload, and 100 refreshes only the
     * profile block.
     */
    public void updateHead(UserPage userPage, int type) {
        getItems().set(0, userPage);
        // Passing type as the payload lets onBindViewHolder call bindWithPayload instead of a full
        // bind, so the posts list and group tags are not rebuilt.
        notifyItemRangeChanged(0, 1, type);
    }

    public void removeFeed(UserFeed feed) {
        List<Object> items = getItems();
        // indexOf matches by equals, so only the first equal feed is removed, and a feed that is
        // not in the list leaves the list and the view untouched.
        int index = items.indexOf(feed);

        if(index != -1) {
            items.remove(index);
            // notifyItemRemoved rather than a full refresh lets the RecyclerView animate only the
            // removed row and keep the other holders bound.
            notifyItemRemoved(index);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These numbers must match the ones returned by getItemViewType, or the wrong layout would
        // be inflated for an item.
        if(viewType == 0) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.nuc_item_personal_home_page_head, parent, false);
            return new PersonalHeaderViewHolder(rootView);
        } else if(viewType == 1) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.nuc_item_personal_home_page_group_post, parent, false);
            return new GroupPostViewHolder(rootView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Uses the payload overload so partial updates sent by updateHead reach the header; a normal
     * bind arrives with an empty payload list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof PersonalHeaderViewHolder) {
            Object payload = null;

            // Only the first payload is read; if several header updates are merged before one
            // bind, the later ones are ignored.
            if (payloads != null
                    && payloads.size() > 0) {
                payload = payloads.get(0);
            }

            // The payload is cast to Integer, so every payload sent for the header must be an
            // Integer, as updateHead does with its type argument.
            if(payload != null) {
                ((PersonalHeaderViewHolder) holder).bindWithPayload((UserPage) getItem(position), (Integer) payload);
            } else {
                ((PersonalHeaderViewHolder) holder).bind((UserPage) getItem(position));
            }
        } else if(holder instanceof GroupPostViewHolder) {
            ((GroupPostViewHolder) holder).bind((UserFeed) getItem(position));
        } else {
            // Rows that belong to the base class are bound through its two-argument method, so
            // base rows never see payloads.
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Holds the profile block, the horizontal list of the user's posts, the joined group tags with
     * their collapse arrow, and the empty-feed notice, all in one header row.
     */
    public class PersonalHeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView avatarShadeView;
        private TextView nameView;
        private ImageView banIconView;
        private TextView actionButton;
        private View dividerView;

        private RelativeLayout groupsLayout;
        private TextView joinedCountView;
        private TagFlowLayout tagFlowLayout;
        private FrameLayout arrowLayout;
        private ImageView arrowIconView;

        /**
         * Nested horizontal list of the user's posts; its layout manager, divider and adapter are
         * set up once, on the first bind that has posts.
         */
        private RecyclerView cardList;

        private FrameLayout noPostLayout;

        /**
         * Stays null until the first bind with posts; being non-null is what prevents a second
         * layout manager and divider decoration from being added on later binds.
         */
        private MyPostAdapter postsAdapter;
        /**
         * Rebuilt whenever the joined group list differs from boundJoinedGroups, and otherwise
         * kept so the tags are not recreated on every bind.
         */
        private TagAdapter<JoinedGroup> joinedGroupsAdapter;
        /**
         * Snapshot of the group list the tags were last built from; being a copy, later edits to
         * the page's own list do not make the next comparison look equal.
         */
        private List<JoinedGroup> boundJoinedGroups;

        public PersonalHeaderViewHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(R.id.iv_personal_avatar);
            avatarShadeView = (TextView) itemView.findViewById(R.id.tv_personal_avatar_shade);
            nameView = (TextView) itemView.findViewById(R.id.tv_personal_name);
            banIconView = (ImageView) itemView.findViewById(R.id.iv_ban);
            actionButton = (TextView) itemView.findViewById(R.id.btn_personal);

            cardList = (RecyclerView) itemView.findViewById(R.id.rv_card);

            dividerView = itemView.findViewById(R.id.v_divider);

            groupsLayout = (RelativeLayout) itemView.findViewById(R.id.rl_groups);
            joinedCountView = (TextView) itemView.findViewById(R.id.tv_joined_count);
            tagFlowLayout = (TagFlowLayout) itemView.findViewById(R.id.tag_flow_layout);
            arrowLayout = (FrameLayout) itemView.findViewById(R.id.fl_arrow);
            arrowIconView = (ImageView) itemView.findViewById(R.id.iv_arrow);

            noPostLayout = (FrameLayout) itemView.findViewById(R.id.fl_no_post);
        }

        /**
         * A full bind is bindWithPayload with payload 0, since any value other than 100 refreshes
         * every part of the header.
         */
        public void bind(UserPage userPage) {
            if(userPage != null
                    && userPage.hasUser()) {
                bindWithPayload(userPage, 0);
            }
        }

        /**
         * Does nothing when the page is null or has no user, so the views keep whatever the
         * previous bind left in them.
         */
        public void bindWithPayload(UserPage userPage, int payload) {
            if(userPage != null
                    && userPage.hasUser()) {
                // The user's id is given to the posts adapter when that adapter is first created,
                // so a later page for another user would keep the first id.
                UserInfo user = userPage.getUser();

                // payload 100 refreshes only the profile part
                if(payload == 100) {
                    bindProfile(userPage);
                } else {
                    // The full branch always redraws the profile first, then the posts, the groups
                    // and the empty-feed notice in that order.
                    bindProfile(userPage);
                    // bind my posts
                    List<MyPost> myPosts = userPage.getMyPosts();
                    if(myPosts != null
                            && myPosts.size() > 0) {
                        // Setting up the list only once avoids stacking a new divider decoration
                        // on the nested RecyclerView with every bind.
                        if(postsAdapter == null) {
                            cardList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL, true);
                            dividerItemDecoration.setDivider(ContextCompat.getDrawable(context, R.drawable.nuc_bg_my_posts_item_divider));
                            cardList.addItemDecoration(dividerItemDecoration);

                            postsAdapter = new MyPostAdapter(context, user.getId());
                            cardList.setAdapter(postsAdapter);
                        }

                        // New posts are pushed into the existing adapter on every full bind, even
                        // when the list was set up on an earlier one.
                        postsAdapter.setPosts(myPosts);

                        cardList.setVisibility(View.VISIBLE);
                    } else {
                        // With a null or empty post list the whole horizontal list is hidden, but
                        // its adapter keeps the old posts for the next time it is shown.
                        cardList.setVisibility(View.GONE);
                    }

                    // bind joined groups
                    List<JoinedGroup> joinedGroups = userPage.getJoinedGroups();
                    if(joinedGroups != null
                            && joinedGroups.size() > 0) {

                        // The count label shows the list size, for example 5 for five joined
                        // groups, whether or not the tags are rebuilt.
                        joinedCountView.setText(String.valueOf(joinedGroups.size()));

                        // The tag adapter, click listener and pre-draw check are created on the
                        // first bind that has groups and again whenever the group list changes.
                        if(joinedGroupsAdapter == null || !joinedGroups.equals(boundJoinedGroups)) {
                            // The comparison above relies on List.equals, element by element, so
                            // it is only as exact as JoinedGroup's own equals.
                            boundJoinedGroups = new ArrayList<>(joinedGroups);
                            // The tag adapter gets the page's list itself, not the snapshot, and
                            // builds one styled TextView per group.
                            joinedGroupsAdapter = new TagAdapter<JoinedGroup>(joinedGroups) {
                                @Override
                                public View getView(FlowLayout parent, int position, JoinedGroup joinedGroup) {
                                    TextView groupView = new TextView(context);

                                    groupView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                                    // A null entry in the group list still yields a tag, just with
                                    // no text.
                                    groupView.setText(joinedGroup != null ? joinedGroup.getName() : "");
                                    groupView.setTextColor(ContextCompat.getColor(context, R.color.nr_text_tertiary));
                                    groupView.setBackgroundResource(R.drawable.nuc_bg_joined_group);
                                    // Each tag is capped at 200 dp wide and one line, so a long
                                    // group name is cut with an ellipsis at the end.
                                    groupView.setMaxWidth(DisplayUtil.dpToPx(context, 200));
                                    groupView.setEllipsize(TextUtils.TruncateAt.END);
                                    groupView.setMaxLines(1);

                                    int padding = DisplayUtil.dpToPx(context, 8);
                                    groupView.setPadding(padding, padding, padding, padding);

                                    return groupView;
                                }
                            };
                            tagFlowLayout.setAdapter(joinedGroupsAdapter);

                            // Position is looked up in the same list the tag adapter was given, so
                            // tag positions and group entries stay aligned.
                            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                                @Override
                                public boolean onTagClick(View view, int position, FlowLayout parent) {
                                    // A group without an id is ignored on tap, and nothing is
                                    // tracked for it.
                                    JoinedGroup joinedGroup = joinedGroups.get(position);

                                    if (joinedGroup != null && joinedGroup.hasId()) {
                                        DeepLinkNavigator.openGroup(context, joinedGroup.getId().intValue());
                                        AnalyticsTracker.trackClick("PersonalPage-JoinedGroup");
                                    }

                                    // Returning false leaves the tap unconsumed, so TagFlowLayout
                                    // goes on with its own click handling.
                                    return false;
                                }
                            });
                            // The tag line count is only known after layout, so the collapse check
                            // waits for the next pre-draw of the tag layout.
                            tagFlowLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    // The listener removes itself at once, so the collapse check
                                    // runs once per rebuild of the tags and not on every frame.
                                    tagFlowLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                                    // If the holder was detached or recycled before drawing, its
                                    // adapter position is NO_POSITION and the check is skipped.
                                    if(getAdapterPosition() != RecyclerView.NO_POSITION) {
                                        updateTagsCollapse();
                                    }
                                    // Returning false cancels this draw pass, so the layout is
                                    // drawn again after any change to the maximum line count.
                                    return false;
                                }
                            });

                        }
                        // The divider above the groups section appears and hides together with
                        // that section.
                        dividerView.setVisibility(View.VISIBLE);
                        groupsLayout.setVisibility(View.VISIBLE);
                    } else {
                        dividerView.setVisibility(View.GONE);
                        groupsLayout.setVisibility(View.GONE);
                    }


                    // bind no post
                    List<UserFeed> feeds = userPage.getFeeds();
                    // The empty-feed notice depends only on the page's own feed list, not on how
                    // many feed rows the adapter currently holds.
                    if(feeds != null
                            && feeds.size() > 0) {
                        noPostLayout.setVisibility(View.GONE);
                    } else {
                        // The cast requires the notice's parent to be a LinearLayout; the notice
                        // is stretched to the full screen width.
                        ViewGroup.LayoutParams lp = noPostLayout.getLayoutParams();
                        ((LinearLayout.LayoutParams) lp).width = DisplayUtil.getScreenSize(context).x;
                        noPostLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Skips the request for a null avatar or an empty URL, so no placeholder is loaded in that
         * case.
         */
        private void loadAvatar(Image avatar) {
            if(avatar != null
                    && !TextUtils.isEmpty(avatar.getUrl())) {
                // Loads a 240 by 240 thumbnail cropped to a circle, showing the empty-avatar
                // drawable while loading and on error.
                ImageRequest.with(context)
                        .url(avatar.getUrl())
                        .thumbnail()
                        .size(240, 240)
                        .transform(new PlaceholderTransformation(),
                                new CircleTransformation())
                        .transition(new DefaultRequestListener())
                        .placeholder(R.drawable.nr_bg_empty_avatar)
                        .error(R.drawable.nr_bg_empty_avatar)
                        .into(avatarView);
            }
        }

        /**
         * Splits into two cases on the user's me flag: your own page shows the avatar shade, a
         * photo chooser and an edit button, while another user's page shows the avatar viewer,
         * block state and a message button.
         */
        private void bindProfile(UserPage userPage) {
            final UserInfo user = userPage.getUser();
            loadAvatar(user.getAvatar());

            nameView.setText(user.getName());

            // A null flag counts as someone else's page, since only Boolean.TRUE matches.
            if (Boolean.TRUE.equals(user.getMe())) { // this is your profile
                banIconView.setVisibility(View.GONE);

                // avatar
                avatarShadeView.setVisibility(View.VISIBLE);
                // The click listener captures this user, so it keeps pointing at the user from the
                // latest profile bind.
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChooseSinglePhoto photo = new ChooseSinglePhoto.Builder()
                                .setAvatar(true)
                                .setTitle(context.getString(R.string.nuc_profile_photo_title))
                                .setUrl(user.getAvatar() != null ? user.getAvatar().getUrl() : "")
                                .build();
                        // The cast means this adapter must live inside ActivityPersonalHomePage
                        // for the chooser to start; 1000 is the request code the result comes back
                        // with.
                        ChooseSinglePhotoActivity.startForResult((ActivityPersonalHomePage) context, photo, 1000);
                    }
                });

                // The button is set to a fixed 125 dp width with the blue background, the same
                // shape the send-message case uses.
                actionButton.setText(R.string.nuc_text_edit_profile);
                ViewGroup.LayoutParams lp = actionButton.getLayoutParams();
                ((LinearLayout.LayoutParams) lp).width = DisplayUtil.dpToPx(context, 125);
                actionButton.setBackgroundResource(R.drawable.nuc_selector_blue);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Started for a result with request code 1001, so the result is delivered
                        // to the hosting activity.
                        ActivityProfile.startForResult(context, 1001);
                        AnalyticsTracker.trackClick("PersonalPage-EditProfile");
                    }
                });
            } else { // this is someone's profile
                // The shade and photo chooser are only for your own page; here a tap opens the
                // avatar in the image gallery instead.
                avatarShadeView.setVisibility(View.GONE);
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A single-image gallery is opened only when there is an avatar URL;
                        // otherwise the tap does nothing.
                        if(user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar().getUrl())) {
                            ArrayList<com.solnevel.imagegallery.model.Image> images = new ArrayList<>();
                            com.solnevel.imagegallery.model.Image image = new com.solnevel.imagegallery.model.Image();
                            image.setUrl(user.getAvatar().getUrl());
                            images.add(image);

                            ImageGallery.create()
                                    .setImages(images)
                                    .start(context);
                        }
                    }
                });

                // privacy type 2 disables messaging; defaults to 1
                final int conversationPrivacy = user.getConversationPrivacyType() != null ? user.getConversationPrivacyType() : 1;
                // The ban icon shows only when the viewed user is flagged as in the blocked list,
                // and a null flag counts as not blocked.
                if (Boolean.TRUE.equals(user.getInBlockedList())) {
                    // mutate() gives this view its own drawable state, so tinting it does not
                    // recolor other places that load the same ban icon.
                    Drawable icon = DrawableCompat.wrap(DrawableCompat.unwrap(ContextCompat.getDrawable(context, R.drawable.nr_ic_ban))).mutate();
                    DrawableCompat.setTint(icon,
                            ContextCompat.getColor(context, R.color.nr_text_secondary));
                    banIconView.setImageDrawable(icon);
                    banIconView.setVisibility(View.VISIBLE);
                } else {
                    banIconView.setVisibility(View.GONE);
                }

                // Messaging is disabled when the owner-blocked flag is true or the privacy type is
                // 2; for example, a null type becomes 1 and, with no block, keeps the button
                // active.
                if (Boolean.TRUE.equals(user.getInOwnerBlockedList()) || conversationPrivacy == 2) {
                    actionButton.setText(R.string.nuc_text_messaging_disabled);
                    ViewGroup.LayoutParams lp = actionButton.getLayoutParams();
                    ((LinearLayout.LayoutParams) lp).width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    actionButton.setTextColor(ContextCompat.getColor(context, R.color.nr_text_tertiary));
                    actionButton.setBackground(null);
                    // Clearing the listener and background makes the disabled label plain,
                    // wrap-width text that ignores taps.
                    actionButton.setOnClickListener(null);
                } else {
                    actionButton.setText(R.string.nuc_text_send_message);
                    ViewGroup.LayoutParams lp = actionButton.getLayoutParams();
                    ((LinearLayout.LayoutParams) lp).width = DisplayUtil.dpToPx(context, 125);
                    actionButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                    actionButton.setBackgroundResource(R.drawable.nuc_selector_blue);
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The login check runs on tap, not at bind time, so signing in later
                            // takes effect without a rebind.
                            if (UserSession.getInstance().isLoggedIn()) {
                                DeepLinkNavigator.openUserConversation(context, user.getId());
                                AnalyticsTracker.trackClick("PersonalPage-SendMessage");
                            } else {
                                // The activity is found from the tapped view; if none is found,
                                // the tap does nothing and no login screen opens.
                                Activity activity = CommonUtils.getActivityFromView(view);
                                if(activity != null) {
                                    ActivityLoginStarter.startForResult(activity, 1002);
                                }
                            }
                        }
                    });
                }
            }
        }

        /**
         * Collapses the tag list to two lines once it wraps to four or more lines, and shows the
         * arrow that toggles between collapsed and expanded.
         */
        private void updateTagsCollapse() {
            // With three lines or fewer the arrow is hidden; for example, tags that wrap to 5
            // lines are cut to 2 with a down arrow until the arrow is tapped.
            if(tagFlowLayout.getLinesCount() >= 4) {
                // The arrow's selected state stores whether the user expanded the tags, so a
                // rebuild keeps the choice the user made on this holder.
                if (arrowIconView.isSelected()) {
                    tagFlowLayout.setMaxLines(Integer.MAX_VALUE);
                    arrowIconView.setImageResource(R.drawable.nr_ic_arrow_up);
                } else {
                    tagFlowLayout.setMaxLines(2);
                    arrowIconView.setImageResource(R.drawable.nr_ic_arrow_down);
                }
                arrowLayout.setVisibility(View.VISIBLE);

                // The same expand and collapse logic as above runs on each tap, after the selected
                // state has been flipped.
                arrowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        arrowIconView.setSelected(!arrowIconView.isSelected());

                        if (arrowIconView.isSelected()) {
                            tagFlowLayout.setMaxLines(Integer.MAX_VALUE);
                            arrowIconView.setImageResource(R.drawable.nr_ic_arrow_up);
                        } else {
                            tagFlowLayout.setMaxLines(2);
                            arrowIconView.setImageResource(R.drawable.nr_ic_arrow_down);
                        }
                    }
                });
            } else {
                // The line limit is not touched here; only the arrow is hidden.
                arrowLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows one feed entry: the group it was posted in, relative time, text, and one cover taken
     * from a card, an image or a video, with a tap that opens the post.
     */
    public class GroupPostViewHolder extends RecyclerView.ViewHolder {
        private TextView groupNameView;
        private TextView postTimeView;

        private ImageView postCoverView;
        private ImageView playIconView;
        private ImageView postTypeIconView;

        private TextView postContentView;
        private TextView cardTitleView;

        public GroupPostViewHolder(View itemView) {
            super(itemView);

            groupNameView = (TextView) itemView.findViewById(R.id.tv_group_name);
            postTimeView = (TextView) itemView.findViewById(R.id.tv_post_time);
            postCoverView = (ImageView) itemView.findViewById(R.id.iv_post_cover);
            playIconView = (ImageView) itemView.findViewById(R.id.iv_play);
            postTypeIconView = (ImageView) itemView.findViewById(R.id.iv_post_type);
            postContentView = (TextView) itemView.findViewById(R.id.tv_post_content);
            cardTitleView = (TextView) itemView.findViewById(R.id.tv_post_card_title);
        }

        /**
         * Does nothing for a null feed or one without a source, so a recycled row keeps the
         * previous feed's contents in that case.
         */
        public void bind(UserFeed feed) {
            if(feed != null
                    && feed.hasSource()) {
                // Holders are reused. The name, cover, play icon, text, title, type icon and tap
                // listener are reset first so a previous feed's values do not show when this feed
                // lacks them.
                groupNameView.setTextColor(ContextCompat.getColor(context, R.color.nr_text_tertiary));
                groupNameView.setText(null);
                // The time is set before the source check, so feeds of any source show their
                // relative time.
                postTimeView.setText(DateFormatter.getRelativeTime(context, feed.getPostTime()));
                postCoverView.setVisibility(View.GONE);
                playIconView.setVisibility(View.GONE);
                postContentView.setVisibility(View.GONE);
                cardTitleView.setVisibility(View.GONE);
                postTypeIconView.setVisibility(View.GONE);
                // Clearing the listener means rows with a source other than 1, or without group
                // post content, are not tappable.
                itemView.setOnClickListener(null);

                // source 1 is a group post
                if(feed.getSource() == 1) {
                    UserFeedContent feedContent = feed.getContent();
                    if(feedContent != null
                            && feedContent.getGroupPost() != null) {
                        final GroupPostFeed groupPostFeed = feedContent.getGroupPost();
                        String groupName = groupPostFeed.getGroupName();

                        // With an empty group name the label stays cleared, because it was set to
                        // null above.
                        if(!TextUtils.isEmpty(groupName)) {
                            String postInText = context.getString(R.string.nuc_text_posted_in, groupName);
                            // The span starts at the first occurrence of the name in the formatted
                            // text; for example, if the text were "Posted in Hikers" and the name
                            // "Hikers", the span would cover 10 to 16.
                            int index = postInText.indexOf(groupName);
                            SpannableString spannableString = new SpannableString(postInText);
                            spannableString.setSpan(
                                    new ForegroundColorSpan(
                                            ContextCompat.getColor(context, R.color.nuc_personal_name))
                                    , index, groupName.length() + index
                                    , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            groupNameView.setText(spannableString);
                        }

                        // The text is read before the media branches because the image and video
                        // branches show a count caption only when the text is empty.
                        String content = groupPostFeed.getContent();
                        if(!TextUtils.isEmpty(content)) {
                            // Three lines is the default; a valid card lowers this to one line
                            // below so the card title fits.
                            postContentView.setMaxLines(3);
                            postContentView.setText(content);
                            postContentView.setVisibility(View.VISIBLE);
                        } else {
                            postContentView.setVisibility(View.GONE);
                        }

                        // display card
                        List<BusinessCard> cards = groupPostFeed.getCards();

                        // A card takes priority over images and videos: when any card is present,
                        // images and videos are not shown at all.
                        if (cards != null
                                && cards.size() > 0) {

                            // Only the first card is shown; for it to appear it must be non-null
                            // and report itself valid.
                            BusinessCard card = cards.get(0);

                            if (card != null && card.isValid()) {
                                // cover
                                ImageRequest.with(context)
                                        .url(card.getCover())
                                        .size(ScreenInfo.getScreenWidth() / 3, 0)
                                        .transform(new PlaceholderTransformation())
                                        .transition(new DefaultRequestListener())
                                        .error(R.drawable.nb_placeholder_small)
                                        .placeholder(R.drawable.nb_placeholder_small)
                                        .into(postCoverView);

                                // The cover is requested one third of the screen wide with a
                                // height of 0; on a 1080 px wide screen that is 360 px.
                                postCoverView.setVisibility(View.VISIBLE);

                                // Resource types 7, 13 and 14 each select their own type icon.
                                switch (card.getResourceType()) {
                                    case 7: {
                                        postTypeIconView.setImageResource(R.drawable.nuc_ic_group_post_card_promo);
                                        break;
                                    }
                                    case 13: {
                                        postTypeIconView.setImageResource(R.drawable.nuc_ic_group_post_card_news);
                                        break;
                                    }
                                    case 14: {
                                        postTypeIconView.setImageResource(R.drawable.nuc_ic_group_post_card_buy_sell);
                                        break;
                                    }
                                    default:
                                        break;
                                }

                                cardTitleView.setText(card.getTitle());

                                // With a card the post text is cut to one line so the card title
                                // can sit below it.
                                postContentView.setMaxLines(1);
                                cardTitleView.setVisibility(View.VISIBLE);
                                postTypeIconView.setVisibility(View.VISIBLE);
                            } else {
                                cardTitleView.setVisibility(View.GONE);
                                postTypeIconView.setVisibility(View.GONE);
                            }
                        } else {
                            // Without cards there is no type icon; the first image wins, and a
                            // video is used only when there are no images.
                            postTypeIconView.setVisibility(View.GONE);

                            List<com.solnevel.android.restfulapi.common.model.Image> images = groupPostFeed.getImages();
                            List<Video> videos = groupPostFeed.getVideo();

                            // The first image is shown as an 82 dp square cover.
                            if(images != null
                                    && images.size() > 0) {
                                com.solnevel.android.restfulapi.common.model.Image image = images.get(0);

                                ImageRequest.with(context)
                                        .url(image.getUrl())
                                        .sizeDp(82, 82)
                                        .transform(new PlaceholderTransformation())
                                        .transition(new DefaultRequestListener())
                                        .error(R.drawable.nb_placeholder_small)
                                        .placeholder(R.drawable.nb_placeholder_small)
                                        .into(postCoverView);

                                postCoverView.setVisibility(View.VISIBLE);

                                // The count caption replaces missing text; for example, three
                                // images and no text show the photos string formatted with 3.
                                if(TextUtils.isEmpty(content)) {
                                    cardTitleView.setText(context.getString(R.string.nuc_text_photos, images.size()));
                                    cardTitleView.setVisibility(View.VISIBLE);
                                } else {
                                    cardTitleView.setVisibility(View.GONE);
                                }
                            } else if(videos != null
                                    && videos.size() > 0) {
                                // Only the first video is used, with the first thumbnail as its
                                // cover.
                                Video video = videos.get(0);

                                // cover
                                ImageRequest.with(context)
                                        .url(getCoverUrl(video.getThumbnails()))
                                        .transform(new PlaceholderTransformation())
                                        .transition(new DefaultRequestListener())
                                        .error(R.drawable.nb_placeholder_small)
                                        .placeholder(R.drawable.nb_placeholder_small)
                                        .into(postCoverView);

                                // Only the video branch turns the play icon on; it was hidden by
                                // the reset at the start of bind.
                                postCoverView.setVisibility(View.VISIBLE);
                                playIconView.setVisibility(View.VISIBLE);

                                // As with images, the count caption appears only when the post has
                                // no text, using the number of videos.
                                if(TextUtils.isEmpty(content)) {
                                    cardTitleView.setText(context.getString(R.string.nuc_text_videos, videos.size()));
                                    cardTitleView.setVisibility(View.VISIBLE);
                                } else {
                                    cardTitleView.setVisibility(View.GONE);
                                }
                            } else {
                                cardTitleView.setVisibility(View.GONE);
                                cardTitleView.setVisibility(View.GONE);
                            }
                        }

                        // The listener is set only for source 1 with group post content, and
                        // captures this feed's post.
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // intValue() is called on the post id, so a group post reaching
                                // this point must carry a non-null id.
                                DeepLinkNavigator.openGroupPost(context, groupPostFeed.getId().intValue());
                                AnalyticsTracker.trackEvent("PersonalPage-Timeline", "post");
                            }
                        });
                    }
                }
            }
        }

        /**
         * Returns the first thumbnail's URL; a null or empty list, or a null first entry, gives an
         * empty string.
         */
        private String getCoverUrl(List<Image> images) {
            String url = "";
            if(images != null
                    && images.size() > 0) {
                Image image = images.get(0);
                if(image != null) {
                    url = image.getUrl();
                }
            }

            return url;
        }
    }
}
