/*
 * Lists a user's post categories, one card per MyPost, each with a cover, a title, a count and a
 * tap action chosen by the post's type. setPosts replaces the list and refreshes the view.
 * onCreateViewHolder and onBindViewHolder delegate to public create and bind helpers, and
 * MyPostViewHolder.bind does the work. The user id given at construction is passed to every deep
 * link and screen opened by a tap. When the list holds one post, the card gets a fixed 79 dp
 * height; otherwise it keeps the layout params it had when inflated.
 */
package com.solnevel.android.usercenter.adapter;

import android.app.Activity;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.RoundedCornersTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.usercenter.model.MyPost;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.activity.ActivityUserProperty;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DeepLinkNavigator;

import java.util.List;

public class MyPostAdapter extends RecyclerView.Adapter {

    private List<MyPost> posts;
    private Context context;
    /**
     * The user whose posts these are, passed on when a card is tapped.
     */
    private int userId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createPostViewHolder builds only MyPostViewHolder.
        bindPostViewHolder(((MyPostAdapter.MyPostViewHolder)holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPostViewHolder(parent, viewType);
    }

    public MyPostAdapter(Context context, int userId) {
        this.context = context;
        this.userId = userId;
    }

    public void setPosts(List<MyPost> list) {
        this.posts = list;
        notifyDataSetChanged();
    }

    public MyPostViewHolder createPostViewHolder(ViewGroup parent,
                                                 int viewType) {
        // Inflates with the adapter's context, the same one used for strings, image loading and
        // navigation in bind.
        View view = LayoutInflater.from(this.context).inflate(R.layout.nuc_item_my_post, parent, false);
        return new MyPostViewHolder(view);
    }

    public void bindPostViewHolder(MyPostViewHolder holder, int position) {
        // posts is non-null here, because getItemCount reports no rows while it is null.
        holder.bind(posts.get(position));
    }

    @Override
    public int getItemCount() {
        return posts != null ? posts.size() : 0;
    }

    public class MyPostViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView titleView;
        private TextView countView;
        /**
         * The params from inflation, kept so that a row resized for the single-post case can be
         * restored when it is reused in a longer list.
         */
        private ViewGroup.LayoutParams inflatedLayoutParams;

        public MyPostViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_my_post_cover);
            titleView = (TextView) itemView.findViewById(R.id.tv_my_post_title);
            countView = (TextView) itemView.findViewById(R.id.tv_my_post_count);
            inflatedLayoutParams = itemView.getLayoutParams();
        }

        public void bind(final MyPost post) {
            if (post == null || !post.hasType()) {
                // Returning early leaves a recycled row with its old content and click action.
                return;
            }
            // Checked against the whole list on each bind, so once a second post arrives and the
            // list is refreshed, the rows go back to the inflated size.
            if (posts.size() == 1) {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dpToPx(context, 79.0f));
                itemView.setLayoutParams(layoutParams);
            } else if (itemView.getLayoutParams() != inflatedLayoutParams) {
                itemView.setLayoutParams(inflatedLayoutParams);
            }

            Image cover = post.getCover();
            // Cleared first so a recycled row does not show another card's cover while this one
            // loads, or when this post has none.
            coverView.setImageDrawable(null);
            if (cover != null && cover.getUrl() != null) {
                // Requests a 200 by 79 dp image with the placeholder transform and corners rounded
                // by 4 dp, converted to pixels.
                ImageRequest.with(context)
                        .url(cover.getUrl())
                        .sizeDp(200, 79)
                        .transform(new Transformation[]{new PlaceholderTransformation(),
                                new RoundedCornersTransformation(DisplayUtil.dpToPx(context, 4.0f))})
                        .transition(new DefaultRequestListener())
                        .into(coverView);
            }

            // 1: buy & sell, 2: column, 3: rental, 4: sale
            switch (post.getType()) {
                // A type outside 1 to 4 matches no case, so the title, count and click action stay
                // as the recycled row last had them.
                case 1:
                    titleView.setText(R.string.nuc_title_my_post_store);
                    // The count fills the format argument of the string resource; a count of 3 is
                    // substituted into that text.
                    countView.setText(context.getString(R.string.nuc_text_count_my_post_store, post.getCount()));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeepLinkNavigator.openBuySellProfile(context, userId);
                            AnalyticsTracker.trackEvent("PersonalPage-ModuleProfile", "bns");
                        }
                    });
                    break;
                case 2:
                    titleView.setText(R.string.nuc_title_my_post_column);
                    countView.setText(context.getString(R.string.nuc_text_count_my_post_column, post.getCount()));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeepLinkNavigator.openAuthorNews(context, userId);
                            AnalyticsTracker.trackEvent("PersonalPage-ModuleProfile", "news");
                        }
                    });
                    break;
                case 3:
                    titleView.setText(R.string.nuc_title_my_post_rent);
                    countView.setText(context.getString(R.string.nuc_text_count_my_post_rent_sale, post.getCount()));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ActivityUserProperty.start needs an Activity, which is looked up
                            // from the tapped view. If none is found, no screen opens, but the
                            // event below is still tracked.
                            Activity activity = CommonUtils.getActivityFromView(v);
                            if (activity != null) {
                                ActivityUserProperty.start(activity, userId, "USER_PROPERTY_RENTAL");
                            }
                            AnalyticsTracker.trackEvent("PersonalPage-ModuleProfile", "rental");
                        }
                    });
                    break;
                case 4:
                    titleView.setText(R.string.nuc_title_my_post_sale);
                    countView.setText(context.getString(R.string.nuc_text_count_my_post_rent_sale, post.getCount()));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Activity activity = CommonUtils.getActivityFromView(v);
                            if (activity != null) {
                                // In this case the event is tracked only when an activity was
                                // found.
                                ActivityUserProperty.start(activity, userId, "USER_PROPERTY_SALE");
                                AnalyticsTracker.trackEvent("PersonalPage-ModuleProfile", "sale");
                            }
                        }
                    });
                    break;
            }
        }
    }
}
