/*
 * Shows the agent entry screen: a two-page banner, log-in and sign-up buttons that open their own
 * screens, and a tappable support phone number. onCreate wires both buttons to this activity's
 * onClick, fills the banner and calls setupContact. Tapping the number hands off to
 * CommonUtils.showCallDialog with request code 1. onRequestPermissionsResult answers that same
 * code by starting a call or dial intent.
 */
package com.solnevel.android.usercenter.login.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.uikit.banner.BannerView;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.living.base.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityAgentLoginStarter extends FinishOnBroadcastActivity implements View.OnClickListener {

    private BannerView bannerView;
    private TextView logInButton;
    private TextView signUpButton;
    private TextView contactLabel;
    private TextView contactPhone;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_agent_login_starter);

        bannerView = (BannerView) findViewById(R.id.banner_view);
        logInButton = (TextView) findViewById(R.id.agent_btn_log_in);
        logInButton.setOnClickListener(this);
        signUpButton = (TextView) findViewById(R.id.agent_btn_sign_up);
        signUpButton.setOnClickListener(this);

        setupContact();

        // Both banner pages are inflated from the same layout with a null parent, so each gets its
        // own image, title and message views; only the drawable and string resources differ
        // between them.
        View firstView = View.inflate(this, R.layout.nuc_view_agent_switch_view, null);
        ImageView firstImage = (ImageView) firstView.findViewById(R.id.switch_image);
        TextView firstTitle = (TextView) firstView.findViewById(R.id.switch_title);
        TextView firstMessage = (TextView) firstView.findViewById(R.id.switch_message);
        firstImage.setBackgroundResource(R.drawable.nuc_agent_login_switch_first);
        firstTitle.setText(getResources().getString(R.string.nuc_agent_switch_first_title));
        firstMessage.setText(getResources().getString(R.string.nuc_agent_switch_first_message));

        View secondView = View.inflate(this, R.layout.nuc_view_agent_switch_view, null);
        ImageView secondImage = (ImageView) secondView.findViewById(R.id.switch_image);
        TextView secondTitle = (TextView) secondView.findViewById(R.id.switch_title);
        TextView secondMessage = (TextView) secondView.findViewById(R.id.switch_message);
        secondImage.setBackgroundResource(R.drawable.nuc_agent_login_switch_second);
        secondTitle.setText(getResources().getString(R.string.nuc_agent_switch_second_title));
        secondMessage.setText(getResources().getString(R.string.nuc_agent_switch_second_message));

        List<View> views = new ArrayList<>();
        views.add(firstView);
        views.add(secondView);
        // The list order sets the banner's page order, with the first view shown as page one.
        bannerView.setPages(views, null);
    }

    private void setupContact() {
        contactLabel = (TextView) findViewById(R.id.agent_starter_contact);
        contactPhone = (TextView) findViewById(R.id.agent_starter_contact_phone);
        contactPhone.setText("60000000");
        contactPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the help text with the number formatted into it and request code
                // 1, the same code that onRequestPermissionsResult checks.
                CommonUtils.showCallDialog(ActivityAgentLoginStarter.this,
                        getString(R.string.nuc_agent_help, "+65 60000000"), null, "+65 60000000", 1, null);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The close transition is applied after super.finish(), the point at which Android picks
        // up a pending activity animation.
        LoginHelper.applyCloseTransition(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id, and a click from any other view does nothing.
        int id = v.getId();
        if (id == R.id.agent_btn_log_in) {
            ActivityLogin.start(this);
        } else if (id == R.id.agent_btn_sign_up) {
            ActivitySignUp.start(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Android delivers an empty result array when the permission prompt is interrupted,
            // and in that case no intent is started.
            if (grantResults.length > 0) {
                String action = "";
                // A granted permission places the call directly with ACTION_CALL. A denial falls
                // back to ACTION_DIAL, which only opens the dialer with the number filled in.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    action = Intent.ACTION_CALL;
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    action = Intent.ACTION_DIAL;
                }
                Intent intent = new Intent();
                intent.setAction(action);
                intent.setData(Uri.parse("tel:+65 60000000"));
                startActivity(intent);
            }
        }
    }
}
