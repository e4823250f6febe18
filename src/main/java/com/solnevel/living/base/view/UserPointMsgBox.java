/*
 * Shows a points value for one point rule name, taken from the nbUserPointType XML attribute or
 * from a direct loadPoints call. loadPoints first shows a value cached in SessionCache, then
 * fetches the rules on the io scheduler. On the main thread it shows the first rule's value and
 * caches it, and on error it shows the cached value again. Only USER_REGISTER, SHOW_UP and
 * POST_REVIEW have cache keys, so other names skip the cache. The request is cancelled when the
 * view is detached.
 */
package com.solnevel.living.base.view;

import android.content.Context;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnevel.living.base.R;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.storage.SessionCache;
import com.solnevel.living.base.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserPointMsgBox extends FrameLayout {
    /**
     * Holds at most the single type read from XML; loadPoints only ever uses the first element of
     * the list it is given.
     */
    private List<String> names = new ArrayList<>();
    private PointApiRx api;

    private TextView pointsText;

    /**
     * loadPoints overwrites this on each call, so only the latest request is cancelled on detach.
     */
    private Subscription subscription = null;

    public UserPointMsgBox(Context context) {
        super(context);

        initView(context, null);
    }

    public UserPointMsgBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    public UserPointMsgBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Every constructor path creates its own API instance here.
        api = ApiClient.create(PointApiRx.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation exists only from Lollipop on; 12 dp is converted to pixels for the
            // current display.
            setElevation(DisplayUtil.dpToPx(context, 12.0F));
        }
        // The layout is attached to this view, so findViewById on the next line can find its
        // TextView.
        LayoutInflater.from(context).inflate(R.layout.nb_layout_point_msg_box, this, true);
        pointsText = (TextView) findViewById(R.id.tv_points);

        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NBUserPointMsgBox);
            final String type = ta.getString(R.styleable.NBUserPointMsgBox_nbUserPointType);
            if (type != null) {
                names.add(type);
            }
            ta.recycle();
        }

        // Without the attribute nothing loads until a caller calls loadPoints.
        if (!names.isEmpty()) {
            loadPoints(context, names);
        }
    }

    /**
     * names must not be empty, because names.get(0) is read; a name with no case gives 0 from the
     * cache step.
     */
    public void loadPoints(final Context context, final List<String> names) {
        int localPoints = 0;

        // Show the cached value first, then refresh it from the server
        switch (names.get(0)) {
            case "USER_REGISTER":
                localPoints = SessionCache.getInstance(context).get("com.solnevel.living.base.point.UserPointMsgBox.USER_POINT_USER_REGISTER", Integer.class) == null ? 0 :
                        SessionCache.getInstance(context).get("com.solnevel.living.base.point.UserPointMsgBox.USER_POINT_USER_REGISTER", Integer.class);
                break;
            case "SHOW_UP":
                localPoints = SessionCache.getInstance(context).get("com.solnevel.living.base.point.UserPointMsgBox.USER_POINT_SHOW_UP", Integer.class) == null ? 0 :
                        SessionCache.getInstance(context).get("com.solnevel.living.base.point.UserPointMsgBox.USER_POINT_SHOW_UP", Integer.class);
                break;
            case "POST_REVIEW":
                localPoints = SessionCache.getInstance(context).get("com.solnevel.living.base.point.UserPointMsgBox.USER_POINT_POST_REVIEW", Integer.class) == null ? 0 :
                        SessionCache.getInstance(context).get("com.solnevel.living.base.point.UserPointMsgBox.USER_POINT_POST_REVIEW", Integer.class);
                break;
        }
        // 0 means no cached value, so the layout's text stays; a cached 0 looks the same as a
        // missing one.
        if (localPoints != 0) {
            pointsText.setText(String.valueOf(localPoints));
        }

        // Every name is sent as a "names" query value. The work is subscribed on io and observed
        // on the main thread, so pointsText is updated on the UI thread.
        subscription = (api.getRules(names))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<UserPointRule>>() {
                    @Override
                    public void call(List<UserPointRule> userPointRules) {
                        onRulesLoaded(userPointRules);
                    }

                    public void onRulesLoaded(List<UserPointRule> userPointRules) {
                        // Only the first rule is used, and it needs both a value and a name. For
                        // example, requesting SHOW_UP and getting [{name "SHOW_UP", value 5}]
                        // shows "5" and caches 5 under the SHOW_UP key. The cache key comes from
                        // the requested name, not the returned one.
                        if (userPointRules != null && userPointRules.get(0) != null &&
                                userPointRules.get(0).getValue() != null && userPointRules.get(0).getName() != null) {
                            final int points = userPointRules.get(0).getValue();

                            pointsText.setText(String.valueOf(points));

                            switch (names.get(0)) {
                                case "USER_REGISTER":
                                    SessionCache.getInstance(context).put("com.solnevel.living.base.point.UserPointMsgBox.USER_POINT_USER_REGISTER", points);
                                    break;
                                case "SHOW_UP":
                                    SessionCache.getInstance(context).put("com.solnevel.living.base.point.UserPointMsgBox.USER_POINT_SHOW_UP", points);
                                    break;
                                case "POST_REVIEW":
                                    SessionCache.getInstance(context).put("com.solnevel.living.base.point.UserPointMsgBox.USER_POINT_POST_REVIEW", points);
                                    break;
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onRulesError(throwable);
                    }

                    public void onRulesError(Throwable throwable) {
                        // On failure the cache is read again, so the text keeps the cached value,
                        // or the layout's text if the cache holds nothing.
                        int sessionPoints = 0;

                        switch (names.get(0)) {
                            case "USER_REGISTER":
                                sessionPoints = SessionCache.getInstance(context).get("com.solnevel.living.base.point.UserPointMsgBox.USER_POINT_USER_REGISTER", Integer.class) == null ? 0 :
                                        SessionCache.getInstance(context).get("com.solnevel.living.base.point.UserPointMsgBox.USER_POINT_USER_REGISTER", Integer.class);
                                break;
                            case "SHOW_UP":
                                sessionPoints = SessionCache.getInstance(context).get("com.solnevel.living.base.point.UserPointMsgBox.USER_POINT_SHOW_UP", Integer.class) == null ? 0 :
                                        SessionCache.getInstance(context).get("com.solnevel.living.base.point.UserPointMsgBox.USER_POINT_SHOW_UP", Integer.class);
                                break;
                            case "POST_REVIEW":
                                sessionPoints = SessionCache.getInstance(context).get("com.solnevel.living.base.point.UserPointMsgBox.USER_POINT_POST_REVIEW", Integer.class) == null ? 0 :
                                        SessionCache.getInstance(context).get("com.solnevel.living.base.point.UserPointMsgBox.USER_POINT_POST_REVIEW", Integer.class);
                                break;
                        }
                        if (sessionPoints != 0) {
                            pointsText.setText(String.valueOf(sessionPoints));
                        }
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribing before super stops a late response from writing to a view that has been
        // detached.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        super.onDetachedFromWindow();
    }

    public interface PointApiRx {
        /**
         * Retrofit uses this absolute URL in place of the client's base URL, and it sends one
         * names query parameter for each list element.
         */
        @GET("https://point.api.example/api/v1.0/rules")
        Observable<List<UserPointRule>> getRules(@Query("names") List<String> name);
    }

    /**
     * A response item of which only name and value are read; value is an Integer, so a missing
     * value is null, which onRulesLoaded checks before unboxing.
     */
    public static class UserPointRule implements Serializable {
        private static final long serialVersionUID = 5524218633728056572L;

        private String name;
        private Integer value;

        public String getName() {
            return name;
        }

        public Integer getValue() {
            return value;
        }
    }
}
