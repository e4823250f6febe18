package com.solnevel.living.review;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

public class ActivityReviewSchemeMatcher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();
        try {
            String path = data.getPath();
            if (path.matches("^/reviews/\\d+$")) {
                if (data.getQueryParameter("related_id") != null && data.getQueryParameter("business_line") != null) {
                    int relatedId = Integer.valueOf(data.getQueryParameter("related_id"));
                    int businessLine = Integer.valueOf(data.getQueryParameter("business_line"));
                    // source defaults to 2 and redirect_profile defaults to true.
                    int reviewSource = data.getQueryParameter("source") != null ? Integer.parseInt(data.getQueryParameter("source")) : 2;
                    boolean isFromOffer = data.getBooleanQueryParameter("redirect_profile", true);
                    ActivityReviews.start(this, businessLine, reviewSource, relatedId, isFromOffer);
                } else {
                    // The regex guarantees that the last segment is digits.
                    ActivityReviewDetails.start(this, Integer.valueOf(data.getLastPathSegment()));
                }
            } else if (path.matches("^/anonymous/reviews/\\d+$")) {
                ActivityReviewDetails.start(this, Integer.valueOf(data.getLastPathSegment()), 5);
            } else if (path.matches("^/reviews+$") && data.getQueryParameter("related_id") != null && data.getQueryParameter("business_line") != null) {
                int relatedId = Integer.valueOf(data.getQueryParameter("related_id"));
                int businessLine = Integer.valueOf(data.getQueryParameter("business_line"));
                int reviewSource = data.getQueryParameter("source") != null ? Integer.parseInt(data.getQueryParameter("source")) : 2;
                boolean isFromOffer = data.getBooleanQueryParameter("redirect_profile", true);
                ActivityReviews.start(this, businessLine, reviewSource, relatedId, isFromOffer);
            }

        } catch (Exception e) {
        } finally {
            // Runs on every path. A missing URI or a number that fails to parse throws, the empty
            // catch swallows it, and nothing is opened.
            finish();
        }
    }
}
