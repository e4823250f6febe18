/*
 * Shows a paged list of reviews for one item, identified by business line, review source and
 * related id taken from the launching intent, and lets a logged-in user like, reply to or post
 * reviews. onCreate wires the views and listeners, then refresh resets offset and calls
 * loadReviews, which fetches pages of 20 and either replaces or appends the adapter's data;
 * scrolling near the end calls loadReviews again while the loading flag is clear. Replies go
 * through a lazily built bottom dialog, while sends from sendMessageView use its tag as the review
 * being answered. Both post a Review built from the activity's ids and patch the adapter with the
 * server's result, and every request runs on the io scheduler with results delivered on the main
 * thread.
 */
package com.solnevel.living.review;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solnevel.android.view.EmptyContentView;
import com.solnevel.android.view.SolnevelRecyclerView;
import com.solnevel.android.view.SolnevelToolbar;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.api.BaseApi;
import com.solnevel.living.api.requests.LikeRequest;
import com.solnevel.living.base.R;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseActivity;

import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class ActivityReviewsList extends BaseActivity {

    SolnevelToolbar toolbar;
    SwipeRefreshLayout swipeRefreshLayout;
    SolnevelRecyclerView recyclerView;
    FrameLayout writeReviewLayout;
    ReviewAdapter reviewsAdapter;
    EmptyContentView emptyView;
    BottomSendMessageView sendMessageView;
    /**
     * Ids read from the intent extras; each defaults to 0, and onCreate finishes the activity
     * unless the first three are all positive.
     */
    int businessLine;
    int reviewSource;
    int relatedId;
    /**
     * When positive, passed as an extra argument to getReviews; 0 keeps the plain request.
     */
    int highlightId;
    /**
     * Start index of the next page; reset to 0 by refresh and advanced by 20 after each page
     * arrives, so pages are requested at 0, 20, 40 and so on.
     */
    int offset;
    /**
     * Set when a page request starts and cleared on completion or error; the load-more listener
     * checks it so page requests don't overlap.
     */
    boolean loading;
    /**
     * Current page request, kept so refresh can cancel it before starting over.
     */
    Subscription loadSubscription;
    /**
     * Keyed by the review being answered; the send handler removes the entry for the tagged review
     * once its send request has been started.
     */
    ArrayMap<SolnevelReview, String> pendingReplies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nb_activity_reviews_list);
        toolbar = (SolnevelToolbar) findViewById(R.id.toolbar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        recyclerView = (SolnevelRecyclerView) findViewById(R.id.rv_comments);
        writeReviewLayout = (FrameLayout) findViewById(R.id.fl_write_review);
        sendMessageView = new BottomSendMessageView(this);
        // Without an intent the ids stay 0, which makes the check at the end of onCreate finish
        // the activity.
        if(getIntent() != null) {
            businessLine = getIntent().getIntExtra("INTENT_KEY_BUSINESS_LINE", 0);
            reviewSource = getIntent().getIntExtra("INTENT_KEY_REVIEW_SOURCE", 0);
            relatedId = getIntent().getIntExtra("INTENT_KEY_RELATED_ID", 0);
            highlightId = getIntent().getIntExtra("INTENT_KEY_HIGHLIGHT_ID", 0);
            // The write-review entry is shown only for business lines that ReviewHelper accepts as
            // reviewable.
            writeReviewLayout.setVisibility(ReviewHelper.isReviewableType(this, businessLine) ? View.VISIBLE : View.GONE);
        }
        pendingReplies = new ArrayMap<>();
        emptyView = new EmptyContentView(this);
        emptyView.setText(getString(R.string.nb_msg_no_comments));
        reviewsAdapter = new ReviewAdapter();
        recyclerView.setAdapter(reviewsAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLoadMoreListener(new SolnevelRecyclerView.OnLoadMoreListener() {
            // After the first page offset is 20; with 20 reviews in the adapter, 20 <= 20 allows
            // another page, while a short first page of 15 gives 20 > 15 and stops paging.
            @Override
            public void onLoadMore(RecyclerView.Adapter adapter) {
                // only page further while no request is running
                if (!loading && ActivityReviewsList.this.offset <= reviewsAdapter.getReviewCount()) {
                    loadReviews();
                }
            }
        }, 5);

        reviewsAdapter.setReviewListener(new ReviewAdapter.ReviewActionListener() {

            // These fields persist across clicks because this one listener instance serves every
            // row: the dialog and its input are built once, and replyReview tracks the latest
            // target.
            Dialog dialog;
            BottomSendMessageView replyInput;
            SolnevelReview replyReview;

            // Guests are sent to login before any dialog is built; on first use the dialog and
            // input are created, and later clicks reuse them, resetting only replyReview, the hint
            // and the text.
            @Override
            public void onReplyClick(SolnevelReview review) {
                if (review != null) {
                    AnalyticsTracker.trackEvent("moviedetails-btn-reply", String.valueOf(review.getId()));
                }
                if (!UserSession.getInstance().isLoggedIn()) {
                    DeepLinkNavigator.openLogin(ActivityReviewsList.this);
                    return;
                }
                if (dialog == null) {
                    dialog = new Dialog(ActivityReviewsList.this, R.style.NBReviewBottomReplyDialogTheme);
                    replyInput = new BottomSendMessageView(ActivityReviewsList.this);
                    replyInput.setOnSendListener(new BottomSendMessageView.OnSendListener() {
                        @Override
                        public void onSend(String content) {
                            // replyReview is read when send is pressed, so it names the review
                            // chosen by the most recent reply click.
                            if (replyReview != null) {
                                AnalyticsTracker.trackEvent("moviedetails-btn-send", String.valueOf(replyReview.getId()));
                            }
                            // Null, empty or whitespace-only content is dropped before any loading
                            // state or request.
                            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                                return;
                            }

                            // The reply body comes from Review.createReview with replyReview as
                            // the target, and the subscription is handed to unSubscribeOnDestroy
                            // below.
                            showLoading(true, null);
                            Subscription call = ApiClient.create(BaseApi.class)
                                    .postReview(Review.createReview(businessLine, reviewSource, relatedId, replyReview, content, null))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            onReplyPosted((Review) o);
                                        }

                                        public void onReplyPosted(final Review resultReview) {

                                            // The dialog is dismissed and the adapter patched
                                            // inside the hideLoading callback. A reply to a reply
                                            // (parent id above 0) is located through that parent
                                            // id, as in the send path below; otherwise the
                                            // answered review itself is replaced with the server's
                                            // result.
                                            hideLoading(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    if (replyReview != null) {
                                                        if (replyReview.getParentId() > 0) {
                                                            reviewsAdapter.replaceReviewById(resultReview, replyReview.getParentId());
                                                        } else {
                                                            reviewsAdapter.replaceReview(resultReview, replyReview);
                                                        }
                                                    } else {
                                                        ((Timber) null).e("currentReview is null");
                                                    }
                                                }
                                            });

                                        }
                                    }, new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            onReplyFailed((Throwable) o);
                                        }

                                        public void onReplyFailed(Throwable throwable) {
                                            final Throwable error = throwable;
                                            hideLoading(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A ban dialog takes precedence; the generic failure
                                                    // toast appears only when ReviewHelper reports that
                                                    // none was shown.
                                                    if (!ReviewHelper.showBanDialogIfNeeded(ActivityReviewsList.this, error)) {
                                                        Toast.makeText(ActivityReviewsList.this, R.string.nb_review_msg_submit_failed, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    });
                            unSubscribeOnDestroy(call);
                        }
                    });
                    // The input fills the dialog's width and wraps its height, and the window is
                    // then pinned to the bottom at full width.
                    dialog.setContentView(replyInput, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if (dialog.getWindow() != null) {
                        WindowManager.LayoutParams windowParam = dialog.getWindow().getAttributes();
                        windowParam.gravity = Gravity.BOTTOM;
                        windowParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        dialog.getWindow().setAttributes(windowParam);
                    }
                    // Tapping outside closes the dialog without sending.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // Posted so the keyboard request runs after this show callback
                            // returns, once the dialog window is showing with the input in it.
                            replyInput.post(new Runnable() {
                                @Override
                                public void run() {
                                    replyInput.showKeyboard();
                                }
                            });
                        }
                    });
                }
                // Set before show so the send callback and the @name hint match this click; the
                // text is cleared so an earlier draft doesn't carry over.
                replyReview = review;
                replyInput.setHint("@" + review.getAuthor().getName());
                replyInput.setText(null);
                dialog.show();
            }

            @Override
            public void onLikeClick(SolnevelReview review) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    DeepLinkNavigator.openLogin(ActivityReviewsList.this);
                    return;
                }
                Subscription call = ApiClient.create(BaseApi.class)
                        .postLikeReview(review.getId(), new LikeRequest(review.isLiked()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                onLiked((Void) o);
                            }

                            public void onLiked(Void aVoid) {

                            }
                        }, new Action1() {
                            @Override
                            public void call(Object o) {
                                onLikeFailed((Throwable) o);
                            }

                            public void onLikeFailed(Throwable throwable) {

                            }
                        });
                unSubscribeOnDestroy(call);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts paging from the first page.
                refresh();
            }
        });

        sendMessageView.setOnSendListener(new BottomSendMessageView.OnSendListener() {
            @Override
            public void onSend(String content) {
                // The tag holds the review being answered, or null for a new top-level review;
                // with businessLine 1, source 2 and tag id 9 the label is 1-2-9, and with no tag
                // it is 1-2-null.
                AnalyticsTracker.trackEvent("CommentsList-Send",
                        String.format(Locale.getDefault(), "%1$d-%2$d-%3$s",
                                businessLine, reviewSource,
                                sendMessageView.getTag() == null ? null : String.valueOf(((SolnevelReview) sendMessageView.getTag()).getId())));

                // The analytics event above fires even for blank input; blank content stops here
                // with no request.
                if (content.trim().length() == 0) {
                    return;
                }
                showLoading(true, null);
                // The body uses getCurrentText rather than the content argument, and the tagged
                // review is zipped in with Observable.just so the result arrives paired with the
                // target captured now, before the tag is cleared at the end of this handler.
                Subscription call = Observable.zip(ApiClient.create(BaseApi.class)
                                .postReview(createReview((SolnevelReview) sendMessageView.getTag(), sendMessageView.getCurrentText())),
                        Observable.just((SolnevelReview) sendMessageView.getTag()), new Func2() {
                            @Override
                            public Object call(Object o, Object o1) {
                                return toPair((Review) o, (SolnevelReview) o1);
                            }

                            public Pair<Review, SolnevelReview> toPair(Review review, SolnevelReview parentReview) {
                                return new Pair<>(review, parentReview);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                onReviewSent((Pair) o);
                            }

                            public void onReviewSent(final Pair<Review, SolnevelReview> result) {
                                hideLoading(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With a target, the posted reply replaces it or, for a
                                        // reply to a reply, is placed by its parent id; with no
                                        // target, the list scrolls to position 0 and the new
                                        // review is added at the top.
                                        if (result.second != null) {
                                            if (result.second.getParentId() > 0) {
                                                reviewsAdapter.replaceReviewById(result.first, result.second.getParentId());
                                            } else {
                                                reviewsAdapter.replaceReview(result.first, result.second);
                                            }
                                        } else {
                                            recyclerView.scrollToPosition(0);
                                            reviewsAdapter.addReviewAtTop(result.first);
                                        }
                                    }
                                });
                            }
                        }, new Action1() {
                            @Override
                            public void call(Object o) {
                                onSendFailed((Throwable) o);
                            }

                            public void onSendFailed(Throwable throwable) {
                                // Loading is hidden first and the ban dialog or toast is shown
                                // right away, whereas the reply dialog shows them inside the
                                // hideLoading callback.
                                hideLoading(null);
                                if (!ReviewHelper.showBanDialogIfNeeded(ActivityReviewsList.this, throwable)) {
                                    Toast.makeText(ActivityReviewsList.this, R.string.nb_review_msg_submit_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                // This send is handed to unSubscribeOnStop, while the other requests in this class
                // use unSubscribeOnDestroy.
                unSubscribeOnStop(call);
                // Clearing the tag and its pending entry right after subscribing makes the next
                // send a top-level review unless a new target is tagged; the zipped pair still
                // holds the old target.
                if (sendMessageView.getTag() != null) {
                    pendingReplies.remove(sendMessageView.getTag());
                    sendMessageView.setTag(null);
                }
                sendMessageView.hideKeyboard();
            }
        });

        writeReviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a click tag chosen by business line, then opens the post screen with the
                // same three ids.
                AnalyticsTracker.trackClick(ReviewHelper.getWriteReviewLogTag(businessLine));
                ActivityPostReview.start(ActivityReviewsList.this, businessLine, reviewSource, relatedId);
            }
        });

        // All three ids must be positive before the title is set and the first load starts;
        // otherwise the activity closes at once.
        if (businessLine > 0 && reviewSource > 0 && relatedId > 0) {
            toolbar.getTitle().setText(ReviewHelper.getListTitle(this, businessLine));
            refresh();
        } else {
            finish();
        }
    }

    /**
     * Builds the request body for the send path. With a target it is a reply (type 2) addressed to
     * the target's author; without one it is a top-level review (type 1). For example, answering
     * review 7 whose parent is 3 gives relatedReviewId 3 and replyId 7, while answering top-level
     * review 3 gives relatedReviewId 3 and no replyId.
     */
    private Review createReview(SolnevelReview review, String content) {
        Review result = new Review();
        result.setBusinessLine(businessLine);
        result.setReviewSource(reviewSource);
        result.setRelatedId(relatedId);
        if (review != null) {
            result.setType(2);
            // a reply to a reply is attached to the top-level review
            if (review.getParentId() > 0) {
                result.setRelatedReviewId(review.getParentId());
                result.setReplyId(review.getId());
            } else{
                result.setRelatedReviewId(review.getId());
            }
            result.setReviewedUserId(review.getAuthor().getId());
        } else {
            result.setType(1);
        }
        result.setContent(content);
        return result;
    }

    /**
     * Shows the swipe spinner, which the load's completion or error callback turns off; offset 0
     * makes the first page replace the adapter's data.
     */
    private void refresh() {
        // a page still loading would land on the reset list
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        offset = 0;
        swipeRefreshLayout.setRefreshing(true);
        loadReviews();
    }

    /**
     * Requests 20 reviews starting at offset, adding highlightId when it is positive; the two
     * branches differ only in that argument. The loading flag is raised here and lowered in the
     * completion and error callbacks, not after each page.
     */
    private void loadReviews() {
        loading = true;
        if (highlightId > 0) {
            loadSubscription = ApiClient.create(BaseApi.class)
                    .getReviews(businessLine, reviewSource, relatedId, offset, 20, highlightId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onReviewsLoaded((List) o);
                        }

                        public void onReviewsLoaded(List<Review> reviews) {
                            // Offset 0 means a fresh load, so the adapter's data is replaced and
                            // the empty view is shown only for a null or empty first page; later
                            // pages are appended.
                            if (offset == 0) {
                                reviewsAdapter.setReviews(reviews);
                                if (reviews == null || reviews.size() == 0) {
                                    recyclerView.setEmptyView(emptyView);
                                } else {
                                    recyclerView.setEmptyView(null);
                                }
                            } else {
                                reviewsAdapter.addReviews(reviews);
                            }
                            // Advances by the full page size even when fewer reviews arrive, so a
                            // page of 15 still moves offset from 0 to 20.
                            offset += 20;
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onLoadFailed((Throwable) o);
                        }

                        public void onLoadFailed(Throwable throwable) {
                            // An error still clears the spinner and the loading flag so a later
                            // refresh or scroll can retry; offset is left unchanged.
                            throwable.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            swipeRefreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    });
        } else {
            loadSubscription = ApiClient.create(BaseApi.class)
                    .getReviews(businessLine, reviewSource, relatedId, offset, 20)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onReviewsLoaded((List) o);
                        }

                        public void onReviewsLoaded(List<Review> reviews) {
                            if (offset == 0) {
                                reviewsAdapter.setReviews(reviews);
                                if (reviews == null || reviews.size() == 0) {
                                    recyclerView.setEmptyView(emptyView);
                                } else {
                                    recyclerView.setEmptyView(null);
                                }
                            } else {
                                reviewsAdapter.addReviews(reviews);
                            }
                            offset += 20;
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onLoadFailed((Throwable) o);
                        }

                        public void onLoadFailed(Throwable throwable) {
                            throwable.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            swipeRefreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    });
        }
        // Whichever branch ran, the stored page subscription is handed to unSubscribeOnDestroy.
        unSubscribeOnDestroy(loadSubscription);

    }
}
