/*
 * A base activity that closes itself with RESULT_OK when a local broadcast with action
 * LOCAL_BROADCAST_ACTION arrives. The receiver is registered in onCreate and removed in onDestroy,
 * so only live instances react. finishLogin sends that action, which ends every registered
 * instance, the caller included.
 */
package com.solnevel.android.usercenter.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.view.BaseActivity;

/**
 * Finish this activity when received a broadcast
 */
public class FinishOnBroadcastActivity extends BaseActivity {

    public boolean isAuthenticated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isAuthenticated = CommonUtils.isAgentApp(FinishOnBroadcastActivity.this);

        IntentFilter finishIntent = new IntentFilter("LOCAL_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                finishReceiver, finishIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                finishReceiver);
    }

    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The result is set before finish, so the activity that launched this one receives
            // RESULT_OK in onActivityResult.
            FinishOnBroadcastActivity.this.setResult(RESULT_OK);
            FinishOnBroadcastActivity.this.finish();
        }
    };

    public void finishLogin() {
        Intent finishIntent = new Intent("LOCAL_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent);
    }
}
