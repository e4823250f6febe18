/*
 * Lets the user view and change their privacy type, and links to the blocked-user list. onCreate
 * binds the views, wires the listeners and then calls loadPrivacy, which fetches the stored type
 * and marks it in a two-row choice view. Picking a row saves it at once and sets an OK result
 * carrying the type. If the save fails, the result becomes cancelled and the rows are rebuilt from
 * the server.
 */
package com.solnevel.android.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnevel.android.restfulapi.conversation.api.ConversationApiRx;
import com.solnevel.android.restfulapi.conversation.model.Privacy;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.view.FoundationItemView;
import com.solnevel.android.usercenter.view.SingleChoiceView;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseActivity;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ActivityPrivacySetting extends BaseActivity {

    MultiStateView stateView;
    SingleChoiceView choiceView;
    FoundationItemView blockListItem;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityPrivacySetting.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_privacy_setting);
        stateView = (MultiStateView) findViewById(R.id.multi_state_view);
        choiceView = (SingleChoiceView) findViewById(R.id.single_choice_view);
        blockListItem = (FoundationItemView) findViewById(R.id.fiv_blocked_list);

        AnalyticsTracker.trackScreen("Privacy");

        initViews();
        loadPrivacy();
    }

    private void initViews() {

        // Same state numbering as the profile page: the loading view under 3 and the error view
        // under 1, whose click retries loadPrivacy.
        stateView.setViewForState(new LoadingView(this), 3, true);
        ErrorView errorView = new ErrorView(this);
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                loadPrivacy();
            }
        });
        stateView.setViewForState(errorView, 1);
        // Opens the blocked-user list and records the click.
        blockListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeepLinkNavigator.openBlockedUsers(ActivityPrivacySetting.this);
                AnalyticsTracker.trackClick("privacy-blocklist");
            }
        });

        choiceView.setOnChoiceItemListener(new SingleChoiceView.OnChoiceItemListener() {
            @Override
            public void onChoiceItemSelected(int position) {
                // Row positions are zero-based and privacy types start at 1; loadPrivacy subtracts
                // 1 again, so the second row, position 1, is type 2.
                int privacyType = position + 1;
                savePrivacy(privacyType);
                Intent intent = new Intent();
                intent.putExtra("result_key_privacy_type", privacyType);
                // The result is set as soon as a choice is made, before the save finishes. A failed
                // save withdraws it.
                setResult(RESULT_OK, intent);
            }
        });
    }

    private void loadPrivacy() {
        Subscription subscription = ApiClient.create(ConversationApiRx.class)
                .getPrivacyType()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Privacy>() {
                    @Override
                    public void call(Privacy privacy) {
                        // The content state is shown even when the response has no type, in which
                        // case the choice view gets no rows.
                        stateView.setViewState(0);
                        if (privacy != null && privacy.hasPrivacyType()) {
                            // The second argument is the selected row, so a stored type of 2
                            // selects index 1, the second string.
                            choiceView.setChoices(new String[]{getString(R.string.nuc_text_everyone),
                                            getString(R.string.nuc_text_disable_messaging)},
                                    privacy.getPrivacyType() - 1);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Shows the error view, whose click retries this load.
                        stateView.setViewState(1);
                    }
                });
        unSubscribeOnDestroy(subscription);
    }

    /**
     * Success is ignored. On failure the result is withdrawn and the stored choice is reloaded.
     */
    private void savePrivacy(int privacyType) {
        // The type is sent as a patch, and the caller has already set the OK result.
        Privacy privacy = new Privacy(privacyType);
        Subscription subscription = ApiClient.create(ConversationApiRx.class)
                .patchPrivacyType(privacy)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // do nothing
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        setResult(RESULT_CANCELED);
                        // setChoices appends rows, so the old ones go before the reload.
                        choiceView.removeAllViews();
                        loadPrivacy();
                    }
                });

        unSubscribeOnDestroy(subscription);
    }
}
