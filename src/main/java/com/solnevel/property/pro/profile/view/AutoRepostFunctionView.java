/*
 * Builds a horizontal settings row with a label and a tinted right arrow, and makes the whole row
 * a click target that fetches the user's repost schedules. A click goes from onClick to
 * loadReposts, which runs the ProfileApi request on an IO thread and handles the result on the
 * main thread. A successful response opens AutoRepostActivity with the returned list, a 403
 * carrying error code 1 offers a membership purchase dialog, and any other failure ends in a
 * network-error toast. The loading flag and the stored subscription are shared by the request
 * callbacks and onDetachedFromWindow, which cancels a pending request. A one-time guide popup is
 * anchored under the label the first time the row is built.
 */
package com.solnevel.property.pro.profile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.android.uikit.GuidePopupWindow;
import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.android.util.TypefaceProvider;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.AppPreferences;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.activity.BuyMemberActivity;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.profile.activity.AutoRepostActivity;
import com.solnevel.property.pro.profile.api.ProfileApi;
import com.solnevel.property.pro.profile.model.RepostSchedule;
import com.solnevel.property.pro.profile.model.RepostScheduleError;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AutoRepostFunctionView extends LinearLayout implements View.OnClickListener {
    /**
     * True while a schedule request is pending. loadReposts ignores clicks while it is set, and
     * both request callbacks and onDetachedFromWindow reset it.
     */
    private boolean loading;
    /**
     * Holds the latest request so onDetachedFromWindow can cancel it; each new request replaces
     * it.
     */
    private Subscription subscription;

    public AutoRepostFunctionView(Context context) {
        this(context, null);
    }

    public AutoRepostFunctionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoRepostFunctionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // All three constructors end here, so the children, click listener and guide tip are set
        // up once whichever constructor the inflater or calling code uses.
        initViews(context);
    }

    /**
     * Init views of this object
     */
    private void initViews(Context context) {
        // 1. Init the view properties
        setPadding(DisplayUtil.dpToPx(context, 16), 0, DisplayUtil.dpToPx(context, 16), 0);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        // 2. Init the label
        TextView autoRepostLabelTxt = new TextView(context);
        autoRepostLabelTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        Typeface typeface = TypefaceProvider.getLightTypeface(context);
        if (typeface != null) {
            autoRepostLabelTxt.setTypeface(typeface);
        }
        autoRepostLabelTxt.setText(R.string.label_auto_repost);
        autoRepostLabelTxt.setTextColor(ContextCompat.getColor(context, R.color.nr_text_primary));
        // Zero width with weight 1 lets the label take all free space, which pushes the 12dp arrow
        // to the right edge of the row.
        LayoutParams labelParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        labelParams.weight = 1;
        addView(autoRepostLabelTxt, labelParams);

        // 3. Init extend icon
        ImageView arrowIcnImv = new ImageView(context);
        // Applying the tint programmatically
        Drawable rightArrowDrawable = ContextCompat.getDrawable(context, R.drawable.nr_ic_arrow_right);
        // Wrapping before setTint lets DrawableCompat apply the tint on older platform versions as
        // well.
        rightArrowDrawable = DrawableCompat.wrap(rightArrowDrawable);
        DrawableCompat.setTint(rightArrowDrawable, ContextCompat.getColor(context, R.color.colorRightArrow));
        arrowIcnImv.setImageDrawable(rightArrowDrawable);
        addView(arrowIcnImv, new LayoutParams(
                DisplayUtil.dpToPx(context, 12), DisplayUtil.dpToPx(context, 12)));

        // 4. Init the listeners
        setOnClickListener(this);

        // 5. Show guide
        showGuideTip(autoRepostLabelTxt);
    }

    @Override
    public void onClick(View view) {

        AnalyticsTracker.trackClick("AgentAppUC-Auto Repost");
        loadReposts();
    }

    @SuppressLint("RtlHardcoded")
    private void showGuideTip(TextView targetTxv) {
        // This flag makes the tip a one-time event: once it is true the method returns without
        // showing anything.
        if (AppPreferences.getBoolean(getContext(), "cache_key_show_edit_auto_repost_guide", false)) {
            return;
        }

        // Update cache
        AppPreferences.put(getContext(), "cache_key_show_edit_auto_repost_guide", true);

        // Show guide
        final GuidePopupWindow guidePopupWindow = new GuidePopupWindow(getContext(),
                R.string.hint_set_your_auto_repost_here, 2);
        guidePopupWindow.setFocusable(true);
        // The horizontal argument is half the measured width of the label text. For example, a
        // label measuring 200 px gives 100.
        guidePopupWindow.applyLayoutParams(Gravity.LEFT, ((int) (targetTxv.getPaint().measureText(getContext().getText(R.string.label_auto_repost).toString()) / 2)), 0, 0, 0);
        // The constructor runs before the view is in a window, so showing is deferred with post
        // until the anchor label can be laid out and attached.
        post(new Runnable() {
            @Override
            public void run() {
                guidePopupWindow.showAsDropDown(targetTxv, 0, 0);
            }
        });
    }

    private void loadReposts() {
        // Re-entry guard: repeated taps while a request is pending do nothing.
        if (loading) {
            return;
        }

        loading = true;
        subscription = ApiClient.create(ProfileApi.class).getReposts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<List<RepostSchedule>>>() {
                    @Override
                    public void call(Response<List<RepostSchedule>> response) {
                        // Cleared first so every outcome below, including the thrown exceptions,
                        // leaves the row clickable again.
                        loading = false;

                        // Process response
                        if (response.isSuccessful()) {
                            // Show auto-repost page
                            AutoRepostActivity.start(getContext(), response.body());
                        } else {
                            // Only a 403 is inspected further; any other unsuccessful code is
                            // thrown straight away.
                            if (response.code() == 403) {
                                RepostScheduleError error = null;
                                try {
                                    // If reading the error body fails, the exception is logged and
                                    // error stays null, which falls through to the throw below.
                                    error = JsonUtils.fromJson(response.errorBody().string(), RepostScheduleError.class);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Error code 1 is the only case that gets a dialog. Its positive
                                // button opens BuyMemberActivity and the negative button has no
                                // listener.
                                if (error != null && error.getErrorCode() == 1) { // Not buy any auto repost function
                                    DialogHelper.showConfirm(getContext(), false, null,
                                            getContext().getString(R.string.msg_auto_repost_no_use),
                                            getContext().getString(R.string.label_join_now),
                                            getContext().getString(R.string.label_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    BuyMemberActivity.start(getContext());
                                                }
                                            }, null);
                                } else {
                                    // Other error code
                                    throw new RuntimeException("Response code is " + response.code());
                                }
                            } else {
                                // RxJava 1 delivers an exception thrown from the success action to
                                // the error action, so each thrown case here ends with the
                                // network-error toast.
                                throw new RuntimeException("Response code is " + response.code());
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Reached on transport failures and on the exceptions thrown above. In
                        // every case the user sees only the generic network-error toast.
                        loading = false;
                        throwable.printStackTrace();

                        // Show the network information
                        CommonUtils.showToast(getContext(), getContext().getString(R.string.msg_network_error));
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detach subscription
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        // Reset unconditionally so a view that is attached again accepts clicks, even though the
        // cancelled request never reported back.
        loading = false;
    }
}
