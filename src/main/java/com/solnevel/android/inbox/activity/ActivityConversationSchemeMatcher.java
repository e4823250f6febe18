/*
 * Receives deep links and routes them by URI path to the chat, the blocked-users list or the
 * conversation lists, then finishes itself without showing any UI. A conversation link without a
 * query opens a chat with the user id in the path. With a query, the link's listing details are
 * parsed and passed to ActivityChat.startWithListing.
 */
package com.solnevel.android.inbox.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.solnevel.living.base.utils.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityConversationSchemeMatcher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri deepLink = getIntent().getData();
        if (deepLink != null) {
            String path = deepLink .getPath();
            // For example, "/users/42/conversation" with no query opens a chat with attendee 42.
            if(path.matches("^/users/(\\d+)/conversation$")) {
                Pattern pattern = Pattern.compile("^/users/(\\d+)/conversation$");
                Matcher matcher = pattern.matcher(path);
                if (TextUtils.isEmpty(deepLink.getQuery())) {
                    // find() must run before group(1). Since the whole path already matched, it
                    // succeeds.
                    matcher.find();
                    ActivityChat.startWithAttendee(ActivityConversationSchemeMatcher.this,Integer.valueOf(matcher.group(1)));
                    finish();
                    return;
                }
                // type, price and relatedId are required. If one is missing or not a number, the
                // parse throws, the exception is caught and no chat opens. For example,
                // "?type=3&price=1.5&relatedId=7" parses fully.
                if (matcher.find()) {
                    try {
                    int type = Integer.parseInt(deepLink.getQueryParameter("type"));
                    int receiverId = Integer.valueOf(matcher.group(1));
                    String title = deepLink.getQueryParameter("title");
                    Float price = Float.parseFloat(deepLink.getQueryParameter("price"));
                    String image = deepLink.getQueryParameter("image");
                    String scheme = deepLink.getQueryParameter("scheme");
                    String hint = deepLink.getQueryParameter("hint");
                    Integer relatedId = Integer.parseInt(deepLink.getQueryParameter("relatedId"));
                    ActivityChat.startWithListing(ActivityConversationSchemeMatcher.this,receiverId,type,title,image,price,relatedId,scheme,hint);
                    } catch (NumberFormatException | NullPointerException e) {
                        // Malformed link: nothing is opened.
                    }
                }
            } else if (path.matches("^/blockedusers$")) {
                BlockedListActivity.start(ActivityConversationSchemeMatcher.this);
            } else if (path.matches("^/conversations$")) {
                // An item_id key with an empty value opens the plain chat list, a numeric value
                // opens that item's buyer list, and no item_id key opens main tab 3.
                if (deepLink.getQueryParameterNames() != null && deepLink.getQueryParameterNames().contains("item_id")) {
                    if (deepLink.getQueryParameter("item_id") == null || deepLink.getQueryParameter("item_id").length() == 0) {
                        ActivityBuyAndSellChatList.startChatList(this);
                    } else {
                        try {
                            ActivityBuyAndSellChatList.startChatListForItem(this, Integer.parseInt(deepLink.getQueryParameter("item_id")));
                        } catch (NumberFormatException e) {
                            // Malformed item id: nothing is opened.
                        }
                    }
                } else {
                    CommonUtils.openMainTab(this, 3);
                }
            }
        }


        // Also reached after an unmatched path or a caught parse error, so the screen closes in
        // those cases too.
        finish();
    }
}
