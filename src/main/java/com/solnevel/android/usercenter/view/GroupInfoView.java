/*
 * Fills an inflated layout with one group's summary: the avatar, name, member and post counts, an
 * anonymous tag, a view that shows only when the group's isMine flag is TRUE, and a location row.
 * initViews runs once from the constructor chain and caches the child views. setData then maps a
 * Group onto those views and can be called again to rebind them. A group whose category display
 * type is 2 counts as a location group. Such a group shows its location row when it has text and
 * hides the counts and the anonymous tag. Any other group does the reverse.
 */
package com.solnevel.android.usercenter.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.CircleTransformation;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.group.model.Category;
import com.solnevel.android.restfulapi.group.model.Group;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.util.UserCenterUtils;

import java.util.List;

public class GroupInfoView extends FrameLayout {

    private ImageView avatarView;

    private TextView createTimeView;

    private TextView nameView;

    private TextView anonymousView;

    private TextView membersView;

    private TextView postsView;

    private LinearLayout locationLayout;

    private ImageView locationIcon;

    private TextView locationText;

    /**
     * Every constructor ends in the three-argument one, so initViews runs exactly once whichever
     * constructor is used.
     */
    public GroupInfoView(Context context) {
        this(context, null);
    }

    public GroupInfoView(Context context,
                         AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupInfoView(Context context,
                         AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Because this view is passed as root, the layout's views are attached to this frame, and
        // lookups on the returned root find them.
        View rootView = inflate(context, R.layout.nuc_layout_simple_group_info, this);
        avatarView = rootView.findViewById(R.id.iv_avatar);
        createTimeView = rootView.findViewById(R.id.tv_create);
        nameView = rootView.findViewById(R.id.tv_name);
        anonymousView = rootView.findViewById(R.id.tv_anonymous);
        membersView = rootView.findViewById(R.id.tv_members);
        postsView = rootView.findViewById(R.id.tv_posts);
        locationLayout = rootView.findViewById(R.id.ll_location);
        locationIcon = rootView.findViewById(R.id.iv_location);
        locationText = rootView.findViewById(R.id.tv_location);

        // The level is applied only when a background exists.
        Drawable createTimeBackground = createTimeView.getBackground();
        if (createTimeBackground != null) {
            createTimeBackground.setLevel(4166);
        }

        // mutate is called before wrapping so the tint changes only this copy, not the drawable
        // state shared with other users of the same resource.
        Drawable wrap = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.nuc_ic_location)
                .mutate());
        DrawableCompat.setTint(wrap, ContextCompat.getColor(getContext(), R.color.nr_text_tertiary));
        locationIcon.setImageDrawable(wrap);
    }

    public void setData(Group group) {
        // A null group changes nothing, so the views keep whatever an earlier call put in them.
        if (group == null) {
            return;
        }

        List<Image> images = group.getImages();
        boolean isLocationGroup = false;

        // Only the first image is used. The list must be non-null and non-empty, and its first
        // entry must be non-null with a non-empty URL; otherwise the default avatar resource is
        // set directly.
        if (images != null
                && group.getImages().size() > 0
                && group.getImages().get(0) != null
                && !TextUtils.isEmpty(group.getImages().get(0).getUrl())) {
            // The image loads at 48x48 dp, with a placeholder transform and then a circle crop.
            // The empty-avatar drawable shows while loading and on error.
            ImageRequest.with(getContext()).url(group
                    .getImages()
                    .get(0)
                    .getUrl()).sizeDp(48, 48)
                    .transform(new PlaceholderTransformation(),
                            new CircleTransformation())
                    .transition(new DefaultRequestListener())
                    .error(R.drawable.nr_bg_empty_avatar)
                    .placeholder(R.drawable.nr_bg_empty_avatar)
                    .into(avatarView);
        } else {
            // Setting the resource here also replaces an avatar left from an earlier bind.
            avatarView.setImageResource(R.drawable.nr_bg_empty_avatar);
        }

        // Boolean.TRUE.equals treats a null flag as false, so a missing flag hides the view.
        createTimeView.setVisibility(Boolean.TRUE.equals(group.getIsMine())
                ? VISIBLE
                : GONE);

        nameView.setText(group.getName());

        // When the count is null the text is left as it was; whether the view shows is decided
        // further down.
        if (group.getMemberCount() != null) {
            membersView.setText(getResources().getString(R.string.nuc_members_format_count,
                    UserCenterUtils.formatNumber(group.getMemberCount())));
        }

        if (group.getPostsCount() != null) {
            postsView.setText(getResources().getString(R.string.nuc_posts_format_count,
                    UserCenterUtils.formatNumber(group.getPostsCount())));
        }

        Category category = group.getCategory();
        // getDisplayType is null-checked first because the == 2 comparison unboxes it. A null
        // category or display type means the group is not a location group.
        if (category != null && category.getDisplayType() != null
                && category.getDisplayType() == 2) {
            isLocationGroup = true;
        }

        // The text is set before the visibility check below, which reads it back. A null location
        // gives empty text, which hides the row.
        locationText.setText(group.getLocation() == null
                ? null
                : group.getLocation().getName());
        locationLayout.setVisibility(isLocationGroup
                && !TextUtils.isEmpty(locationText.getText())
                ? VISIBLE
                : GONE);

        // Example: a location group with anonymous TRUE still hides the tag, while a non-location
        // group shows it only when anonymous is TRUE.
        anonymousView.setVisibility(isLocationGroup
                ? GONE
                : Boolean.TRUE.equals(group.getAnonymous())
                ? VISIBLE
                : GONE);
        // The counts show for every non-location group, even when this call left their text unset
        // because the count was null.
        membersView.setVisibility(isLocationGroup
                ? GONE
                : VISIBLE);
        postsView.setVisibility(isLocationGroup
                ? GONE
                : VISIBLE);
    }

}
