/*
 * Settings screen whose rows react to taps in onClick. Change password picks a verified contact
 * from the stored profile and starts OTP verification with request code 200; onActivityResult
 * later shows a success note for that code. Contact us offers call and email options through the
 * shared option sheet, and about opens its own screen. Logout asks for confirmation, calls the
 * logout presenter, then broadcasts a LogoutEvent on the default EventBus and closes.
 */
package com.solnevel.property.pro.profile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.solnevel.android.restfulapi.common.model.LogoutEvent;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.socialsdk.SolnevelOption;
import com.solnevel.android.socialsdk.SolnevelOptions;
import com.solnevel.android.socialsdk.SocialShareLauncher;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.usercenter.login.activity.ActivityOtpVerification;
import com.solnevel.android.usercenter.login.presenter.LoginPresenter;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.living.session.UserProfileManager;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.main.helper.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Anchor view that LoginHelper.showSuccess receives after a successful password change.
     */
    LinearLayout parentLayout;

    public static void start(Context context){
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        parentLayout = (LinearLayout) findViewById(R.id.parent);
        findViewById(R.id.ll_change_password).setOnClickListener(this);
        findViewById(R.id.ll_contact_us).setOnClickListener(this);
        findViewById(R.id.ll_about_pro).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_change_password:{
                User user = UserProfileManager.getInstance().getProfile();
                List<User.VerifyContact> verifyContacts = user.getVerifyContacts();

                if (verifyContacts != null && verifyContacts.size() > 0) {
                    int nums = verifyContacts.size();
                    // Walks contacts in order and acts on the first one with status 1 that matches
                    // a rule; if none does, the dialog below is shown.
                    for (User.VerifyContact contact : verifyContacts) {
                        if (contact.getStatus() == 1) {
                            // Type 1 sends the phone as one pipe-joined string: country code id,
                            // tel code, country name, then phone.
                            if (contact.getContactType() == 1) {
                                ActivityOtpVerification.startForResult(this, 10,  1, contact.getCountryCodeId() + "|" + contact.getTelCode() + "|" + contact.getCountryName() + "|" + contact.getPhone(), 200);
                                return;
                            } else {
                                // Email is used only when it is the sole contact, so get(0) below
                                // is this same contact; with more contacts the loop goes on.
                                if (nums == 1 && contact.getContactType() == 2) {
                                    ActivityOtpVerification.startForResult(this, 10,  2, user.getVerifyContacts().get(0).getEmail(), 200);
                                    return;
                                }
                            }
                        }
                    }
                }
                // Reached when the list is null or empty or no verified contact matched a rule.
                DialogHelper.showMessage(this, getResources().getString(R.string.nuc_alert_change_link_title), getResources().getString(R.string.nuc_alert_change_link_msg));
            }
            break;
            case R.id.ll_contact_us:
                showContactOptions();
                break;

            case R.id.ll_about_pro:
                AboutProActivity.start(this);
                break;

            case R.id.btn_logout: {
                DialogHelper.showOkCancel(this, null, getString(R.string.msg_log_out), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading indicator stays up until the logout callback runs.
                        showLoading(false, null);
                        new LoginPresenter().logoutWithActivity(SettingsActivity.this, new LoginPresenter.LogoutCallback() {
                            @Override
                            public void onLogoutResult(boolean success) {
                                hideLoading(null);
                                EventBus.getDefault().post(new LogoutEvent());
                                finish();
                            }
                        });
                    }
                }, new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            } break;
        }
    }

    private void showContactOptions(){
        ArrayList<SolnevelOption> options = new ArrayList<>();
        options.add(new SolnevelOption(R.drawable.selector_call, R.string.label_call, new SolnevelOption.OnOptionClickListener() {
            @Override
            public void onClick(View view) {
                callService();
            }
        }));
        options.add(new SolnevelOption(R.drawable.selector_email, R.string.label_email, new SolnevelOption.OnOptionClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        }));

        // Each option's listener calls the matching helper below when tapped.
        SocialShareLauncher.launch(this, new SolnevelOptions(options, null));
    }

    private void sendEmail() {
        // The message/rfc822 type asks the chooser for apps that handle email, addressed to the
        // agent email string.
        ShareCompat.IntentBuilder.from(this)
                .setType("message/rfc822")
                .addEmailTo(getString(R.string.nestai_property_agent_email))
                .setChooserTitle(getResources().getString(R.string.nuc_title_send_email_to_solnevel))
                .startChooser();
    }

    private void callService(){
        CommonUtils.callPhone(this, getString(R.string.service_tel));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 matches the request code passed to startForResult for both phone and email
        // verification; cancelled or other results show nothing.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            LoginHelper.showSuccess(this, parentLayout, getResources().getString(R.string.nuc_success_password));
        }
    }
}
