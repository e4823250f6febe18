/*
 * Shows one review under a business-line header, and lets the user like it, reply through a bottom
 * input bar, or open the linked article and the notification screen. onCreate reads the review id
 * and business line from the intent, builds the views and the adapter, and then loadReview fetches
 * a composite payload whose review and header are bound into the list. The business line id, share
 * URL, related id and source type are shared fields: the bind methods fill them, and buildReview
 * copies them into outgoing replies. The reply bar opens on a reply click and closes on back, on a
 * tap on the list, or after a successful post.
 */
package com.solnevel.living.review;

import android.content.Context;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevel.android.uikit.statusview.EmptyView;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.uikit.toolbar.ToolbarButton;
import com.solnevel.android.view.SolnevelRecyclerView;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.api.requests.LikeRequest;
import com.solnevel.living.base.R;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.living.base.view.BubblePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

public class ActivityReviewDetails extends BaseActivity implements View.OnTouchListener, ReviewAdapter.UserClickListener {
    private ToolbarButton moreButton;
    private MultiStateView stateView;
    private SolnevelRecyclerView recyclerView;
    private BottomSendMessageView sendMessageView;

    private View headerView;
    private TextView headerText;

    private ReviewAdapter adapter;
    private int reviewId;
    /**
     * The review being answered. showReplyInput sets it after attaching the send listener, and the
     * listener reads it only when send fires, so a post goes to the review whose reply button was
     * clicked last.
     */
    private SolnevelReview replyTarget;
    /**
     * Written by both bindReview and bindHeader; loadReview binds the header second, so the
     * header's scheme overwrites the review's.
     */
    private String shareUrl;
    private BubblePopupWindow tipPopup;

    /**
     * Last pointer position. It moves forward on every move event, so each move adds only the step
     * taken since the previous event.
     */
    private float touchDownX;
    private float touchDownY;

    /**
     * Total path length on each axis rather than net displacement, so a finger that wiggles back
     * and forth still builds up distance.
     */
    private float moveDistanceX;
    private float moveDistanceY;

    private long touchDownTime;
    /**
     * Copied from the loaded review so that buildReview can attach them to replies.
     */
    private int relatedId;
    private int sourceType;

    /**
     * Starts at -1 when launched without a business line, and is replaced by bindReview once a
     * review loads.
     */
    private int businessLineId;

    /**
     * Delegates with -1, the same value handleIntent uses when the extra is absent.
     */
    public static void start(Context context, int reviewId) {
        start(context, reviewId, -1);
    }

    public static void start(Context context, int reviewId, int businessLine) {
        Intent intent = new Intent(context, ActivityReviewDetails.class);
        intent.putExtra("intent_key_group_review_id", reviewId);
        intent.putExtra("intent_key_group_business_line_id", businessLine);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nb_activity_review_details);
        handleIntent(getIntent());
        initViews();
        initList();
    }

    /**
     * With a null intent both fields keep their defaults of 0, so businessLineId is then 0 rather
     * than -1.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            reviewId = intent.getIntExtra("intent_key_group_review_id", 0);
            businessLineId = intent.getIntExtra("intent_key_group_business_line_id", -1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed so the tip bubble does not outlive the visible activity.
        if (tipPopup != null) {
            tipPopup.dismissBubble();
        }
    }

    private void initViews() {
        moreButton = (ToolbarButton) findViewById(R.id.tb_more);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityReviewDetails.this);
                builder.setItems(new String[]{getString(R.string.nb_view_article),
                        getString(R.string.nr_label_notification)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        // Item 0 opens the share URL only after one has loaded. Item 1 opens
                        // notifications for topic 9 after tracking the click.
                        if (position == 0) {
                            if (!TextUtils.isEmpty(shareUrl)) {
                                CommonUtils.openUriHighlight(ActivityReviewDetails.this, shareUrl, reviewId);
                            }
                        } else if (position == 1) {
                            AnalyticsTracker.trackClick("ReviewDetail-Notification");
                            DeepLinkNavigator.openNotificationsByTopic(ActivityReviewDetails.this, 9, true);
                        }
                    }
                });
                builder.show();
            }
        });

        stateView = (MultiStateView) findViewById(R.id.multi_state_view);
        recyclerView = (SolnevelRecyclerView) findViewById(R.id.rv_review_details);
        sendMessageView = (BottomSendMessageView) findViewById(R.id.rl_send_message_view);
        // view states: 0 content, 1 error, 2 empty, 3 loading
        stateView.setViewForState(new LoadingView(this), 3, true);
        // Tapping the error view reloads the page through loadReview.
        ErrorView errorView = new ErrorView(this);
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                loadReview();
            }
        });
        stateView.setViewForState(errorView, 1);
        // State 2 is used when the server answers 404, and it shows the rejected-review hint.
        final EmptyView emptyView = new EmptyView(this);
        emptyView.setStatusText(R.string.nuk_review_details_hint_rejected);
        stateView.setViewForState(emptyView, 2);
        // The header is inflated into a wrapper that has the default background, and the wrapper
        // becomes the list header; headerView itself still gets its click listener in bindHeader.
        LinearLayout container = new LinearLayout(this);
        container.setBackgroundColor(ContextCompat.getColor(this, R.color.nb_default_background));
        headerView = LayoutInflater.from(this).inflate(R.layout.nb_review_header_view, container, false);
        headerText = (TextView) headerView.findViewById(R.id.tv_header_content);
        container.addView(headerView);
        recyclerView.setHeaderView(container);
        // Lets onTouch notice taps on the list and close the reply bar.
        recyclerView.setOnTouchListener(this);
    }

    private void initList() {
        adapter = new ReviewAdapter();
        adapter.setReviewListener(new ReviewAdapter.ReviewActionListener() {

            @Override
            public void onReplyClick(final SolnevelReview review) {
                // The label joins 5, 2 and the review id, so review 42 gives "5-2-42".
                AnalyticsTracker.trackEvent("CommentsList-Reply", String.format(Locale.getDefault(), "%d-%d-%d", 5, 2, review.getId()));
                showReplyInput(review);
            }

            @Override
            public void onLikeClick(final SolnevelReview review) {
                AnalyticsTracker.trackEvent("CommentsList-Like", String.format(Locale.getDefault(), "%d-%d-%d", 5, 2, review.getId()));
                // The request carries the review's current liked flag, and a success needs no
                // further work. On failure a toast is shown, the liked flag is flipped and the
                // list is redrawn.
                Subscription subscription = ReviewRequests
                        .likeReview(businessLineId, review.getId(), new LikeRequest(review.isLiked()))
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Toast.makeText(ActivityReviewDetails.this, R.string.nb_review_msg_submit_failed, Toast.LENGTH_SHORT).show();
                                review.setId(review.getLikeCount() + (review.isLiked() ? -1 : 1));
                                review.setLiked(!review.isLiked());
                                adapter.notifyDataSetChanged();
                            }
                        });
                // Tied to onStop, so a like still in flight is dropped when the activity stops.
                unSubscribeOnStop(subscription);
            }
        });
        recyclerView.setAdapter(adapter);
        loadReview();
    }

    public void loadReview() {
        // Shows the loading state first; every retry from the error view comes back through here.
        stateView.setViewState(3);
        unSubscribeOnDestroy(ReviewRequests
                .fetchCompositeReview(businessLineId, reviewId)
                .subscribe(new Action1<Response<CompositeReview>>() {
                    @Override
                    public void call(Response<CompositeReview> response) {
                        // A success shows content and binds the review before the header. A 404
                        // shows the empty state. Any other code throws inside the success action,
                        // which RxJava 1 sends to the error action, so the error view appears and
                        // a tap on it retries.
                        if (response.isSuccessful()) {
                            stateView.setViewState(0);
                            bindReview(response.body().getReview());
                            bindHeader(response.body().getBusinessLineData());
                        } else if (response.code() == 404) {
                            stateView.setViewState(2);
                        } else {
                            throw new RuntimeException("The request failed and the response code was " + response.code());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        stateView.setViewState(1);
                    }
                }));
    }

    private void bindHeader(final BusinessLineData data) {
        headerText.setText(data.getContent());
        shareUrl = data.getScheme();
        if ((businessLineId == 2 || businessLineId == 5 || businessLineId == 7) && !TextUtils.isEmpty(shareUrl)) {
            moreButton.setVisibility(View.VISIBLE);
            showNotifyTip();
        }
        // The whole header opens the same share URL as the first menu item.
        this.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(shareUrl)) {
                    CommonUtils.openUriHighlight(ActivityReviewDetails.this, shareUrl, reviewId);
                }
            }
        });
    }

    private void bindReview(final Review review) {
        if (review != null) {
            // businessLineId is replaced by the review's getRating value, and that value is then
            // used for likes, posts and buildReview.
            businessLineId = review.getRating();
            shareUrl = review.getBusinessLineScheme();
            if ((businessLineId == 2 || businessLineId == 5 || businessLineId == 7) && !TextUtils.isEmpty(shareUrl)) {
                moreButton.setVisibility(View.VISIBLE);
                showNotifyTip();
            }
            if ((businessLineId == 5 && !Boolean.TRUE.equals(review.isVerified())) || businessLineId == 2 || businessLineId == 7) {
                adapter.setUserListener(this);
            } else {
                adapter.setUserListener(null);
            }
            relatedId = review.getRelatedId();
            sourceType = review.getReviewSource();
            // The adapter is given a list that holds only the loaded review.
            List<Review> reviews = new ArrayList<>();
            reviews.add(review);
            adapter.setReviews(reviews);
        } else {
            // A successful response that carries no review still ends in the error state.
            stateView.setViewState(1);
        }
    }

    private void showNotifyTip() {
        // The bubble is built only while the window has focus, so a bind that finishes before
        // focus arrives shows no tip.
        if (hasWindowFocus()) {
            tipPopup = new BubblePopupWindow(this, DisplayUtil.dpToPx(this, 10.0f), R.string.nb_notification_tip);
            tipPopup.showAtAnchor(moreButton, DisplayUtil.dpToPx(this, 4.5f), DisplayUtil.dpToPx(this, 36.0f), 3000, "com.solnevel.living.review.IS_SHOW_COMMENTS_NOTIFY_TIP");
        }
    }

    private void showReplyInput(final SolnevelReview review) {
        // A user who is not logged in is sent to login, and the bar stays hidden with replyTarget
        // unchanged.
        if (!UserSession.getInstance().isLoggedIn()) {
            DeepLinkNavigator.openLogin(this);
            return;
        }
        // Each call replaces the previous send listener.
        sendMessageView.setOnSendListener(new BottomSendMessageView.OnSendListener() {
            @Override
            public void onSend(String content) {
                AnalyticsTracker.trackEvent("CommentsList-Send", "5-2");
                // Content made only of whitespace is dropped after the analytics event has been
                // recorded.
                if (content.trim().length() == 0) {
                    return;
                }
                showLoading(true, null);
                Subscription subscription = ReviewRequests.postReview(businessLineId, buildReview(replyTarget, content))
                        .subscribe(new Action1<Review>() {
                            @Override
                            public void call(final Review review) {
                                hideLoading(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A reply to a nested reply (parentId above 0) replaces by
                                        // the parent id, and a reply to a top-level review
                                        // replaces that review. With no target, the new review is
                                        // inserted at the top after scrolling to position 0.
                                        if (replyTarget != null) {
                                            if (replyTarget.getParentId() > 0) {
                                                adapter.replaceReviewById(review, replyTarget.getParentId());
                                            } else {
                                                adapter.replaceReview(review, replyTarget);
                                            }
                                        } else {
                                            recyclerView.scrollToPosition(0);
                                            adapter.addReviewAtTop(review);
                                        }
                                        sendMessageView.hideKeyboard();
                                        sendMessageView.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(final Throwable throwable) {
                                hideLoading(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The ban dialog helper goes first, and the generic toast
                                        // appears only when the helper showed nothing.
                                        if (!ReviewHelper.showBanDialogIfNeeded(ActivityReviewDetails.this, throwable)) {
                                            Toast.makeText(ActivityReviewDetails.this, R.string.nb_review_msg_submit_failed, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                            }
                        });
                // Tied to onDestroy, so a post survives onStop, unlike a like.
                unSubscribeOnDestroy(subscription);
            }
        });
        sendMessageView.setVisibility(View.VISIBLE);
        sendMessageView.showKeyboard();
        // The hint addresses the target's author by name, and any earlier text is cleared.
        this.replyTarget = review;
        sendMessageView.setHint("@" + review.getAuthor().getName());
        sendMessageView.setText(null);
    }

    /**
     * Type 2 marks a reply and type 1 a top-level review. Replying to review 7 whose parentId is 3
     * gives relatedReviewId 3 and replyId 7. Replying to top-level review 3 (parentId 0) gives
     * relatedReviewId 3 and no replyId.
     */
    private Review buildReview(SolnevelReview parent, String content) {
        Review review = new Review();
        review.setBusinessLine(businessLineId);
        review.setReviewSource(sourceType);
        review.setRelatedId(relatedId);
        if (parent != null) {
            review.setType(2 /* Reply */);
            if (parent.getParentId() > 0) {
                review.setRelatedReviewId(parent.getParentId());
                review.setReplyId(parent.getId());
            } else {
                review.setRelatedReviewId(parent.getId());
            }
            review.setReviewedUserId(parent.getAuthor().getId());
        } else {
            review.setType(1 /* Top level */);
        }
        review.setContent(content);
        return review;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the bar is visible only hides it and returns false without calling super, so
        // the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && sendMessageView.getVisibility() == View.VISIBLE) {
            sendMessageView.setVisibility(View.GONE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Counts a tap when the finger lifts within 200 ms and the travel on each axis stays under
     * 20 px. A tap closes the reply bar and consumes the up event. Every other event returns false
     * so the list keeps scrolling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                moveDistanceX = 0;
                moveDistanceY = 0;
                touchDownTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP: {
                long dt = System.currentTimeMillis() - touchDownTime;
                // Moves of 8 px and then 9 px on X within 150 ms add up to 17 px, which counts as
                // a tap. A third move of 5 px would bring it to 22, making it a scroll that falls
                // through to return false.
                if (dt < 200 && moveDistanceX < 20 && moveDistanceY < 20) {
                    if (sendMessageView.getVisibility() == View.VISIBLE) {
                        sendMessageView.hideKeyboard();
                        sendMessageView.setVisibility(View.GONE);
                    }
                    return true;
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                moveDistanceX += Math.abs(event.getX() - touchDownX);
                moveDistanceY += Math.abs(event.getY() - touchDownY);
                touchDownX = event.getX();
                touchDownY = event.getY();
            }
            break;
        }
        return false;
    }

    @Override
    public void onUserClick(User user) {
        // Both the author and the reply-to user open the same profile screen by id.
        DeepLinkNavigator.openUserProfile(this, user.getId());
    }

    @Override
    public void onReplyUserClick(User user) {
        DeepLinkNavigator.openUserProfile(this, user.getId());
    }
}
