/*
 * Routes a deep link to a screen, with no screen of its own. It reads the launching intent's data
 * URI, picks a branch by host and then by a regular expression on the path, and starts the
 * matching screen. A host or path that matches nothing starts nothing. Any exception is printed
 * and swallowed, and the finally block always finishes this activity, so it never stays in the
 * back stack.
 */
package com.solnevel.property.pro.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solnevel.android.inbox.activity.ActivityAgentChat;
import com.solnevel.android.usercenter.login.presenter.LoginPresenter;
import com.solnevel.property.pro.home.activity.BuyMemberActivity;
import com.solnevel.property.pro.home.activity.BuyPostTopActivity;
import com.solnevel.property.pro.home.activity.FeaturedListingHomeActivity;
import com.solnevel.property.pro.list.activity.ChatPropertiesActivity;
import com.solnevel.property.pro.list.activity.CommercialRentalDetailsActivity;
import com.solnevel.property.pro.list.activity.CommercialSaleDetailsActivity;
import com.solnevel.property.pro.list.activity.RentalDetailsActivity;
import com.solnevel.property.pro.list.activity.SaleDetailsActivity;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.profile.activity.AutoRepostActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scheme进页面路由
 */
public class SchemeMatcherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // May be null; getHost then throws, the catch below absorbs it, and the activity just
        // finishes.
        Uri data = getIntent().getData();
        try {
            String schemeHost = data.getHost();
            String schemeUri = data.getPath();

            // Switching on a null host, as for a URI with no authority, throws and is caught the
            // same way.
            switch (schemeHost) {
                case "property":
                    // String.matches must cover the whole path, so a trailing slash or extra
                    // segment fails every branch.
                    if (schemeUri.matches("^/chatproperty$")) {
                        ChatPropertiesActivity.start(this);
                    } else if (schemeUri.matches("^/rental/properties/\\d+$")) {
                        // Example: /rental/properties/42 gives last segment "42" and id 42; a
                        // digit run too large for an int throws NumberFormatException, which is
                        // caught.
                        RentalDetailsActivity.startDetail(this, Integer.valueOf(data.getLastPathSegment()));
                    } else if (schemeUri.matches("^/sale/properties/\\d+$")) {
                        SaleDetailsActivity.start(this, Integer.valueOf(data.getLastPathSegment()));
                    } else if (schemeUri.matches("^/rental/commercial/properties/\\d+$")) {
                        CommercialRentalDetailsActivity.start(this, Integer.valueOf(data.getLastPathSegment()));
                    } else if (schemeUri.matches("^/sale/commercial/properties/\\d+$")) {
                        CommercialSaleDetailsActivity.start(this, Integer.valueOf(data.getLastPathSegment()));
                    } else if (schemeUri.matches("^/login$")) {
                        // Ends the current session, then restarts at SplashActivity, which, with
                        // no user logged in, starts the login flow.
                        new LoginPresenter().logoutWithActivity(this, null);
                        startActivity(new Intent(this, SplashActivity.class));
                    }
                    break;
                case "conversation":
                    if (schemeUri.matches("^/conversations$")) {
                        Intent mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("intent_key_tab_index", 3);
                        // CLEAR_TOP brings an existing MainActivity forward and closes the screens
                        // above it, and the tab index extra goes with it.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);
                    } else if (schemeUri.matches("^/users/(\\d+)/conversation")) {
                        String regex = "^/users/(\\d+)/conversation";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(schemeUri);
                        if (matcher.find()) {
                            // Example: /users/77/conversation gives group 1 "77" and chat user 77.
                            Integer chatUserId = Integer.valueOf(matcher.group(1));
                            ActivityAgentChat.startWithAttendee(this, chatUserId);
                        }
                    }
                    break;
                case "mylisting":
                    // Only the exact path /home matches, because matches() is a whole-string test.
                    if (schemeUri.matches("^/home")) {
                        CommonUtils.openListings(this, 1, 1);
                    }
                    break;
                case "buy":
                    if (schemeUri.matches("^/members")) {
                        BuyMemberActivity.start(this);
                    } else if (schemeUri.matches("^/reposts")) {
                        BuyPostTopActivity.start(this);
                    }
                    break;
                case "autorepost":
                    if (schemeUri.matches("^/reposts")) {
                        AutoRepostActivity.start(this, null);
                    }
                    break;

                // The path is ignored here; any URI with this host opens the screen.
                case "featuredlistings":
                    FeaturedListingHomeActivity.start(this);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }
}
