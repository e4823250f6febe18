/*
 * Maps an integer review type to the titles, hints, flags and analytics tags the review screens
 * use, and recognises one server error that should bring up a ban dialog. Each lookup is a switch
 * on the type, and a type outside its cases falls back to the reviews title, false or null,
 * depending on the method. All methods are stateless statics that do not call one another.
 */
package com.solnevel.living.review;

import android.content.Context;
import android.view.View;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solnevel.android.restfulapi.review.model.ReviewError;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.living.base.R;
import com.solnevel.living.base.analytics.AnalyticsTracker;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

public class ReviewHelper {
    /**
     * Type 2 gets the comments title; types 1, 3, 4 and any other value get the reviews title, so
     * the explicit cases match the fallback.
     */
    public static String getListTitle(Context context, int type) {
        switch (type) {
            case 1:
            case 3:
            case 4:
                return context.getString(R.string.nb_review_list_title_reviews);
            case 2:
                return context.getString(R.string.nb_review_list_title_comments);
        }

        return context.getString(R.string.nb_review_list_title_reviews);
    }

    /**
     * Returns a boxed value that is never null; only types 1, 3, 4 and 8 give true.
     */
    public static Boolean isReviewableType(Context context, int type) {
        switch (type) {
            case 1:
            case 3:
            case 4:
            case 8:
                return true;
        }
        return false;
    }

    /**
     * Returns null for type 2 and for unknown types, so callers have to handle a missing title.
     */
    public static String getRateTitle(Context context, int type) {
        switch (type) {
            case 1:
                return context.getString(R.string.nb_review_list_title_reviews);
            case 3:
            case 4:
            case 8:
                return context.getString(R.string.nb_review_title_rate);
        }
        return null;
    }

    /**
     * Returns null for any type other than 1, 2, 3, 4 and 8.
     */
    public static String getPostHint(Context context, int type) {
        switch (type) {
            case 1:
                return context.getString(R.string.nb_review_post_hint_buy_sell);
            case 2:
                return context.getString(R.string.nb_review_post_hint_news);
            case 3:
                return context.getString(R.string.nb_review_post_hint_movie);
            case 4:
                return context.getString(R.string.nb_review_post_hint_poi);
            case 8:
                return context.getString(R.string.nb_review_post_hint_home_service);
        }
        return null;
    }

    /**
     * Boxed, never null; true only for types 4 and 8.
     */
    public static Boolean isPoiOrHomeService(Context context, int type) {
        if (type == 4 || type == 8) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only after showing the ban dialog, which happens for an HTTP 400 whose JSON
     * body parses to a ReviewError with code 2. Every other throwable, status or body returns
     * false with no dialog, which leaves the caller to handle the error itself.
     */
    public static boolean showBanDialogIfNeeded(Context context, Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            if (httpException.getMessage() != null) {
                // Stays 0 if reading the status throws, so the 400 check below then fails.
                int responseCode = 0;
                try {
                    responseCode = httpException.code();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (responseCode == 400) {
                    try {
                        // Reads and parses the error body here. Jackson's parse errors are
                        // IOExceptions, so a malformed body is caught below and gives false.
                        ReviewError error = new ObjectMapper().readValue(httpException.response().errorBody().string(), ReviewError.class);
                        if (error != null && 2 == error.getCode()) {
                            DialogHelper.showNegativeDialog(
                                    context,
                                    null,
                                    context.getString(R.string.nb_ban_comment),
                                    context.getString(R.string.nb_ban_comment_ok),
                                    null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AnalyticsTracker.trackClick("Blacklist-Ok");
                                        }
                                    }, null);
                            return true;
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * This and the two tag lookups below know only type 4; every other type returns null, which
     * PhotoSelectAdapter passes to the tracker as is.
     */
    public static String getWriteReviewLogTag(int type) {
        switch (type) {
            case 4:
                return "poireviewlist-writereview";
        }
        return null;
    }

    public static String getCancelLogTag(int type) {
        switch (type) {
            case 4:
                return "poireviewedit-cancel";
        }
        return null;
    }

    public static String getAddPhotoLogTag(int type) {
        switch (type) {
            case 4:
                return "poireviewedit-addphoto";
        }
        return null;
    }
}
