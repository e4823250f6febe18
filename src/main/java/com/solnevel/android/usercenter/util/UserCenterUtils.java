/*
 * Static helpers for the user-center screens. They cover toasts, a Play Services check, and a
 * confirm dialog that calls a phone number after asking for CALL_PHONE. They also cover a phone
 * length check, a list dialog, grouped number formatting and a check for one fixed installed
 * package. The helpers are independent, except that showCallDialog uses isValidPhoneNumber and
 * showToast.
 */
package com.solnevel.android.usercenter.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.living.base.utils.CommonUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.text.DecimalFormat;
import java.util.List;

import rx.functions.Action1;

public class UserCenterUtils {
    public static void showToast(Context context, @StringRes int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        if (activity == null) return false;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        // Only SUCCESS counts; a missing, disabled or outdated service returns false.
        return result == ConnectionResult.SUCCESS;
    }

    public static void showCallDialog(final Context context, final String phoneNumber, String title, String content) {
        if (context == null) return;
        // A null context or number shows no dialog. An empty number still shows it and is rejected
        // only when the call button is tapped.
        if (phoneNumber == null) return;

        DialogInterface.OnClickListener onRightBtnClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isValidPhoneNumber(phoneNumber)) {
                    Toast.makeText(context, R.string.nuc_msg_invalid_phone_number, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Permission is requested only with an Activity context. Otherwise the call button
                // just dismisses the dialog.
                if (context instanceof Activity) {
                    RxPermissions permissionHelper = new RxPermissions((Activity) context);
                    permissionHelper.request(Manifest.permission.CALL_PHONE)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    onPermissionResult(aBoolean);
                                }

                                public void onPermissionResult(Boolean isGranted) {
                                    if (isGranted) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                                            // The permission is checked again right before
                                            // dialing, and the method returns silently if it is
                                            // not held.
                                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                return;
                                            }
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                            showToast(context, R.string.nuc_msg_no_phone);
                                        }
                                    } else {
                                        showToast(context, R.string.nuc_label_needs_phone_call);
                                    }
                                }
                            });
                }

                // The dialog is dismissed as soon as the permission request is issued, without
                // waiting for the user's answer.
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener onLeftBtnClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        // The right button places the call and the left button cancels.
        DialogHelper.showConfirm(context,
                true,
                title,
                content,
                context.getString(R.string.nuc_msg_call),
                context.getString(R.string.nuc_cancel),
                onRightBtnClick,
                onLeftBtnClick);
    }

    public static boolean isValidPhoneNumber(String phoneNumber) {
        // Only length is checked, not digits. A null or empty number fails, 20 characters pass,
        // and 21 fail.
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() <= 20;
    }

    public static void showListDialog(Context context, DialogInterface.OnClickListener listener, String... items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The listener gets the index of the tapped item as its which argument.
        builder.setItems(items, listener);
        builder.show();
    }

    public static String formatNumber(Object value) {
        String number = "";
        // Null or non-Number values give an empty string.
        if (value != null && value instanceof Number) {
            // The value goes through its string form into a Double and is formatted with no
            // fraction digits. In the default locale, 1234567 gives "1,234,567". The default
            // half-even rounding turns 1234.5 into "1,234" and 1235.5 into "1,236".
            Double range = new Double(value.toString());
            DecimalFormat df = new DecimalFormat("###,###");
            number = df.format(range);
        }
        return number;
    }

    public static boolean isWeChatInstalled(Context context) {
        String pacName = "com.tencent.mm";

        final PackageManager packageManager = context.getPackageManager();
        // Every installed package is scanned and its name compared exactly. A null list returns
        // false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String packageName = pinfo.get(i).packageName;
                if (packageName.equals(pacName)) return true;
            }
        }
        return false;
    }

}
