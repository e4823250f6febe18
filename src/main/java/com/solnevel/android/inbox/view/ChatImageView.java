/*
 * Displays a photo message, sizing the view to the photo's aspect ratio within half the screen
 * width, and opens a full-screen gallery on tap. bindMessage first sizes the view from stored
 * width and height. It then loads the image with Glide: from the local path when the message has
 * status 1 or a local path, otherwise from the remote URL. A remote image with unknown dimensions
 * is loaded directly; one with known dimensions loads as a thumbnail first, then in full. Every
 * load callback compares boundMessage with the message it was started for, so a recycled view
 * ignores results from an earlier bind.
 */
package com.solnevel.android.inbox.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.inbox.model.MyMessageContent;
import com.solnevel.android.inbox.R;
import com.solnevel.imagegallery.ImageGallery;
import com.solnevel.imagegallery.model.Image;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.CommonUtils;

import java.util.ArrayList;

public class ChatImageView extends ChatMessageView {
    private ImageView imageView;

    private String imageUrl, localPath;

    /**
     * The most recently bound message, possibly null, compared by identity in every Glide
     * callback.
     */
    private MyMessage boundMessage;

    public ChatImageView(Context context, boolean send) {
        super(context, send);

        View view;
        if (send) {
            view = inflate(context, R.layout.nib_layout_chat_send_image, this);
        } else {
            view = inflate(context, R.layout.nib_layout_chat_receive_image, this);
        }

        bindViews(view);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        imageView = view.findViewById(R.id.image_message);

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Click analytics are recorded only when not running in the agent app.
                if (! CommonUtils.isAgentApp(getContext())) {
                    AnalyticsTracker.trackClick("inboxchat-photo");
                }

                if (! TextUtils.isEmpty(imageUrl) || ! TextUtils.isEmpty(localPath)) {

                    Image image = new Image();

                    // Perfer to use localpath
                    image.setUrl(localPath != null ? localPath : imageUrl);

                    ArrayList<Image> list = new ArrayList<>();
                    list.add(image);

                    ImageGallery.create().setImages(list).start(view.getContext());
                }
            }
        });
    }

    @Override
    public void bindMessage(MyMessage myMessage, MyMessage prevMessage) {
        super.bindMessage(myMessage, prevMessage);
        // Assigned before the null check, so binding null still makes pending callbacks for the
        // previous message ignore their results.
        boundMessage = myMessage;

        if (myMessage == null) {
            return;
        }

        // Bind size in ChatImageView::setImageSize
        if (myMessage.getMyMessageContent() != null && myMessage.getMyMessageContent().getMyPhoto() != null
        && myMessage.getMyMessageContent().getMyPhoto().getWidth() != null && myMessage.getMyMessageContent().getMyPhoto().getHeight() != null) {
            // Sizes the view with a null drawable, which shows the grey placeholder colour until a
            // load completes.
            setImageSize(myMessage.getMyMessageContent().getMyPhoto().getWidth(), myMessage.getMyMessageContent().getMyPhoto().getHeight(), null);
        }

        MyMessageContent content = myMessage.getMyMessageContent();
        if (content != null && content.getMyPhoto() != null) {
            imageUrl = content.getMyPhoto().getUrl();
            localPath = content.getMyPhoto().getLocalPath();

            // Status 1 or a stored local path loads from the local file; the decoded image's
            // intrinsic size then sets the view's size.
            if (myMessage.getStatus() == 1 || localPath != null) {
                Glide.with(context).load(localPath)
                        .apply(new RequestOptions().error(R.color.nr_gray_background))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                if (boundMessage != myMessage) {
                                    return;
                                }
                                setImageSize(resource.getIntrinsicWidth(), resource.getIntrinsicHeight(), resource);
                            }
                        });
            } else {
                if (imageUrl == null) {
                    return;
                }

                // Without stored dimensions, the loaded drawable's intrinsic width and height
                // decide the view's size.
                if (content.getMyPhoto().getWidth() == null || content.getMyPhoto().getHeight() == null) {
                    Glide.with(context).load(imageUrl)
                            .apply(new RequestOptions().error(R.color.nr_gray_background))
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    if (boundMessage != myMessage) {
                                        return;
                                    }
                                    setImageSize(resource.getIntrinsicWidth(), resource.getIntrinsicHeight(), resource);
                                }
                            });
                } else {
                    // Load a thumbnail first, then replace it with the full image
                    Glide.with(context).load(ImageRequest.thumbnailUrl(imageUrl, 0, 0))
                            .apply(new RequestOptions().error(R.color.nr_gray_background))
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    if (boundMessage != myMessage) {
                                        return;
                                    }
                                    // The thumbnail is sized to the stored full dimensions, so the
                                    // view already has its final proportions before the full image
                                    // arrives.
                                    setImageSize(content.getMyPhoto().getWidth(), content.getMyPhoto().getHeight(), resource);

                                    Log.i("ChatImageView", "### ChatImageView: NORMAL = [" + myMessage.toString() + "], getIntrinsicWidth = " + resource.getIntrinsicWidth() + ", getIntrinsicHeight = " + resource.getIntrinsicHeight());

                                    // The full-size load starts only once the thumbnail has
                                    // arrived, and it sizes the view again from the full image.
                                    Glide.with(context).load(imageUrl)
                                            .apply(new RequestOptions().error(R.color.nr_gray_background))
                                            .into(new SimpleTarget<Drawable>() {
                                                @Override
                                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                                    if (boundMessage != myMessage) {
                                                        return;
                                                    }
                                                    setImageSize(resource.getIntrinsicWidth(), resource.getIntrinsicHeight(), resource);
                                                }
                                            });
                                }
                            });
                }
            }
        }
    }

    /**
     * Scales the image box to fit within half the screen width while keeping the aspect ratio. For
     * example, with screenWidth 1080 the limit is 540, so a 2000×1000 photo becomes 540 wide and
     * 1000*1080/2/2000 = 270 high. A 300×400 photo fits and keeps its size. A non-positive
     * dimension returns without touching the view.
     */
    private void setImageSize(int width, int height, Drawable resource) {
        if (width <= 0 || height <= 0) {
            return;
        }

        int maxWidth, maxHeight;
        // A square image larger than the limit takes the else branch, where both sides become
        // screenWidth/2.
        if (Math.max(width, height) > screenWidth/2) {
            if (width > height) {
                maxWidth = screenWidth/2;
                maxHeight = height*screenWidth/2/width;
            } else {
                maxHeight = screenWidth/2;
                maxWidth = width*screenWidth/2/height;
            }
        } else {
            maxWidth = width;
            maxHeight = height;
        }

        // The layout params are changed in place on the existing object.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = maxWidth;
        params.height = maxHeight;

        imageView.setImageDrawable(resource);

        // A null drawable shows the grey background colour instead of an empty view.
        if (resource == null) {
            imageView.setImageResource(R.color.nr_gray_background);
        } else {
            imageView.setImageDrawable(resource);
        }
    }

}
