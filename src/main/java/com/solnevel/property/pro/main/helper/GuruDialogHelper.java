/*
 * Drives the listing-sync flow. showGuruDialog shows the guru's name and getCea value, Confirm
 * opens a full-screen popup with the sync agreement loaded in a WebView, and Agree closes it and
 * calls the caller's AgreementCallback. openSyncListings opens the listings tab with a sync extra.
 * hasShownGuruDialog and markGuruDialogShown share one preference string of agent ids, each
 * followed by "|", to track the dialog per logged-in agent.
 */
package com.solnevel.property.pro.main.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnevel.android.uikit.WebViewSeekBar;
import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.living.base.utils.AppPreferences;
import com.solnevel.living.session.UserProfileManager;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.model.AgentGuru;
import com.solnevel.property.pro.list.activity.PropertyWrapperActivity;
import com.solnevel.property.pro.main.view.AgentWebView;

import java.util.Arrays;
import java.util.List;

public class GuruDialogHelper {
    /**
     * Called only after Agree dismisses the popup. Disagree, Cancel and the toolbar navigation
     * call nothing.
     */
    public interface AgreementCallback {
        void onAgree();
    }
    public static void openSyncListings(Context context) {

        Intent intent = new Intent(context, PropertyWrapperActivity.class);
        // NEW_TASK lets a non-Activity context start it. CLEAR_TOP with SINGLE_TOP reuses an
        // existing PropertyWrapperActivity, which then receives this intent through onNewIntent
        // instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("intent_key_tab_index", 1);
        intent.putExtra("extra_listing_to_sync", true);

        context.startActivity(intent);
    }


    public static void showGuruDialog(final Context context, AgentGuru agentGuru, final AgreementCallback callback) {
        AlertDialog.Builder guruBuilder = new AlertDialog.Builder(context);
        View guruView = View.inflate(context, R.layout.layout_guru_dialog, null);
        TextView guruName = (TextView) guruView.findViewById(R.id.guru_name);
        TextView guruNo = (TextView) guruView.findViewById(R.id.guru_no);
        // agentGuru must not be null; when it has no user, the number view keeps its layout text.
        guruName.setText(agentGuru.getGuruUserName());
        if (agentGuru.getUser() != null) {
            guruNo.setText(agentGuru.getUser().getCea());
        }
        guruBuilder.setView(guruView);
        // Not cancelable, so back presses and outside taps do nothing; only Cancel or Confirm
        // closes the dialog.
        guruBuilder.setCancelable(false);
        guruBuilder.setNegativeButton(context.getResources().getString(R.string.nr_label_cancel), null);
        guruBuilder.setPositiveButton(context.getResources().getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The context must be an Activity here, because showSyncAgreement casts it to find
                // the popup's anchor view.
                showSyncAgreement(context, callback);
            }
        });
        guruBuilder.show();
    }

    public static void showSyncAgreement(final Context context, final AgreementCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View popupView = inflater.inflate(R.layout.fragment_sync_agreement, null);
        // -1 is MATCH_PARENT for both width and height, and true makes the popup focusable so it
        // takes key and touch input.
        final PopupWindow popup = new PopupWindow(popupView, -1, -1, true);
        popup.setAnimationStyle(R.style.nuc_pc_tip_popwindow_anim_style);
        popup.setContentView(popupView);

        // virtual status bar for android 4.4 or below.
        View statusBarView = popupView.findViewById(R.id.virtual_status_bar);
        // Below Lollipop, a ConstraintSet sizes the placeholder view to the real status bar
        // height, which requires the popup's root view to be a ConstraintLayout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ConstraintSet clh = new ConstraintSet();
            ConstraintLayout cl = (ConstraintLayout) popupView;
            clh.clone(cl);
            clh.constrainHeight(R.id.virtual_status_bar, CommonUtils.getStatusBarHeight(context));
            clh.applyTo(cl);
            statusBarView.setVisibility(View.VISIBLE);
        } else {
            statusBarView.setVisibility(View.GONE);
        }
        Toolbar toolbar = (Toolbar) popupView.findViewById(R.id.toolbar);
        toolbar.setNavClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });

        final AgentWebView webview = (AgentWebView) popupView.findViewById(R.id.webview);
        final WebViewSeekBar seekBar = (WebViewSeekBar) popupView.findViewById(R.id.seek_bar);
        webview.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default implementation returns false, so both branches let the WebView load
                // the URL itself.
                if (!TextUtils.isEmpty(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Progress starts on each page start and is finished on page finish or on error,
                // so a failed load also stops the bar.
                seekBar.startProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                seekBar.finishProgress();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                seekBar.finishProgress();
            }
        });

        String url = context.getResources().getString(R.string.url_listing_sync_agreement);
        webview.loadUrl(url);

        TextView agreeBtn = (TextView) popupView.findViewById(R.id.btn_agree);
        TextView disagreeBtn = (TextView) popupView.findViewById(R.id.btn_disagree);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                if (callback != null) {
                    callback.onAgree();
                }
            }
        });
        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });

        // android.R.id.content of the Activity serves only as the anchor for centering the
        // full-screen popup.
        View parentView = ((Activity) context).findViewById(android.R.id.content);
        popup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }


    public static boolean hasShownGuruDialog(Context context) {
        // Needs a logged-in profile, since getProfile() is dereferenced directly.
        int agentId = UserProfileManager.getInstance().getProfile().getId();
        String agentsIds = AppPreferences.getString(context, "key_agent_guru_dialog", "");
        if (TextUtils.isEmpty(agentsIds)) {
            return false;
        }
        // Splits on a literal pipe, and String.split drops trailing empty tokens, so "12|34|"
        // gives "12" and "34".
        String[] tokens = agentsIds.split("\\|");
        List<String> values = Arrays.asList(tokens);
        boolean shown = false;
        for (String id : values) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            // Integer.valueOf is unboxed for the comparison; a non-numeric token would throw
            // NumberFormatException.
            if (agentId == Integer.valueOf(id)) {
                shown = true;
                break;
            }
        }
        return shown;
    }

    public static void markGuruDialogShown(Context context) {
        String agentsIds = AppPreferences.getString(context, "key_agent_guru_dialog", "");
        int agentId = UserProfileManager.getInstance().getProfile().getId();
        // Appends without checking for duplicates: for agent 34, "12|" becomes "12|34|", and a
        // repeated id is still found by hasShownGuruDialog.
        agentsIds += agentId + "|";
        AppPreferences.put(context, "key_agent_guru_dialog", agentsIds);
    }
}
