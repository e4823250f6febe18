/*
 * Shows a paginated list of reviews for one related item, lets the user post top-level reviews or
 * replies, and lets them like reviews. onCreate reads the business line, review source and related
 * id from the launching intent, and it closes the screen unless all three are positive. It then
 * starts the first page load through refreshLayout_reset. Pages of 20 come from
 * getCompositeReviews, and the offset field decides whether a result replaces the list or is
 * appended to it. The reply target travels on the send view's tag from the reply click to onSend,
 * and unsent text is kept per target in drafts while the keyboard is hidden.
 */
package com.solnevel.living.review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevel.android.view.EmptyContentView;
import com.solnevel.android.view.SolnevelRecyclerView;
import com.solnevel.android.view.SolnevelToolbar;
import com.solnevel.living.api.BaseApi;
import com.solnevel.living.api.requests.LikeRequest;
import com.solnevel.living.base.R;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.living.event.ReviewEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Also receives clicks on review authors from the adapter, and opens their profiles only when
 * redirectProfile allows it.
 */
public class ActivityReviews extends BaseActivity implements ReviewAdapter.UserClickListener
{
    SolnevelToolbar toolbar;

    TextView headerText;

    SwipeRefreshLayout refreshLayout;

    SolnevelRecyclerView commentsList;

    BottomSendMessageView sendView;

    View dimView;

    /**
     * Tri-state: null until the first keyboard event, so the first shown or hidden callback always
     * applies its changes; after that it only flips on a real change.
     */
    Boolean dimVisible;

    ReviewAdapter adapter;

    EmptyContentView emptyView;

    /**
     * Business line, source and related id identify the review thread, and each is sent with every
     * load, post and analytics event.
     */
    int businessLine;

    int reviewSource;

    /**
     * Starts from the intent's count and rises by one per successful post; it is returned to the
     * caller as the activity result.
     */
    int commentCount;

    int relatedId;

    /**
     * When positive, loads use the highlight variant of getCompositeReviews and the header link is
     * opened with this id; start() never sets it, so it stays 0 there.
     */
    int highlightId;

    /**
     * Start index of the next page to request. It is 0 for a fresh list and grows by 20 after each
     * successful page, whatever the page's real size.
     */
    int offset;

    /**
     * Set when a page request starts and cleared only on its error or completion, so load-more
     * cannot fire overlapping requests.
     */
    boolean loading;

    Subscription loadSubscription;

    /**
     * Defaults to true when the intent lacks the extra.
     */
    boolean redirectProfile;

    // drafts
    ArrayMap<SolnevelReview, String> drafts;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nb_activity_reviews);
        toolbar = (SolnevelToolbar) findViewById(R.id.toolbar);
        headerText = (TextView) findViewById(R.id.tv_header_content);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.nr_blue_primary));
        commentsList = (SolnevelRecyclerView) findViewById(R.id.rv_comments);
        commentsList.setNestedScrollingEnabled(false);
        sendView = (BottomSendMessageView) findViewById(R.id.bsmv);
        // Set once here; later keyboard callbacks change only the dim view and cursor.
        sendView.setMaskVisible(false);
        dimView = findViewById(R.id.v_dim);
        drafts = new ArrayMap<>();
        emptyView = new EmptyContentView(this);
        emptyView.setText(getString(R.string.nb_msg_no_comments));
        adapter = new ReviewAdapter();
        adapter.setUserListener(this);
        commentsList.setAdapter(adapter);
        commentsList.setLoadMoreListener(new SolnevelRecyclerView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(RecyclerView.Adapter adapter)
            {
                // Offset advances by a full 20 per page, so a short page ends paging: after a
                // first page of 12 reviews the offset is 20, and 20 > 12 stops further loads,
                // while a full page of 20 gives 20 <= 20 and loads again.
                if (!loading && offset <= ActivityReviews.this.adapter.getReviewCount())
                {
                    loadReviews();
                }
            }
        }, 5);
        adapter.setReviewListener(new ReviewAdapter.ReviewActionListener()
        {
            @Override
            public void onReplyClick(SolnevelReview review)
            {
                AnalyticsTracker.trackEvent("CommentsList-Reply",
                        String.format(Locale.getDefault(), "%1$d-%2$d-%3$d", businessLine,
                                reviewSource, review.getId()));
                // The tag holds the reply target until send or keyboard hide; onSend and
                // buildReview read it to decide between a reply and a top-level review.
                sendView.setTag(review);
                sendView.setHint("@" + review.getAuthor().getName());

                // Restores unsent text the user typed earlier for this same review.
                if (drafts.containsKey(review))
                {
                    sendView.setText(drafts.get(review));
                }

                sendView.showKeyboard();
            }

            @Override
            public void onLikeClick(SolnevelReview review)
            {
                AnalyticsTracker.trackEvent("CommentsList-Like",
                        String.format(Locale.getDefault(), "%1$d-%2$d-%3$d", businessLine,
                                reviewSource, review.getId()));
                // Fire-and-forget: both the result and any error are ignored, and the list is not
                // changed here.
                Subscription subscription = ApiClient.create(BaseApi.class)
                        .postLikeReview(review.getId(), new LikeRequest(review.isLiked()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>()
                                {
                                    @Override
                                    public void call(Void aVoid)
                                    {
                                        // nothing to do
                                    }
                                },
                                new Action1<Throwable>()
                                {
                                    @Override
                                    public void call(Throwable throwable)
                                    {
                                    }
                                });
                // Ties the request to onStop, so leaving the screen drops a pending like.
                unSubscribeOnStop(subscription);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refreshLayout_reset();
            }
        });

        sendView.setOnSendListener(new BottomSendMessageView.OnSendListener()
        {
            @Override
            public void onSend(String text)
            {
                AnalyticsTracker.trackEvent("CommentsList-Send",
                        String.format(Locale.getDefault(), "%1$d-%2$d-%3$s", businessLine,
                                reviewSource, sendView.getTag() == null ? null : String.valueOf(
                                        ((SolnevelReview) sendView.getTag()).getId())));

                // process request
                if (text.trim().length() == 0)
                {
                    return;
                }

                showLoading(true, null);

                Observable<Review> netReview = ApiClient.create(BaseApi.class)
                        .postReview(buildReview((SolnevelReview) sendView.getTag(),
                                sendView.getCurrentText()));
                // Captures the reply target now, because the tag is cleared a few lines below,
                // before the network result arrives; zip pairs the posted review with it. The
                // value is null for a top-level review.
                Observable<SolnevelReview> parent = Observable.just(
                        (SolnevelReview) sendView.getTag());

                Subscription subscription = Observable.zip(netReview, parent, new Func2<Review, SolnevelReview, Pair<Review,
                        SolnevelReview>>()
                {
                    @Override
                    public Pair<Review, SolnevelReview> call(Review review, SolnevelReview parent)
                    {
                        return new Pair<>(review, parent);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Pair<Review, SolnevelReview>>()
                {
                    @Override
                    public void call(final Pair<Review, SolnevelReview> pair)
                    {
                        hideLoading(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ReviewEvent event = new ReviewEvent(relatedId, businessLine, 0);

                                if (pair.second != null)
                                {
                                    // A target with a parent id is itself a reply, so the adapter
                                    // is updated through that parent's id; otherwise the target is
                                    // the top-level review that was replied to.
                                    if (pair.second.getParentId() > 0)
                                    {
                                        adapter.replaceReviewById(pair.first, pair.second.getParentId());
                                    }
                                    else
                                    {
                                        adapter.replaceReview(pair.first, pair.second);
                                    }
                                }
                                else
                                {
                                    // A new top-level review is placed first, so the list is
                                    // scrolled to the top to show it.
                                    commentsList.scrollToPosition(0);
                                    adapter.addReviewAtTop(pair.first);
                                }

                                commentCount++;
                                // Posts one added review for this related id, and updates the
                                // result so the caller gets the new total; e.g. a start count of 4
                                // returns 5 after one post.
                                event.setChangedCount(1);
                                EventBus.getDefault().post(event);

                                Intent data = new Intent();
                                data.putExtra("REQUEST_DATA_OF_REVIEWS_COUNT", commentCount);
                                setResult(RESULT_OK, data);
                            }
                        });
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable error)
                    {
                        hideLoading((Runnable) null);
                        // A ban dialog, when shown, replaces the generic failure toast.
                        if (!ReviewHelper.showBanDialogIfNeeded(ActivityReviews.this, error))
                        {
                            Toast.makeText(ActivityReviews.this, R.string.nb_review_msg_submit_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                unSubscribeOnStop(subscription);

                // Clearing the tag before hiding the keyboard means onKeyboardHidden has no target
                // to store the just-sent text under as a draft.
                if (sendView.getTag() != null)
                {
                    drafts.remove((SolnevelReview) sendView.getTag());
                    sendView.setTag(null);
                }

                sendView.hideKeyboard();
            }
        });
        // Tapping the dimmed area behind the input closes the keyboard, which resets the input in
        // onKeyboardHidden.
        dimView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendView.hideKeyboard();
            }
        });
        setupKeyboardListener();

        if (getIntent() != null)
        {
            businessLine = getIntent().getIntExtra("INTENT_KEY_BUSINESS_LINE", 0);
            reviewSource = getIntent().getIntExtra("INTENT_KEY_REVIEW_SOURCE", 0);
            relatedId = getIntent().getIntExtra("INTENT_KEY_RELATED_ID", 0);
            redirectProfile = getIntent().getBooleanExtra("INTENT_KEY_REDIRECT_PROFILE", true);
            commentCount = getIntent().getIntExtra("INTENT_KEY_COMMENT_COUNT", 0);
            highlightId = getIntent().getIntExtra("INTENT_KEY_HIGHLIGHT_ID", 0);
            // Every id must be positive; otherwise control falls through to finish(). No list is
            // loaded then.
            if (businessLine > 0 && reviewSource > 0 && relatedId > 0)
            {
                toolbar.getTitle().setText(ReviewHelper.getListTitle(this, businessLine));
                refreshLayout_reset();
                return;
            }
        }
        finish();
    }

    /**
     * Sets no comment count or highlight id, so both default to 0 in onCreate.
     */
    public static void start(Context context, int businessLine, int reviewSource, int relatedId, boolean redirectProfile) {
        Intent intent = new Intent(context, ActivityReviews.class);
        intent.putExtra("INTENT_KEY_BUSINESS_LINE", businessLine);
        intent.putExtra("INTENT_KEY_REVIEW_SOURCE", reviewSource);
        intent.putExtra("INTENT_KEY_RELATED_ID", relatedId);
        intent.putExtra("INTENT_KEY_REDIRECT_PROFILE", redirectProfile);
        context.startActivity(intent);
    }

    @Override
    protected void onKeyboardShown(int height)
    {
        // Only a change from hidden or unknown to shown does anything, so repeated shown events
        // are ignored.
        if (dimVisible == null || !dimVisible)
        {
            dimVisible = true;
            dimView.setVisibility(View.VISIBLE);
            sendView.showCursor();
        }
    }

    @Override
    protected void onKeyboardHidden()
    {
        // The reset runs only on a change to hidden or on the first event.
        if (dimVisible == null || dimVisible)
        {
            dimVisible = false;
            dimView.setVisibility(View.GONE);

            // save draft
            if (sendView.getTag() != null)
            {
                // Stores the current text under the reply target so reopening the reply restores
                // it.
                drafts.put((SolnevelReview) sendView.getTag(), sendView.getCurrentText());
            }

            sendView.hideCursor();
            // Clearing the tag makes the next send a top-level review unless a reply is clicked
            // again.
            sendView.setTag(null);
            sendView.clearText();
            sendView.setHint(getString(R.string.nb_hint_post_review));
        }
    }

    private void bindBusinessLine(final BusinessLineData businessLineData) {
        // A missing header or empty content hides the header text instead of showing an empty
        // view.
        if (businessLineData == null || TextUtils.isEmpty(businessLineData.content)) {
            headerText.setVisibility(View.GONE);
        } else {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(businessLineData.content);
            headerText.setOnClickListener(v -> onBusinessLineClick(businessLineData, v));
        }
    }

    private void onBusinessLineClick(BusinessLineData businessLineData, View v) {
        String scheme = businessLineData.scheme;
        // Without a scheme the click does nothing.
        if (!TextUtils.isEmpty(scheme)) {
            CommonUtils.openUriHighlight(v.getContext(), scheme, highlightId);
        }
    }

    private Review buildReview(SolnevelReview reply, String content)
    {
        Review review = new Review();
        review.setBusinessLine(businessLine);
        review.setReviewSource(reviewSource);
        review.setRelatedId(relatedId);

        // Type 2 marks a reply and type 1 a top-level review. Replies always point at a top-level
        // review: replying to review 7 whose parent is 3 gives related review 3 and reply id 7,
        // while replying to top-level review 3 gives related review 3 and no reply id.
        if (reply != null)
        {
            review.setType(2);
            if (reply.getParentId() > 0)
            {
                review.setRelatedReviewId(reply.getParentId());
                review.setReplyId(reply.getId());
            }
            else
            {
                review.setRelatedReviewId(reply.getId());
            }
            // The author of the clicked review is recorded as the user being answered, even when
            // the thread's top-level review is someone else's.
            review.setReviewedUserId(reply.getAuthor().getId());
        }
        else
        {
            review.setType(1);
        }
        review.setContent(content);
        return review;
    }

    private void refreshLayout_reset()
    {
        // Resetting offset to 0 makes the next result replace the list instead of appending to it.
        // Any pending page request is dropped so its result cannot land on the reset list.
        if (loadSubscription != null)
        {
            loadSubscription.unsubscribe();
        }
        offset = 0;
        refreshLayout.setRefreshing(true);
        loadReviews();
    }

    private void loadReviews()
    {
        // Cleared only by the error or completion callbacks below, not when a page arrives.
        loading = true;
        // Both branches handle results the same way; only the highlight id argument differs.
        if (highlightId > 0) {
            loadSubscription = ApiClient
                    .create(BaseApi.class)
                    .getCompositeReviews(businessLine, reviewSource, relatedId, offset, 20, highlightId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CompositeReviews>() {

                        @Override
                        public void call(CompositeReviews result) {
                            List<Review> reviews = result.reviews;
                            // Offset 0 means a reset, so the header is bound and the list is
                            // replaced; it also shows the empty view when the first page has no
                            // reviews.
                            if (offset == 0) {
                                bindBusinessLine(result.businessLineData);
                                adapter.setReviews(reviews);
                                if (reviews == null || reviews.size() == 0) {
                                    commentsList.setEmptyView(emptyView);
                                } else {
                                    commentsList.setEmptyView(null);
                                }
                            } else {
                                adapter.addReviews(reviews);
                            }
                            // Moved after the result is applied, so the offset 0 check above still
                            // sees the page that was requested.
                            offset += 20;
                        }
                    }, new Action1<Throwable>() {

                        @Override
                        public void call(Throwable throwable) {
                            // On error the offset is left as it was, so the next load-more asks
                            // for the same page again.
                            refreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            refreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    });
        } else {
            loadSubscription = ApiClient
                    .create(BaseApi.class)
                    .getCompositeReviews(businessLine, reviewSource, relatedId, offset, 20)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CompositeReviews>() {

                        @Override
                        public void call(CompositeReviews result) {
                            List<Review> reviews = result.reviews;
                            if (offset == 0) {
                                bindBusinessLine(result.businessLineData);
                                adapter.setReviews(reviews);
                                if (reviews == null || reviews.size() == 0) {
                                    commentsList.setEmptyView(emptyView);
                                } else {
                                    commentsList.setEmptyView(null);
                                }
                            } else {
                                adapter.addReviews(reviews);
                            }
                            offset += 20;
                        }
                    }, new Action1<Throwable>() {

                        @Override
                        public void call(Throwable throwable) {
                            refreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            refreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    });
        }
        // Ties the request to onDestroy rather than onStop, unlike likes and posts, so a page load
        // keeps running while the screen is stopped.
        unSubscribeOnDestroy(loadSubscription);
    }

    @Override
    public void onUserClick(User user) {
        // With redirectProfile false, author clicks are ignored.
        if (redirectProfile) {
            DeepLinkNavigator.openUserProfile(this, user.getId());
        }
    }

    @Override
    public void onReplyUserClick(User user) {
        // Reply-user clicks follow the same redirectProfile rule as author clicks.
        if (redirectProfile) {
            DeepLinkNavigator.openUserProfile(this, user.getId());
        }
    }
}
