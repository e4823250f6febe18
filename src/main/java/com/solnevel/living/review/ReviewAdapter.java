/*
 * Shows top-level reviews and their replies as one flat RecyclerView list. Each review takes one
 * position, followed by one position per entry in its getReplies list. getItemCount,
 * getItemViewType, getReviewAt and getPositionOf all walk the list again on every call, so a reply
 * added through setParent shifts later positions at once. View type 1 binds a ReviewViewHolder and
 * type 2 a ReplyViewHolder. Their like and reply taps first check for a login, then change the
 * bound review in place and report to the listeners given through setReviewListener and
 * setUserListener.
 */
package com.solnevel.living.review;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.CircleTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.R;
import com.solnevel.living.base.utils.DateFormatter;
import com.solnevel.living.base.utils.DeepLinkNavigator;

import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Created on first use; it holds only top-level entries, and replies live inside each entry.
   */
  private List<SolnevelReview> reviews;
  private ReviewActionListener reviewListener;
  private UserClickListener userListener;

  /**
   * Copies the references into the adapter's own list; a null or empty argument just clears the
   * list, and the whole list is redrawn.
   */
  public void setReviews(List<? extends SolnevelReview> reviews) {
    if (this.reviews == null) {
      this.reviews = new ArrayList<>();
    }
    this.reviews.clear();
    if (reviews != null && reviews.size() > 0) {
      this.reviews.addAll(reviews);
    }
    notifyDataSetChanged();
  }

  /**
   * The start position counts replies, so new rows go after the last reply. With 2 reviews, the
   * first holding 3 replies, the count is 5; adding 2 reply-less reviews notifies the range (5,
   * 2). A null or empty argument notifies nothing.
   */
  public void addReviews(List<? extends SolnevelReview> reviews) {
    if (this.reviews == null) {
      this.reviews = new ArrayList<>();
    }
    int positionStart = getItemCount();
    if (reviews != null && reviews.size() > 0) {
      this.reviews.addAll(reviews);
      notifyItemRangeInserted(positionStart, getItemCount() - positionStart);
    }
  }

  public void addReviewAtTop(SolnevelReview review) {
    if (review == null) {
      return;
    }
    if (reviews == null) {
      reviews = new ArrayList<>();
    }
    // Shifts every existing row down by one position.
    reviews.add(0, review);
    notifyItemInserted(0);
  }

  /**
   * review must be non-null, because its id is read directly.
   */
  public void replaceReview(SolnevelReview reply, SolnevelReview review) {
    replaceReviewById(reply, review.getId());
  }

  /**
   * Appends reply to every top-level review whose id matches, since the loop does not stop at the
   * first match; replies are never searched. The notified position is the parent's position plus
   * its new reply count, which is the slot of the reply just added: a parent at 3 that now has 2
   * replies notifies position 5.
   */
  public void replaceReviewById(SolnevelReview reply, int reviewId) {
    if (reply == null) {
      return;
    }
    if (reviews != null) {
      for (SolnevelReview solnevelReview : reviews) {
        if (solnevelReview.getId() == reviewId) {
          solnevelReview.setParent(reply);
          notifyItemInserted(getPositionOf(solnevelReview) + solnevelReview.getReplies().size());
        }
      }
    }
  }

  /**
   * Counts top-level reviews only, unlike getItemCount.
   */
  public int getReviewCount() {
    return reviews == null ? 0 : reviews.size();
  }

  /**
   * Reviews holding 0, 2 and 1 replies give 1 + 3 + 2 = 6 rows.
   */
  @Override public int getItemCount() {
    int count = 0;
    if (reviews != null) {
      for (SolnevelReview review : reviews) {
        count ++;
        if (review.getReplies() != null && review.getReplies().size() > 0) {
          count += review.getReplies().size();
        }
      }
    }
    return count;
  }

  /**
   * After the reply count is added, i is the position of this review's last reply, so any position
   * up to i is a reply. With reply counts [2, 0], position 0 gives 1, positions 1 and 2 give 2,
   * and position 3 gives 1. A position past the end falls through to the default type, for which
   * onCreateViewHolder returns null.
   */
  @Override public int getItemViewType(int position) {
    if (reviews != null) {
      int i = -1;
      for (SolnevelReview review : reviews) {
        i ++;
        if (i == position) {
          // View type: review
          return 1;
        }
        if (review.getReplies() != null && review.getReplies().size() > 0) {
          i += review.getReplies().size();
          if (i >= position) {
            // View type: reply
            return 2;
          }
        }
      }
    }
    return super.getItemViewType(position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 1) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nb_item_review, parent, false);
      return new ReviewViewHolder(view);
    } else if (viewType == 2) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nb_item_reply, parent, false);
      return new ReplyViewHolder(view);
    }
    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Both row kinds resolve their item through the same flattened lookup.
    if (holder instanceof ReviewViewHolder) {
      SolnevelReview review = getReviewAt(position);
      ((ReviewViewHolder) holder).bind(review);
    } else if (holder instanceof ReplyViewHolder) {
      SolnevelReview review = getReviewAt(position);
      ((ReplyViewHolder) holder).bind(review);
    }
  }

  /**
   * With reply counts [2, 0], position 2 passes 2 <= 0 + 2 and returns reply index 2 - 0 - 1 = 1.
   * Position 3 skips i ahead to 2, then matches the next review at i = 3. Out-of-range positions
   * return null.
   */
  private SolnevelReview getReviewAt(int position) {
    if (reviews != null) {
      int i = -1;
      for (SolnevelReview review : reviews) {
        i++;
        if (i == position) {
          return review;
        }
        if (review.getReplies() != null && review.getReplies().size() > 0) {
          if (position <= i + review.getReplies().size()) {
            return review.getReplies().get(position - i - 1);
          } else {
            i += review.getReplies().size();
          }
        }
      }
    }
    return null;
  }

  /**
   * Matches by id against top-level reviews only; when there is no match, it returns the total row
   * count, which is 0 for an empty list.
   */
  private int getPositionOf(SolnevelReview review) {
    int i = -1;
    if (reviews != null) {
      for (SolnevelReview solnevelReview : reviews) {
        i ++;
        if (solnevelReview.getId() == review.getId()) {
          return i;
        }
        if (solnevelReview.getReplies() != null && solnevelReview.getReplies().size() > 0) {
          i += solnevelReview.getReplies().size();
        }
      }
    }
    return ++i;
  }

  /**
   * Null or negative gives "". Otherwise one decimal is kept, rounded: 1530 becomes 15.3, rounds
   * to 15 and prints "1.5K"; 2000 prints "2.0K" through float formatting; 1250000 rounds 12.5 up
   * to 13 and prints "1.3M".
   */
  public String formatCount(Integer count) {
    if (count == null || count < 0) {
      return "";
    }

    float _count = (float) count;
    if (_count < 1000) {
      return String.valueOf((int) _count);
    } else if (_count < 1000000) {
      return (float) Math.round(_count / 1000 * 10) / 10 + "K";
    } else {
      return (float) Math.round(_count / 1000000 * 10) / 10 + "M";
    }
  }

  public void setReviewListener(ReviewActionListener listener) {
    reviewListener = listener;
  }

  public void setUserListener(UserClickListener userListener) {
    this.userListener = userListener;
  }

  public interface UserClickListener {
    void onUserClick(User user);

    void onReplyUserClick(User user);
  }

  public interface ReviewActionListener {
    void onReplyClick(SolnevelReview review);

    void onLikeClick(SolnevelReview review);
  }

  class ReviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    View divider;
    ImageView avatarImage;
    TextView nameText;
    TextView contentText;
    TextView timeText;
    TextView likeText;
    ImageView replyIcon;
    SolnevelReview review;
    RecyclerView photoList;
    /**
     * The avatar size, 40dp converted to pixels once per holder and used as the thumbnail width.
     */
    int avatarSize;

    public ReviewViewHolder(View itemView) {
      super(itemView);
      divider = itemView.findViewById(R.id.v_divider);
      avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
      nameText = (TextView) itemView.findViewById(R.id.tv_reviewer_name);
      contentText = (TextView) itemView.findViewById(R.id.tv_content);
      photoList = (RecyclerView) itemView.findViewById(R.id.rv_photos);
      timeText = (TextView) itemView.findViewById(R.id.tv_time);
      likeText = (TextView) itemView.findViewById(R.id.tv_like);
      replyIcon = (ImageView) itemView.findViewById(R.id.iv_reply);

      // Acts on whichever review was last bound to this holder. It flips the liked state and
      // changes the count by one before notifying the listener, so a liked review with 5 likes
      // drops to 4. This label goes through formatCount, while bind shows the raw count.
      likeText.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Liking requires a logged-in user
          if (!UserSession.getInstance().isLoggedIn()) {
            DeepLinkNavigator.openLogin(v.getContext());
          } else {
            if (review.isLiked()) {
              review.setLiked(false);
              review.setId(review.getLikeCount() - 1);
              likeText.setSelected(false);
            } else {
              review.setLiked(true);
              review.setId(review.getLikeCount() + 1);
              likeText.setSelected(true);
            }
            if (review.getLikeCount() > 0) {
              likeText.setText(String.valueOf(formatCount(review.getLikeCount())));
            } else {
              likeText.setText(R.string.nb_review_label_like);
            }
            if (reviewListener != null) {
              reviewListener.onLikeClick(review);
            }
          }
        }
      });


      replyIcon.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Replying requires a logged-in user
          if (!UserSession.getInstance().isLoggedIn()) {
            DeepLinkNavigator.openLogin(v.getContext());
          } else {
            if (reviewListener != null) {
              reviewListener.onReplyClick(review);
            }
          }
        }
      });

      avatarSize = DisplayUtil.dpToPx(itemView.getContext(), 40.0F);
    }

    void bind(SolnevelReview review) {
      // Every branch sets the background color, because recycled holders would otherwise keep the
      // previous row's tint.
      if (review.isHidden()) {
        itemView.setBackgroundColor(itemView.getResources().getColor(R.color.nb_review_selected));
      } else {
        itemView.setBackgroundColor(itemView.getResources().getColor(R.color.white));
      }

      this.review = review;
      Timber.d("review.getBusinessLine():" + review.getRating(), new Object[0]);

      String avatarUrl = "";
      // An absent author leaves an empty URL, so the request falls back to the default avatar
      // drawable.
      if (review.getAuthor() != null) {
        avatarUrl = review.getAuthor().getProfileImageUrl();
      }

      ImageRequest.with(itemView.getContext())
          .url(ImageRequest.thumbnailUrl(avatarUrl, avatarSize, 0))
          .transform(new Transformation[]{new CircleTransformation()})
          .transition(new DefaultRequestListener())
          .originalSize()
          .error(R.drawable.nb_ic_default_avatar)
          .placeholder(R.drawable.nb_ic_default_avatar)
          .into(avatarImage);

      // A null isVerified counts as false. Each branch resets the text color, background and
      // padding, because a recycled row would otherwise keep the green badge style from an earlier
      // bind.
      if (review.isVerified() != null ? review.isVerified() : false) {
        if (Boolean.TRUE.equals(review.isDeleted())) {
          nameText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
          nameText.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_green_secondary));
          nameText.setPadding(DisplayUtil.dpToPx(itemView.getContext(), 2.0F), 0, DisplayUtil.dpToPx(itemView.getContext(), 2.0F), 0);
          nameText.setText(this.review.getStatus());
        } else {
          nameText.setTextColor(Color.parseColor("#4676A9"));
          nameText.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.transparent));
          nameText.setPadding(0, 0, 0, 0);
          nameText.setText(this.review.getAuthor() != null ? this.review.getAuthor().getName() : "");
        }

      } else {
        nameText.setTextColor(Color.parseColor("#4676A9"));
        nameText.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.transparent));
        nameText.setPadding(0 , 0, 0, 0);
        nameText.setText(this.review.getAuthor() != null ? this.review.getAuthor().getName() : "");
      }

      // The holder's onClick tells these two views apart by view id.
      avatarImage.setOnClickListener(this);
      nameText.setOnClickListener(this);

      contentText.setText(review.getContent());

      // Builds a new image adapter on each bind. It fills parallel lists of URLs and gallery
      // images, using the full URL as the thumbnail too; a null or empty image list hides the
      // strip.
      ReviewImageAdapter imgAdapter = new ReviewImageAdapter();
      LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
      layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
      photoList.setLayoutManager(layoutManager);
      photoList.setAdapter(imgAdapter);
      List<Image> imgs = review.getImages();
      ArrayList<String> list = new ArrayList<String>();
      ArrayList<com.solnevel.imagegallery.model.Image> supportedImages = new ArrayList<com.solnevel.imagegallery.model.Image>();
      if (imgs != null && !imgs.isEmpty()) {
        photoList.setVisibility(View.VISIBLE);
        for ( int i=0;i< imgs.size();i++) {
          Image img = imgs.get(i);
          com.solnevel.imagegallery.model.Image supportedImg = new com.solnevel.imagegallery.model.Image();
          supportedImg.setUrl(img.getUrl());
          supportedImg.setThumbnailUrl(img.getUrl());
          supportedImg.setDescription(img.getDescription());
          supportedImages.add(supportedImg);
          list.add(img.getUrl());
        }
        imgAdapter.setData(list, supportedImages);
      } else {
        photoList.setVisibility(View.GONE);
      }


      // A missing creation time reads as 0 through getCreatedAt.
      timeText.setText(DateFormatter.getRelativeTime(itemView.getContext(), review.getCreatedAt()));
      if (review.getLikeCount() > 0) {
        likeText.setText(String.valueOf(this.review.getLikeCount()));
      } else {
        likeText.setText(R.string.nb_review_label_like);
      }
      likeText.setSelected(review.isLiked());
      // The first row in the list hides its divider.
      if (getAdapterPosition() == 0) {
        divider.setVisibility(View.GONE);
      } else {
        divider.setVisibility(View.VISIBLE);
      }
    }

    @Override public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.iv_avatar ||
          id == R.id.tv_reviewer_name) {
        // The cast needs getAuthor to return a User, as Review.getAuthor does.
        if (userListener != null && review.getAuthor() != null) {
          userListener.onUserClick((User) review.getAuthor());
        }
      }
    }
  }

  /**
   * Row for a reply. Its like and reply taps follow the same login check and in-place update as
   * review rows, but its like label shows the raw count.
   */
  class ReplyViewHolder extends RecyclerView.ViewHolder {

    ImageView replyIcon;
    TextView userNameText;
    TextView contentText;
    TextView timeText;
    TextView likeText;
    SolnevelReview review;

    public ReplyViewHolder(View itemView) {
      super(itemView);
      userNameText = (TextView) itemView.findViewById(R.id.tv_reply_user);
      contentText = (TextView) itemView.findViewById(R.id.tv_content);
      timeText = (TextView) itemView.findViewById(R.id.tv_time);
      likeText = (TextView) itemView.findViewById(R.id.tv_like);
      replyIcon = (ImageView) itemView.findViewById(R.id.iv_reply);

      likeText.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Liking requires a logged-in user
          if (!UserSession.getInstance().isLoggedIn()) {
            DeepLinkNavigator.openLogin(v.getContext());
          } else {
            if (review.isLiked()) {
              review.setLiked(false);
              review.setId(review.getLikeCount() - 1);
              likeText.setSelected(false);
            } else {
              review.setLiked(true);
              review.setId(review.getLikeCount() + 1);
              likeText.setSelected(true);
            }
            if (review.getLikeCount() > 0) {
              likeText.setText(String.valueOf(review.getLikeCount()));
            } else {
              likeText.setText(R.string.nb_review_label_like);
            }
            if (reviewListener != null) {
              reviewListener.onLikeClick(review);
            }
          }
        }
      });


      replyIcon.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Replying requires a logged-in user
          if (!UserSession.getInstance().isLoggedIn()) {
            DeepLinkNavigator.openLogin(v.getContext());
          } else {
            if (reviewListener != null) {
              reviewListener.onReplyClick(review);
            }
          }
        }
      });
    }

    void bind(SolnevelReview review) {
      this.review = review;
      SolnevelReviewUser author = this.review.getAuthor();
      SolnevelReviewUser recipient = this.review.getRecipient();
      // When either user is null, nothing is rebound, so a recycled row keeps its previous text.
      if (author != null && recipient != null) {

        String authorNick;
        String targetNick;

        // When both flags are true, bare nicknames are used, without the " (Author)" suffix that
        // User.getName adds for owners.
        if ( (review.isVerified()!= null ? review.isVerified() : false)  && Boolean.TRUE.equals(review.isDeleted())) {
          authorNick = author.getNickname();
          targetNick = recipient.getNickname();
        } else {
          authorNick = author.getName();
          targetNick = recipient.getName();
        }
        userNameText.setText(buildReplyText(itemView.getContext(), authorNick, targetNick, this.review.getContent()));
        contentText.setText(review.getContent());
        timeText.setText(DateFormatter.getRelativeTime(itemView.getContext(), this.review.getCreatedAt()));
        if (this.review.getLikeCount() > 0) {
          likeText.setText(String.valueOf(this.review.getLikeCount()));
        } else {
          likeText.setText(R.string.nb_review_label_like);
        }
        likeText.setSelected(review.isLiked());
      }
    }

    /**
     * Builds "<author> <reply label> <target>". Each name gets a blue ClickableSpan only when it
     * is non-empty, and LinkMovementMethod is set so the TextView passes taps to the spans.
     */
    private CharSequence buildReplyText(Context context, String authorStr, String targetNick, String content) {
      SpannableStringBuilder ss = new SpannableStringBuilder();

      ss.append(authorStr);
      if (ss.length() > 0) {
        ss.setSpan(new ClickableSpan() {
          @Override
          public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#4676A9"));
          }

          @Override
          public void onClick(View widget) {
            if (userListener != null && review.getAuthor() != null) {
              userListener.onReplyUserClick((User) review.getAuthor());
            }
          }
        }, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userNameText.setMovementMethod(LinkMovementMethod.getInstance());
      }

      String replyStr = context.getString(R.string.nb_label_reply);
      ss.append(" ").append(replyStr).append(" ");
      // start records the offset after author, space, label and space, so the second span covers
      // only the target name: a 3-character author and a label of length L put start at 3 + 1 + L
      // + 1.
      int start = ss.length();
      ss.append(targetNick);
      if (ss.length() > start) {
        ss.setSpan(new ClickableSpan() {
          @Override
          public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#4676A9"));
          }

          @Override
          public void onClick(View widget) {
            if (userListener != null && review.getRecipient() != null) {
              // The flag stays set on the cached recipient object after this tap.
              User recipient = (User) review.getRecipient();
              recipient.setByReply(true);
              userListener.onReplyUserClick(recipient);
            }
          }
        }, start, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userNameText.setMovementMethod(LinkMovementMethod.getInstance());
      }

      return ss;
    }
  }
}
