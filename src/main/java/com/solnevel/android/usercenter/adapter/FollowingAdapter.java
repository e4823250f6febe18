/*
 * Shows a paged list of followed columns on top of LoadMoreAdapter, which supplies entries through
 * getItem and handles the view types this class does not claim. Following entries get type 11 and
 * a row with a round avatar, a name and an optional introduction. Every other type is created by
 * the base class. onBindViewHolder binds Following rows and then hands every holder to the base
 * class as well. Taps go to an optional OnFollowingClickListener with the row's current adapter
 * position.
 */
package com.solnevel.android.usercenter.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.CircleTransformation;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.restfulapi.usercenter.model.Following;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.usercenter.R;

public class FollowingAdapter extends LoadMoreAdapter {

    private OnFollowingClickListener listener;

    /**
     * The load-more listener goes straight to the base class.
     */
    public FollowingAdapter(OnLoadMoreListener listener) {
        super(listener);
    }

    public void setListener(OnFollowingClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 11 is the type getItemViewType gives Following entries.
        if (viewType == 11) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nuc_item_following, parent, false);
            return new FollowingViewHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FollowingViewHolder) {
            Following following = (Following) getItem(position);
            ((FollowingViewHolder)holder).bind(following);
        }
        // Runs for every holder, including Following rows after they are bound here.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position){
        Object obj = getItem(position);
        if (obj instanceof Following) {
            return 11;
        } else {
            return super.getItemViewType(position);
        }
    }

    private class FollowingViewHolder extends RecyclerView.ViewHolder{
        private ImageView avatarView;
        private TextView nameView;
        private TextView profileView;

        FollowingViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.nuc_following_avator);
            nameView = (TextView) itemView.findViewById(R.id.nuc_following_name);
            profileView = (TextView) itemView.findViewById(R.id.nuc_following_profile);
        }

        public void bind(final Following following) {
            // A null entry leaves the recycled row showing whatever it last displayed.
            if (following != null) {
                if (following.getCover() != null) {
                    // Loads the cover as a 48 by 48 dp thumbnail. The placeholder transform is
                    // applied, then the image is cut to a circle, and the default avatar shows
                    // while loading and on error.
                    ImageRequest.with(itemView.getContext())
                            .url(following.getCover().getUrl())
                            .thumbnail()
                            .sizeDp(48, 48)
                            .transform(new Transformation[]{new PlaceholderTransformation(), new CircleTransformation()})
                            .transition(new DefaultRequestListener())
                            .placeholder(R.drawable.nuc_avatar_default)
                            .error(R.drawable.nuc_avatar_default)
                            .into(avatarView);
                } else {
                    // Without a cover, the default avatar is set directly so a recycled row does
                    // not keep the previous image.
                    avatarView.setImageResource(R.drawable.nuc_avatar_default);
                }
                nameView.setText(following.getColumn());
                profileView.setText(following.getColumnIntroduction());

                // A null or empty introduction hides the line entirely, since GONE also removes
                // its layout space.
                if (TextUtils.isEmpty(following.getColumnIntroduction())) {
                    profileView.setVisibility(View.GONE);
                } else {
                    profileView.setVisibility(View.VISIBLE);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // getAdapterPosition is read at tap time, so the index reflects
                            // inserts or removals made since binding. The entry is still the one
                            // captured when the row was bound.
                            listener.onFollowingClick(getAdapterPosition(), following);
                        }
                    }
                });
            }
        }
    }

    public interface OnFollowingClickListener {
        void onFollowingClick(int position, Following following);
    }
}
