/*
 * Builds in-app deep-link URIs and launches the activity that handles them. Most use the solnevel
 * scheme, with one authority per feature area. Each public open or pay method assembles a path and
 * optional query parameters with Uri.Builder, then passes the URI to openUri, openUriWithObject or
 * openUriForResult. Those three wrap it in an ACTION_VIEW intent and call resolveAndSetComponent,
 * which pins the intent to this app's own activity when one matches and reports whether anything
 * matched; when nothing does, a short toast is shown instead. Several screens first check
 * UserSession and send logged-out users to the login route.
 */
package com.solnevel.living.base.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.solnevel.android.restfulapi.poi.model.TopUpProductOrder;
import com.solnevel.android.restfulapi.promotion.model.order.GrouponOrder;
import com.solnevel.android.restfulapi.usercenter.model.Order;
import com.solnevel.living.account.UserSession;

import java.io.Serializable;
import java.util.List;

public class DeepLinkNavigator {

    /**
     * Starts whatever resolveAndSetComponent found for the URI. When nothing matched, no activity
     * starts and only the toast appears; the method returns nothing, so callers cannot tell the
     * two outcomes apart.
     */
    public static void openUri(Context context, Uri uri) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // CATEGORY_DEFAULT makes the query match only activities whose intent filters declare the
        // default category, which is the same set startActivity considers for an implicit intent.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uri);

        if (resolveAndSetComponent(context, intent)) {
            context.startActivity(intent);
        } else {
            // no activity can handle this link
            Toast.makeText(context,
                    "Need to add support for that.",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * Works like openUri but carries one extra object to the target screen; the pay methods below
     * use it to pass order data.
     */
    public static void openUriWithObject(Context context, Uri uri, Object extraObject) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uri);
        // The value is stored as a Serializable extra, so extraObject must be Serializable or
        // null. Any other type throws ClassCastException here, before resolution runs. The
        // receiving screen must use this exact key.
        intent.putExtra("INTENT_KEY_INTERNAL_REDIRECT_WITH_OBJECT",
                (Serializable) extraObject);

        if (resolveAndSetComponent(context, intent)) {
            context.startActivity(intent);
        } else {
            // no activity can handle this link
            Toast.makeText(context,
                    "Need to add support for that.",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Used only by openChatProperty. startActivityForResult exists only on Activity, so when the
     * URI resolves but context is not an Activity, nothing is launched and no toast is shown. The
     * result returns to that activity under requestCode.
     */
    private static void openUriForResult(Context context, Uri uri, int requestCode) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uri);

        if (resolveAndSetComponent(context, intent)) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        } else {
            // no activity can handle this link
            Toast.makeText(context,
                    "Need to add support for that.",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Asks PackageManager for every activity that accepts the intent, and changes the intent in
     * place. If an entry belongs to this app's package, the component is set explicitly; when
     * several do, the last one in the list wins. When there are matches but none from this app,
     * the intent stays implicit and the system picks among the other handlers. Returns true for
     * any non-empty list and false for an empty one.
     */
    public static boolean resolveAndSetComponent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);

        // prefer this app's own activity when it can handle the intent
        for(ResolveInfo info : infoList) {
            if (info.activityInfo.applicationInfo.packageName.equals(
                    context.getPackageName())) {
                intent.setComponent(new ComponentName(
                        info.activityInfo.applicationInfo.packageName,
                        info.activityInfo.name));
            }
        }

        return (infoList.size() > 0);
    }

    /**
     * Opens the transport direction screen. Each endpoint is optional and is added only when both
     * its latitude and longitude are non-null, so null coordinates leave that end out of the URI.
     */
    public static void openDirections(Context context,
                                      Double srcLat, Double srcLng, String srcLocationName,
                                      Double dstLat, Double dstLng, String dstLocationName) {

        // If CommonUtils.checkGooglePlayServices returns false, the method returns silently: no
        // URI is built and no toast is shown.
        if (!CommonUtils.checkGooglePlayServices(context)) {
            return;
        }

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("solnevel")
                .authority("transport")
                .appendPath("direction");

        // Example: srcLat 1.5 and srcLng 103.8 append startlat=1.5 and startlng=103.8 through
        // Double.toString, plus startname. If srcLng is null, none of the three parameters is
        // added, even when srcLocationName is set.
        if (srcLat != null && srcLng != null) {
            uriBuilder.appendQueryParameter("startlat", srcLat.toString());
            uriBuilder.appendQueryParameter("startlng", srcLng.toString());
            uriBuilder.appendQueryParameter("startname", srcLocationName);
        }

        if (dstLat != null && dstLng != null) {
            uriBuilder.appendQueryParameter("endlat", dstLat.toString());
            uriBuilder.appendQueryParameter("endlng", dstLng.toString());
            uriBuilder.appendQueryParameter("endname", dstLocationName);
        }

        openUri(context, uriBuilder.build());
    }

    public static void openLogin(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("solnevel")
                .authority("usercenter")
                .appendPath("login");

        openUri(context, uriBuilder.build());
    }

    /**
     * The channel is sent as decimal text, so 3 becomes channel=3. This is the only difference
     * from the plain openLogin URI.
     */
    public static void openLoginWithChannel(Context context, int channel) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("solnevel")
                .authority("usercenter")
                .appendPath("login")
                .appendQueryParameter(
                        "channel", String.valueOf(channel));

        openUri(context, uriBuilder.build());
    }

    /***
     * Open a user's conversation. If current user is not logged in. We will launch login activity instead
     */
    public static void openUserConversation(Context context, Integer userId) {

        // The login check runs before any URI is built, so a logged-out caller never reaches the
        // conversation route. The login URI says nothing about which screen was requested.
        if (!UserSession.getInstance().isLoggedIn()) {
            // if not logged in yet, route to login page
            openLogin(context);
        } else {
            // use user id to open a user conversation
            Uri.Builder uriBuilder = new Uri.Builder();
            // String.valueOf on a null userId gives the text null, so the path becomes
            // users/null/conversation instead of throwing.
            uriBuilder.scheme("solnevel")
                    .authority("conversation")
                    .appendPath("users")
                    .appendPath(String.valueOf(userId))
                    .appendPath("conversation");
            openUri(context, uriBuilder.build());
        }
    }

    public static void openBlockedUsers(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("solnevel")
                .authority("conversation")
                .appendPath("blockedusers");
        openUri(context, uriBuilder.build());
    }

    public static void openNotifications(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("solnevel")
                .authority("usercenter")
                .appendPath("notification");
        openUri(context, uriBuilder.build());
    }

    /**
     * topicType is sent as decimal text and interceptPage as true or false under is_highlight. For
     * example, topic 2 with interceptPage true gives notification?topic_type=2&is_highlight=true.
     */
    public static void openNotificationsByTopic(Context context, int topicType, boolean interceptPage) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("solnevel")
                .authority("usercenter")
                .appendPath("notification")
                .appendQueryParameter(
                        "topic_type", "" + topicType)
                .appendQueryParameter(
                        "is_highlight",
                        String.valueOf(interceptPage));

        openUri(context, uriBuilder.build());
    }

    /**
     * Login-gated in the same way as openMyPromotions, openMyFavorites and openMyPosts: a
     * logged-out user gets the plain login URI with no parameters.
     */
    public static void openMyOrders(Context context) {

        if (!UserSession.getInstance().isLoggedIn()) {
            // if not logged in yet, route to login page
            openLogin(context);
        } else {

            Uri.Builder uriBuilder = new Uri.Builder();

            uriBuilder.scheme("solnevel")
                    .authority("userapp")
                    .appendPath("myorder");
            openUri(context, uriBuilder.build());
        }
    }

    public static void openMyPromotions(Context context) {

        if (!UserSession.getInstance().isLoggedIn()) {
            // if not logged in yet, route to login page
            openLogin(context);
        } else {

            Uri.Builder uriBuilder = new Uri.Builder();

            uriBuilder.scheme("solnevel")
                    .authority("userapp")
                    .appendPath("mypromotion");
            openUri(context, uriBuilder.build());
        }
    }

    public static void openMyFavorites(Context context) {

        if (!UserSession.getInstance().isLoggedIn()) {
            // if not logged in yet, route to login page
            openLogin(context);
        } else {

            Uri.Builder uriBuilder = new Uri.Builder();

            uriBuilder.scheme("solnevel")
                    .authority("userapp")
                    .appendPath("myfavorite");
            openUri(context, uriBuilder.build());
        }
    }

    /**
     * Passes a null trace, so the resulting URI has no query string.
     */
    public static void openPromotion(Context context, Integer promotionId) {
        DeepLinkNavigator.openPromotionWithTrace(context, promotionId, null);
    }

    public static void openPromotionWithTrace(Context context, Integer promotionId, String traceId) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("promotion")
                .appendPath("promotions")
                .appendPath(String.valueOf(promotionId));

        // trace_id is added only for a non-empty traceId; a null and an empty string are treated
        // the same. The rental and group post trace methods follow the same rule.
        boolean isTraceValid = !TextUtils.isEmpty(traceId);
        if (isTraceValid) {
            uriBuilder.appendQueryParameter("trace_id", traceId);
        }

        openUri(context, uriBuilder.build());
    }

    public static void openMyPosts(Context context) {

        if (!UserSession.getInstance().isLoggedIn()) {
            // if not logged in yet, route to login page
            openLogin(context);
        } else {

            Uri.Builder uriBuilder = new Uri.Builder();

            uriBuilder.scheme("solnevel")
                    .authority("userapp")
                    .appendPath("mypost");
            openUri(context, uriBuilder.build());
        }
    }

    /**
     * Not login-gated, unlike the conversation route. A null userId becomes the path segment null.
     */
    public static void openBuySellProfile(Context context, Integer userId) {

        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("buysell")
                .appendPath("profile")
                .appendPath(String.valueOf(userId));
        openUri(context, uriBuilder.build());
    }

    public static void openFeedback(Context context, String tag) {

        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("usercenter")
                .appendPath("feedback");

        // A null or empty tag leaves the feedback URI with no query.
        if(!TextUtils.isEmpty(tag)){
            uriBuilder.appendQueryParameter("tag", tag);
        }

        openUri(context, uriBuilder.build());
    }

    public static void openRentalProperty(Context context, int propertyId) {
        DeepLinkNavigator.openRentalPropertyWithTrace(context, propertyId, null);
    }

    public static void openRentalPropertyWithTrace(Context context, int propertyId, String traceId) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("property")
                .appendPath("rental")
                .appendPath("properties")
                .appendPath(String.valueOf(propertyId));

        boolean isTraceValid = !TextUtils.isEmpty(traceId);
        if (isTraceValid) {
            uriBuilder.appendQueryParameter("trace_id", traceId);
        }

        openUri(context, uriBuilder.build());
    }

    /**
     * Has no trace variant; the path mirrors the rental one, with sale in place of rental.
     */
    public static void openSaleProperty(Context context, int propertyId) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("property")
                .appendPath("sale")
                .appendPath("properties")
                .appendPath(String.valueOf(propertyId));
        openUri(context, uriBuilder.build());
    }

    public static void openGroupPost(Context context, int groupPostId) {
        DeepLinkNavigator.openGroupPostWithTrace(context, groupPostId, null);
    }

    public static void openGroupPostWithTrace(Context context, int groupPostId, String traceId) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("group")
                .appendPath("posts")
                .appendPath(String.valueOf(groupPostId));

        boolean isTraceValid = !TextUtils.isEmpty(traceId);
        if (isTraceValid) {
            uriBuilder.appendQueryParameter("trace_id", traceId);
        }

        DeepLinkNavigator.openUri(context, uriBuilder.build());
    }

    public static void openGroup(Context context, int groupId) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("group")
                .appendPath("groups")
                .appendPath(String.valueOf(groupId));
        openUri(context, uriBuilder.build());
    }

    public static void openAuthorNews(Context context, int authorId) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("news")
                .appendPath("authors")
                .appendPath(String.valueOf(authorId));
        DeepLinkNavigator.openUri(context, uriBuilder.build());
    }

    /**
     * Login-gated. When the user is logged in, the URI always carries cleartop=true as a fixed
     * flag for the handling screen.
     */
    public static void openRedPacketHome(Context context) {
        if (!UserSession.getInstance().isLoggedIn()) {
            // if not logged in yet, route to login page
            DeepLinkNavigator.openLogin(context);
        } else {
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme("solnevel")
                    .authority("redpacket")
                    .appendPath("home")
                    .appendQueryParameter("cleartop", "true");
            DeepLinkNavigator.openUri(context, uriBuilder.build());
        }
    }

    /**
     * userId is a primitive int here, so the path segment is always a number, unlike the Integer
     * taken by openUserConversation.
     */
    public static void openUserProfile(Context context, int userId) {

        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("usercenter")
                .appendPath("users")
                .appendPath(String.valueOf(userId))
                .appendPath("profile");
        openUri(context, uriBuilder.build());
    }

    public static void openMyPointCenter(Context context){
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("usercenter")
                .appendPath("mypointcenter");
        openUri(context, uriBuilder.build());
    }

    public static void openWriters(Context context) {
        DeepLinkNavigator.openFollowing(context, "writers");
    }

    /**
     * Login-gated. A null or empty showTab falls back to writers, so openFollowing(context, null)
     * and openWriters(context) build the same URI.
     */
    public static void openFollowing(Context context, String showTab) {

        if (!UserSession.getInstance().isLoggedIn()) {
            // if not logged in yet, route to login page
            openLogin(context);
        } else {

            Uri.Builder uriBuilder = new Uri.Builder();

            uriBuilder.scheme("solnevel")
                    .authority("usercenter")
                    .appendPath("following")
                    .appendQueryParameter(
                            "show_tab",
                            (TextUtils.isEmpty(showTab)
                                    ? "writers"
                                    : showTab));

            openUri(context, uriBuilder.build());
        }
    }

    /**
     * authorId becomes text through string concatenation, which gives the same decimal form as the
     * String.valueOf calls elsewhere.
     */
    public static void openSocialMediaAuthor(Context context, int authorId) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("socialmedia")
                .appendPath("authors")
                .appendPath("" + authorId);
        openUri(context, uriBuilder.build());
    }

    /**
     * This uses the nestiapro scheme rather than solnevel, so it only resolves if something
     * registers that scheme.
     */
    public static void openChatProperty(Context context, int requestCode) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("nestiapro")
                .authority("property")
                .appendPath("chatproperty");

        // This is the only route that goes through openUriForResult, so it launches only from an
        // Activity context, and the opened screen's result comes back to that activity under
        // requestCode.
        openUriForResult(context, uriBuilder.build(), requestCode);
    }

    /**
     * The payment authority serves these plain screens and also the pay routes below, which carry
     * an order object.
     */
    public static void openBankCards(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("payment")
                .appendPath("bankcards");
        DeepLinkNavigator.openUri(context, uriBuilder.build());
    }

    public static void openTopUp(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("payment")
                .appendPath("topup");
        DeepLinkNavigator.openUri(context, uriBuilder.build());
    }

    public static void openWechatPayment(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("payment")
                .appendPath("wechat");
        DeepLinkNavigator.openUri(context, uriBuilder.build());
    }

    public static void openReturnGuide(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("umbrella")
                .appendPath("returnguide");
        DeepLinkNavigator.openUri(context, uriBuilder.build());
    }

    /**
     * order_no and cabinet_no are each added only when non-empty; with both null, the URI is just
     * umbrella/opencabinet. openCabinetCanceled applies the same rule to the canceled path.
     */
    public static void openCabinetOpen(Context context, String orderNo, String cabinetNo) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("umbrella")
                .appendPath("opencabinet");

        boolean isOrderNOValid = !TextUtils.isEmpty(orderNo);
        if (isOrderNOValid) {
            uriBuilder.appendQueryParameter("order_no",
                    orderNo);
        }

        boolean isCabinetNOValid = !TextUtils.isEmpty(cabinetNo);
        if (isCabinetNOValid) {
            uriBuilder.appendQueryParameter("cabinet_no",
                    cabinetNo);
        }
        DeepLinkNavigator.openUri(context, uriBuilder.build());
    }

    public static void openCabinetCanceled(Context context, String orderNo, String cabinetNo) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("umbrella")
                .appendPath("canceled");

        boolean isOrderNOValid = !TextUtils.isEmpty(orderNo);
        if (isOrderNOValid) {
            uriBuilder.appendQueryParameter("order_no",
                    orderNo);
        }

        boolean isCabinetNOValid = !TextUtils.isEmpty(cabinetNo);
        if (isCabinetNOValid) {
            uriBuilder.appendQueryParameter("cabinet_no",
                    cabinetNo);
        }
        DeepLinkNavigator.openUri(context, uriBuilder.build());
    }

    /**
     * payTopUp and payTopUpProduct build the same pay/topup URI and differ only in the type of the
     * attached extra. The handling screen must therefore tell an Order from a TopUpProductOrder by
     * the object itself. The wechat and coupon routes are paired the same way. Each order object
     * is cast to Serializable in openUriWithObject.
     */
    public static void payTopUp(Context context, Order orderData) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("payment")
                .appendPath("pay/topup");

        openUriWithObject(context, uriBuilder.build(), orderData);
    }

    public static void payTopUpProduct(Context context, TopUpProductOrder topUpProductOrder) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("payment")
                .appendPath("pay/topup");

        openUriWithObject(context, uriBuilder.build(), topUpProductOrder);
    }

    public static void payWechat(Context context, Order orderData) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("payment")
                .appendPath("pay/wechat");

        openUriWithObject(context, uriBuilder.build(), orderData);
    }

    public static void payWechatProduct(Context context, TopUpProductOrder topUpProductOrder) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("payment")
                .appendPath("pay/wechat");

        openUriWithObject(context, uriBuilder.build(), topUpProductOrder);
    }

    public static void payCoupon(Context context, Order orderData) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("payment")
                .appendPath("pay/coupon");

        openUriWithObject(context, uriBuilder.build(), orderData);
    }

    public static void payCouponGroupon(Context context, GrouponOrder orderData) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("solnevel")
                .authority("payment")
                .appendPath("pay/coupon");

        openUriWithObject(context, uriBuilder.build(), orderData);
    }

    /**
     * The lucky draw and game center screens share the interactivead authority and differ only in
     * the path.
     */
    public static void openLuckyDraw(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("solnevel")
                .authority("interactivead")
                .appendPath("luckydraw");
        openUri(context, uriBuilder.build());
    }

    public static void openGameCenter(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("solnevel")
                .authority("interactivead")
                .appendPath("gamecenter");
        openUri(context, uriBuilder.build());
    }

}
