/*
 * Stateless static helpers used across screens: relative-time and grouped-number formatting with
 * unit suffixes from string resources, status bar layout, phone calls behind a runtime permission,
 * and intents to MainActivity and PropertyWrapperActivity. They also show one fragment at a time
 * in R.id.fl_content and check whether the app is in the foreground. The only shared state is the
 * date formatter used for older timestamps.
 */
package com.solnevel.property.pro.main.helper;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.activity.PropertyWrapperActivity;
import com.solnevel.property.pro.main.activity.MainActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import rx.functions.Action1;

public class CommonUtils {

    /**
     * Used by formatRelativeTime for timestamps a day or more old; the default locale is read
     * once, when the class loads.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm",
            Locale.getDefault());

    /**
     * Format a timestamp relative to the current time
     */
    public static String formatRelativeTime(Context context, long timestamp) {
        String diff;

        long currentTime = System.currentTimeMillis();
        // Kept as a double so the divisions below keep their fraction before Math.ceil rounds up.
        double offset = currentTime - timestamp;

        // An offset of exactly one day already switches to the absolute date. A future timestamp
        // gives a negative offset and falls through to the single-minute text at the end.
        if (offset >= DateUtils.DAY_IN_MILLIS) {
            diff = DATE_FORMAT.format(new Date(timestamp));
        } else if (offset >= DateUtils.HOUR_IN_MILLIS) {
            // Rounding up counts partial hours as whole ones: 3,660,000 ms / 3,600,000 = 1.017,
            // and ceil gives 2 hours.
            int hours = (int) Math.ceil(offset / DateUtils.HOUR_IN_MILLIS);
            diff = hours == 1 ? context.getString(R.string.label_time_hour_ago) :
                    context.getString(R.string.label_time_hours_ago, hours);
        } else if (offset > DateUtils.MINUTE_IN_MILLIS) {
            // Reached only for offsets strictly over one minute, so exactly 60,000 ms gets the
            // single-minute text below. For example, 90,000 ms gives ceil(1.5) = 2 minutes.
            int mins = (int) Math.ceil(offset / DateUtils.MINUTE_IN_MILLIS);
            diff = context.getString(R.string.label_time_mins_ago, mins);
        } else {
            diff = context.getString(R.string.label_time_min_ago);
        }
        return diff;
    }

    public static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static String formatNumber(Double number) {
        if (number != null) {
            // The pattern has no fraction digits, so DecimalFormat's default HALF_EVEN rounding
            // applies: 1234567.5 becomes "1,234,568". Null gives an empty string here and in every
            // formatter below.
            DecimalFormat df = new DecimalFormat("###,###");
            return df.format(number);
        }
        return "";
    }

    public static String formatInteger(Integer integer) {
        if (integer != null) {
            DecimalFormat df = new DecimalFormat("###,###");
            return df.format(integer);
        }
        return "";
    }

    public static String formatSqft(Context context, Integer integer) {
        if (integer != null) {
            DecimalFormat df = new DecimalFormat("###,###");
            return df.format(integer) + context.getResources().getString(R.string.label_unit_sqft);
        }
        return "";
    }

    public static String formatAmp(Context context, Integer integer) {
        if (integer != null) {
            DecimalFormat df = new DecimalFormat("###,###");
            return df.format(integer) + context.getResources().getString(R.string.label_unit_amp);
        }
        return "";
    }

    public static String formatKg(Context context, Integer integer) {
        if (integer != null) {
            DecimalFormat df = new DecimalFormat("###,###");
            return df.format(integer) + context.getResources().getString(R.string.label_unit_kg);
        }
        return "";
    }

    public static String formatMeters(Context context, Float number) {
        if (number != null) {
            // Up to three fraction digits with trailing zeros dropped, so 12.5 becomes "12.5"
            // followed by the metre unit.
            DecimalFormat df = new DecimalFormat("###,###.###");
            return df.format(number) + context.getResources().getString(R.string.label_unit_m);
        }
        return "";
    }

    public static String formatKnm(Context context, Float number) {
        if (number != null) {
            // Two fraction digits here, so 3.456 rounds to "3.46" before the unit is appended.
            DecimalFormat df = new DecimalFormat("###,###.##");
            return df.format(number) + context.getResources().getString(R.string.label_unit_knm);
        }
        return "";
    }

    /**
     * The context is not used; the output matches formatInteger.
     */
    public static String formatCount(Context context, Integer number) {
        if (number != null) {
            DecimalFormat df = new DecimalFormat("###,###");
            return df.format(number);
        }
        return "";
    }

    /**
     * Apply transparent status bar
     */
    public static void applyTransparentStatusBar(Activity activity, View adjustView) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // On Lollipop and later the layout extends under a transparent status bar, and on KitKat
        // the translucent status flag is set. Older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
            if (adjustView != null) {
                ViewGroup.LayoutParams lp = adjustView.getLayoutParams();
                // The view becomes 44dp plus the status bar height. Its LayoutParams are edited in
                // place without setLayoutParams, so the change applies when the view is next laid
                // out.
                lp.height = DisplayUtil.dpToPx(activity, 44) + getStatusBarHeight(activity);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4以上
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (adjustView != null) {
                ViewGroup.LayoutParams lp = adjustView.getLayoutParams();
                lp.height = DisplayUtil.dpToPx(activity, 44) + getStatusBarHeight(activity);
            }
        }

    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name; if the resource is not found,
        // the result stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        System.out.println("StatusBarHeight:" + result);
        return result;
    }

    public static void callPhone(final Context context, final String phone) {
        // Any non-Activity context is ignored, because RxPermissions is built from an Activity.
        if (context instanceof Activity) {
            RxPermissions permissionHelper = new RxPermissions((Activity) context);
            permissionHelper.request(new String[]{Manifest.permission.CALL_PHONE}).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean granted) {
                    if(granted.booleanValue()) {
                        try {
                            Uri uri = null;
                            // "tel:" is added unless it is already present, so "91234567" becomes
                            // "tel:91234567".
                            if (!phone.startsWith("tel:")){
                                uri = Uri.parse("tel:" + phone);
                            } else {
                                uri = Uri.parse(phone);
                            }
                            Intent intent = new Intent(Intent.ACTION_CALL, uri);
                            // The permission is checked again just before ACTION_CALL; if that
                            // check fails, nothing happens.
                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission
                                    .CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                context.startActivity(intent);
                            }
                        } catch (Exception e) {
                            // Any exception in the block, including one from a null phone, shows
                            // this toast instead of a call.
                            Toast.makeText(context, R.string.msg_not_call, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // When permission is denied, the dialer opens with the number filled in;
                        // ACTION_DIAL needs no permission.
                        Intent i_call = new Intent();
                        i_call.setAction(Intent.ACTION_DIAL);
                        i_call.setData(Uri.parse(phone.startsWith("tel:") ? phone : "tel:" + phone));
                        context.startActivity(i_call);
                    }

                }
            });

        }
    }

    /**
     * Open shell tab page
     */
    public static void openMainTab(Context context, int index) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("intent_key_tab_index", index);
        context.startActivity(intent);
    }

    public static void openListings(Context context, int businessType, int type) {
        Intent i = new Intent(context, PropertyWrapperActivity.class);
        // The tab index is fixed at 1; businessType and type are passed through unchanged.
        i.putExtra("intent_key_tab_index", 1);
        i.putExtra("intent_key_listings_business_type", businessType);
        i.putExtra("intent_key_property_status", type);
        context.startActivity(i);
    }
    public static void showFragment(FragmentManager fm, Fragment fragment) {
        // Passing 0 for both resources means no custom animation.
        showFragmentWithAnim(fm, fragment, 0, 0);
    }

    public static void showFragmentWithAnim(FragmentManager fm, Fragment fragment, int enterAnim, int exitAnim) {
        if (fm == null || fragment == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(enterAnim, exitAnim);
        // A fragment that is already added is shown and every other fragment in the manager is
        // hidden; nothing is added again.
        if (fragment.isAdded()) {
            List<Fragment> fragments = fm.getFragments();
            for (Fragment f : fragments) {
                if (fragment == f) {
                    ft.show(f);
                } else {
                    ft.hide(f);
                }
            }
        } else {
            // A new fragment is added after every current one is hidden. It is tagged with its
            // simple class name.
            List<Fragment> fs = fm.getFragments();
            if (fs != null) {
                for (Fragment f : fs) {
                    ft.hide(f);
                }
            }
            ft.add(R.id.fl_content, fragment, fragment.getClass().getSimpleName());
        }
        // commitAllowingStateLoss lets the transaction run even after the state has been saved,
        // but the change can be lost if that state is later restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Before Lollipop, compares the package of the top activity in the most recent task with this
     * app's package; from Lollipop on, checks whether this process has foreground importance.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            String topActivityClassName = taskInfo.get(0).topActivity.getPackageName();
            return TextUtils.isEmpty(topActivityClassName) ? false : topActivityClassName.equals(context.getPackageName());
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only this process's own entry decides the result; visible and lower importance
            // levels count as not in the foreground.
            if (process.pid == android.os.Process.myPid()) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }



}
