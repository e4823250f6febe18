/*
 * Exercises the review and comment screens against BackendServer. Helpers seed review documents
 * into its reviews collection, send synthetic swipes and answer the photo picker. Each test drives
 * the UI and then reads the stored documents back through stored to check what was posted. Links
 * followed with follow choose the screen and its extras. Lists fill asynchronously, so each check
 * after an action waits on row counts or toast text. Where two agents are created with newAgent,
 * the last one created is expected to be the author of whatever the UI posts.
 */
package com.solnevel.living.review;

import static com.solnevel.property.pro.list.ListingsTest.newAgent;
import static com.solnevel.property.pro.list.ListingsTest.row;
import static com.solnevel.property.pro.list.ListingsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.usercenter.UserCenterAppTest;
import com.solnevel.living.base.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import backend.BackendServer;

public class ReviewsTest extends UserCenterAppTest {

    /** A review (type 1) or, with a parent, a reply filed in the stand-in. */
    static ObjectNode review(int id, int businessLine, int relatedId, int authorId, String content, int parentId) {
        // The type is 1 for a top-level review and 2 for a reply, chosen by whether parentId is 0.
        // create_time is the current time, so reviews seeded later are never older than earlier
        // ones.
        ObjectNode review = BackendServer.current().collection("reviews").addObject()
                .put("id", id).put("business_line", businessLine).put("review_source", 1).put("related_id", relatedId)
                .put("type", parentId == 0 ? 1 : 2).put("author_user_id", authorId).put("content", content)
                .put("create_time", System.currentTimeMillis());
        // Every seeded review starts with an empty liker_ids array, which the like test expects to
        // become [122].
        review.putArray("liker_ids");
        // Replies also get related_review_id pointing at the parent and reviewed_user_id set to
        // the reply's own author. For example, review(12202, 2, 3102, 124, "Agreed", 12201) stores
        // related_review_id 12201 and reviewed_user_id 124.
        return parentId == 0 ? review : review.put("related_review_id", parentId).put("reviewed_user_id", authorId);
    }

    /** A quick sideways swipe, as the list hands it to its touch listener. */
    static void swipe(View.OnTouchListener listener, View view, float dx) {
        // All three events share one down time and one event time, so the gesture takes no time at
        // all.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Action 0 is ACTION_DOWN, which sits at x 10, while MOVE and UP sit at 10 + dx. So
            // swipe(..., 30f) travels from x 10 to x 40, with y fixed at 10.
            listener.onTouch(view, MotionEvent.obtain(now, now, action, action == 0 ? 10f : 10f + dx, 10f, 0));
        }
    }

    /** Taps the add-photo cell and answers the photo picker it opens with the photo. */
    static void choosePhoto(ActivityPostReview post, File photo) throws Exception {
        // The storage permission is granted first, so that the tap opens the picker directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The add-photo cell is row 0 of the upload grid.
        row(post, post.findViewById(R.id.rv_review_upload_photo), 0).findViewById(R.id.rl_add_photo).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(post).getNextStartedActivityForResult();
        // The picker must have been started with request code 233, and receiveResult hands the
        // answer back under that same request.
        assertEquals(233, picker.requestCode);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getPath());
        // The chosen paths go back as a string list under SELECTED_PHOTOS with RESULT_OK. The file
        // need not exist, and the failed-upload test relies on that.
        shadowOf(post).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", chosen));
    }

    @Test
    public void reviewLinksOpenTheListOrOneReview() throws Exception {
        // A reviews link with related_id and business_line opens the list screen with those values
        // as extras, and the review source extra comes out as 2.
        follow("solnevel://review/reviews/7?related_id=3101&business_line=2");
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityReviews.class.getName(), list.getComponent().getClassName());
        assertEquals(3101, list.getIntExtra("INTENT_KEY_RELATED_ID", 0));
        assertEquals(2, list.getIntExtra("INTENT_KEY_BUSINESS_LINE", 0));
        assertEquals(2, list.getIntExtra("INTENT_KEY_REVIEW_SOURCE", 0));

        // With no query parameters, the path's number becomes the group review id of the details
        // screen.
        follow("solnevel://review/reviews/7");
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityReviewDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(7, details.getIntExtra("intent_key_group_review_id", 0));

        follow("solnevel://review/anonymous/reviews/8");
        assertEquals(5, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getIntExtra("intent_key_group_business_line_id", 0));
    }

    @Test
    public void commentsPageOnScrollAndASentCommentGoesOnTop() throws Exception {
        newAgent(121, "Kim Lee");
        newAgent(120, "Lena Ong");
        // Twenty-three comments are seeded, so the first page shows 20 and scrolling loads the
        // remaining 3.
        for (int i = 1; i <= 23; i++) {
            review(12000 + i, 2, 3101, 121, "Comment " + i, 0);
        }
        ActivityReviews comments = follow("solnevel://review/reviews?related_id=3101&business_line=2&source=1", ActivityReviews.class);
        SwipeRefreshLayout refresh = comments.findViewById(R.id.srl);
        // Waits for both the full first page and the end of the refresh before reading the header
        // and rows.
        waitFor(() -> rows(comments.findViewById(R.id.rv_comments)) == 20 && !refresh.isRefreshing());
        assertEquals("Orchard Road gets a car-free Sunday each month", text(comments, R.id.tv_header_content));
        // Row 0 is Comment 23, the last one seeded, so the newest comment comes first.
        assertEquals("Comment 23", text(row(comments, comments.findViewById(R.id.rv_comments), 0), R.id.tv_content));

        RecyclerView list = comments.findViewById(R.id.rv_comments);
        // Scrolling far past the end makes the list load its next page.
        list.scrollBy(0, 10000);
        waitFor(() -> rows(comments.findViewById(R.id.rv_comments)) == 23);

        BottomSendMessageView send = comments.findViewById(R.id.bsmv);
        ((TextView) send.findViewById(R.id.et)).setText("Will the buses still run?");
        send.findViewById(R.id.tv_send).performClick();
        // Sending adds one row, making 24, and the new comment is placed at row 0.
        waitFor(() -> rows(comments.findViewById(R.id.rv_comments)) == 24);
        JsonNode posted = stored("reviews", "content", "Will the buses still run?");
        assertEquals(120, posted.path("author_user_id").asInt());
        assertEquals(3101, posted.path("related_id").asInt());
        assertEquals("Will the buses still run?", text(row(comments, list, 0), R.id.tv_content));
        // After one send, the result intent reports 1 under REQUEST_DATA_OF_REVIEWS_COUNT.
        assertEquals(1, shadowOf(comments).getResultIntent().getIntExtra("REQUEST_DATA_OF_REVIEWS_COUNT", 0));
    }

    @Test
    public void reviewsListLikesAndRepliesInTheBottomBar() throws Exception {
        newAgent(123, "Mona Tan");
        newAgent(122, "Nick Lim");
        review(12101, 4, 4102, 123, "Best chicken rice in town", 0);
        // The list screen is built directly with its three extras rather than reached through a
        // link.
        ActivityReviewsList reviews = Robolectric.buildActivity(ActivityReviewsList.class, new Intent()
                .putExtra("INTENT_KEY_BUSINESS_LINE", 4).putExtra("INTENT_KEY_REVIEW_SOURCE", 1)
                .putExtra("INTENT_KEY_RELATED_ID", 4102)).setup().get();
        waitFor(() -> rows(reviews.findViewById(R.id.rv_comments)) == 1);
        RecyclerView list = reviews.findViewById(R.id.rv_comments);

        // A like stores the signed-in agent's id 122 in liker_ids, so the test waits for exactly
        // [122] before expecting a count of 1 on the row.
        row(reviews, list, 0).findViewById(R.id.tv_like).performClick();
        waitFor(() -> stored("reviews", "id", "12101").path("liker_ids").toString().equals("[122]"));
        assertEquals("1", text(row(reviews, list, 0), R.id.tv_like));

        // On this screen, reply opens a dialog whose input hint names the author being replied to.
        row(reviews, list, 0).findViewById(R.id.iv_reply).performClick();
        Dialog bar = ShadowDialog.getLatestDialog();
        assertEquals("@Mona Tan", ((TextView) bar.findViewById(R.id.et)).getHint().toString());
        ((TextView) bar.findViewById(R.id.et)).setText("Agreed, go before noon");
        bar.findViewById(R.id.tv_send).performClick();
        // The reply appears as a second row. Its stored document has type 2 and points at review
        // 12101 and its author 123.
        waitFor(() -> rows(reviews.findViewById(R.id.rv_comments)) == 2);
        JsonNode reply = stored("reviews", "content", "Agreed, go before noon");
        assertEquals(2, reply.path("type").asInt());
        assertEquals(12101, reply.path("related_review_id").asInt());
        assertEquals(123, reply.path("reviewed_user_id").asInt());
        assertTrue(text(row(reviews, list, 1), R.id.tv_reply_user).startsWith("Nick Lim replied to Mona Tan"));
    }

    @Test
    public void reviewDetailsShowRepliesAndTakeOne() throws Exception {
        newAgent(125, "Omar Aziz");
        newAgent(124, "Pia Goh");
        BackendServer.current().collection("review_subjects").addObject().put("business_line", 2).put("related_id", 3102)
                .put("content", "A new park connector opens in Bishan").put("scheme", "https://news.example/articles/3102");
        review(12201, 2, 3102, 125, "Good news for walkers", 0);
        review(12202, 2, 3102, 124, "Agreed", 12201);

        // No review 12299 is seeded, so the details screen's state view is expected to reach state
        // 2.
        ActivityReviewDetails missing = follow("solnevel://review/reviews/12299", ActivityReviewDetails.class);
        waitFor(() -> ((MultiStateView) missing.findViewById(R.id.multi_state_view)).getViewState() == 2);

        ActivityReviewDetails details = follow("solnevel://review/reviews/12201", ActivityReviewDetails.class);
        // the list's header row comes first
        waitFor(() -> rows(details.findViewById(R.id.rv_review_details)) == 2);
        // Row 0 is the header, so the review is row 1 and its reply is row 2.
        RecyclerView list = details.findViewById(R.id.rv_review_details);
        assertEquals("A new park connector opens in Bishan", text(details, R.id.tv_header_content));
        assertEquals("Good news for walkers", text(row(details, list, 1), R.id.tv_content));
        assertEquals("Agreed", text(row(details, list, 2), R.id.tv_content));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tb_more).getVisibility());

        // Here, reply shows the bottom send bar inside the activity rather than a dialog.
        row(details, list, 1).findViewById(R.id.iv_reply).performClick();
        BottomSendMessageView bar = details.findViewById(R.id.rl_send_message_view);
        // a quick sideways swipe over the list is no tap: the bar stays
        swipe(details, list, 30f);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((TextView) bar.findViewById(R.id.et)).setText("Sundays only, though");
        bar.findViewById(R.id.tv_send).performClick();
        // The sent reply adds a third row, links to 12201 and hides the bar again.
        waitFor(() -> rows(details.findViewById(R.id.rv_review_details)) == 3);
        assertEquals(12201, stored("reviews", "content", "Sundays only, though").path("related_review_id").asInt());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void postingARefusesShortTextThenUploadsThePhotosAndPosts() throws Exception {
        newAgent(126, "Quinn Ho");
        // Nothing is seeded for related id 4101, so the screen only serves to open the post screen
        // from its write button.
        ActivityReviewsList reviews = Robolectric.buildActivity(ActivityReviewsList.class, new Intent()
                .putExtra("INTENT_KEY_BUSINESS_LINE", 4).putExtra("INTENT_KEY_REVIEW_SOURCE", 1)
                .putExtra("INTENT_KEY_RELATED_ID", 4101)).setup().get();
        reviews.findViewById(R.id.fl_write_review).performClick();
        ActivityPostReview post = open(ActivityPostReview.class);
        assertEquals(post.getString(R.string.nb_review_title_rate), text(post, R.id.tv_title));

        TextView text = post.findViewById(R.id.et_review);
        text.setText("Too short");
        post.findViewById(R.id.tv_submit).performClick();
        // This text is refused with the insufficient-comments toast, and nothing is sent.
        assertEquals(post.getString(R.string.nb_review_msg_insufficient_comments), ShadowToast.getTextOfLatestToast());

        File photo = File.createTempFile("stall", ".jpg");
        // Four bytes are written, so the chosen photo is a real file for the upload to read.
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        choosePhoto(post, photo);

        text.setText("The laksa stall upstairs is worth the queue");
        post.findViewById(R.id.tv_submit).performClick();
        // The post screen finishes only once both the photo upload and the post succeed.
        waitFor(post::isFinishing);
        JsonNode posted = stored("reviews", "content", "The laksa stall upstairs is worth the queue");
        assertEquals(126, posted.path("author_user_id").asInt());
        // The stored review's first image URL comes from the image service, which shows the photo
        // was uploaded before the review was posted.
        assertTrue(posted.path("images").get(0).path("url").asText().startsWith("https://image.service.example/img/"));
        assertEquals(post.getString(R.string.nb_review_msg_submit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(post).getResultIntent().hasExtra("INTENT_KEY_RESULT_REVIEW"));
    }

    @Test
    public void aPhotoThatFailsToUploadLeavesTheReviewToTryAgain() throws Exception {
        newAgent(127, "Rita Yeo");
        ActivityPostReview.start(host(), 4, 1, 4103);
        ActivityPostReview post = open(ActivityPostReview.class);
        // gone.jpg is never created in the cache directory, so its upload fails.
        choosePhoto(post, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg"));
        ((TextView) post.findViewById(R.id.et_review)).setText("Lovely hawker centre, very clean");
        post.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> post.getString(R.string.nb_review_msg_submit_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the submit button is still clickable for a retry, and no review with
        // this text is stored.
        assertTrue(post.findViewById(R.id.tv_submit).isClickable());
        assertEquals(null, stored("reviews", "content", "Lovely hawker centre, very clean"));
    }

    @Test
    public void aBannedUserIsToldSoInsteadOfPosting() throws Exception {
        newAgent(128, "Sam Chua");
        ((ObjectNode) storedUser(128)).put("review_banned", true);
        ActivityPostReview.start(host(), 1, 1, 1101);
        ActivityPostReview post = open(ActivityPostReview.class);
        ((TextView) post.findViewById(R.id.et_review)).setText("Seller never turned up for the deal");
        post.findViewById(R.id.tv_submit).performClick();
        String banned = post.getString(R.string.nb_ban_comment);
        // The dialog's decor view is searched for any view carrying the ban text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), banned) != null);
        assertEquals(null, stored("reviews", "content", "Seller never turned up for the deal"));
    }

    @Test
    public void aReplyThatCannotBeSentSaysSo() throws Exception {
        newAgent(129, "Tara Koh");
        review(12301, 2, 3103, 129, "Is the market open on Mondays?", 0);
        ActivityReviews comments = follow("solnevel://review/reviews?related_id=3103&business_line=2&source=1", ActivityReviews.class);
        RecyclerView list = comments.findViewById(R.id.rv_comments);
        waitFor(() -> rows(list) == 1);
        row(comments, list, 0).findViewById(R.id.iv_reply).performClick();
        // the comment is removed while the reply is written
        BackendServer.current().collection("reviews").remove(BackendServer.current().collection("reviews").size() - 1);
        BottomSendMessageView send = comments.findViewById(R.id.bsmv);
        ((TextView) send.findViewById(R.id.et)).setText("Only in the mornings");
        send.findViewById(R.id.tv_send).performClick();
        // Only the failure toast signals the outcome, so the test waits on its text.
        waitFor(() -> comments.getString(R.string.nb_review_msg_submit_failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
