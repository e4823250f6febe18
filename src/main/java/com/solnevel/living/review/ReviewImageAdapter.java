/*
 * Shows up to four review photos from a list of URLs; with four or more, the fourth tile uses a
 * separate layout that also shows the total number of URLs. setData copies the URLs and the
 * matching gallery Image list into lists the adapter owns, then refreshes the whole view. Tapping
 * a tile walks the view's context chain to find the hosting Activity and opens the image gallery
 * at the tapped index over the full Image list. Both lists therefore need to line up index for
 * index.
 */
package com.solnevel.living.review;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.imagegallery.ImageGallery;
import com.solnevel.imagegallery.model.Image;
import com.solnevel.living.base.R;

import java.util.ArrayList;
import java.util.List;

public class ReviewImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private int TYPE_NORMAL = 1;
    private int TYPE_LAST = 2;

    private List<String> photoUrls;
    private ArrayList<Image> images;

    public ReviewImageAdapter() {
    }

    /**
     * The adapter fills its own lists, so later changes to the caller's lists do not show until
     * setData is called again. A null or empty input leaves the matching list empty.
     */
    public void setData(List<String> photoUrls, List<Image> images) {
        if (this.photoUrls == null) {
            this.photoUrls = new ArrayList<>();
        }
        if (this.images == null) {
            this.images = new ArrayList<>();
        }
        this.photoUrls.clear();
        this.images.clear();
        if (photoUrls != null && photoUrls.size() > 0) {
            this.photoUrls.addAll(photoUrls);
        }
        if (images != null && images.size() > 0) {
            this.images.addAll(images);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_NORMAL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nb_layout_review_image_list_item, parent, false);
            return new ReviewImageAdapter.ImageViewHolder(view);
        }
        if (viewType == TYPE_LAST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nb_layout_review_image_list_item_last, parent, false);
            return new ReviewImageAdapter.LastImageViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bind(photoUrls, position);
        } else if (holder instanceof LastImageViewHolder) {
            ((LastImageViewHolder) holder).bind(photoUrls, position);
        }
    }

    @Override
    public int getItemCount() {
        if (photoUrls != null) {
            // Caps the strip at four tiles: 2 URLs give 2 and 9 URLs give 4. Before the first
            // setData call the count is 0.
            return Math.min(photoUrls.size(), 4);
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 2 are always plain tiles. Position 3 exists only when at least four URLs
        // are set, so in practice it becomes the count tile.
        if (position < 3) {
            return TYPE_NORMAL;
        }
        if (position == 3) {
            if (photoUrls.size() == 3) {
                return TYPE_NORMAL;
            }
            return TYPE_LAST;
        }
        return super.getItemViewType(position);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.iv);
        }

        /**
         * Position indexes both the URL list for loading and, on tap, the gallery's Image list.
         */
        void bind(List<String> photoUrls, final int position) {
            ImageRequest
                    .with(itemView.getContext())
                    .url(photoUrls.get(position))
                    .originalSize()
                    .transform(new Transformation[]{new PlaceholderTransformation()})
                    .transition(new DefaultRequestListener())
                    .into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an Activity in the context chain, the tap does nothing.
                    Activity activity = getActivity(v);
                    if (activity != null) {
                        ImageGallery.create()
                                .setImages(images)
                                .setPosition(position)
                                .start(activity);
                    }
                }
            });
        }
    }

    class LastImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView countText;

        public LastImageViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.iv);
            countText = (TextView) itemView.findViewById(R.id.tv);
        }

        void bind(List<String> photoUrls, final int position) {
            ImageRequest
                    .with(itemView.getContext())
                    .url(photoUrls.get(position))
                    .originalSize()
                    .transform(new Transformation[]{new PlaceholderTransformation()})
                    .transition(new DefaultRequestListener())
                    .into(imageView);

            // Shows the total URL count rather than the number hidden: with 7 URLs the fourth tile
            // reads 7.
            countText.setText(String.valueOf(photoUrls.size()));

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity(v);
                    if (activity != null) {
                        // Opens on the full Image list, so the gallery can also reach photos
                        // beyond the four tiles shown.
                        ImageGallery.create()
                                .setImages(images)
                                .setPosition(position)
                                .start(activity);
                    }
                }
            });
        }
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity, since a view's context may wrap
     * the Activity instead of being it. Returns null for a null view or when the chain ends
     * without an Activity.
     */
    public static Activity getActivity(View view) {
        if (view == null) {
            return null;
        }

        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
