/*
 * Hosts a single PropertiesFragment and configures it from intent extras: a business type, a
 * status and a sync flag. Both the launch intent and each later intent delivered to onNewIntent go
 * through readIntent. If a fragment with the class-name tag already exists, only its tab state is
 * updated; otherwise a new one is created. Either way, the fragment is then shown through
 * CommonUtils.
 */
package com.solnevel.property.pro.list.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.fragment.PropertiesFragment;
import com.solnevel.property.pro.main.helper.CommonUtils;

public class PropertyWrapperActivity extends BaseActivity {

    /**
     * Defaults match the getIntExtra fallbacks and apply on their own only when no intent is
     * present.
     */
    private int listingsBusinessType = 1;
    private int propertyStatus = 1;
    private boolean shouldSync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_list_wrapper);

        readIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            listingsBusinessType = intent.getIntExtra("intent_key_listings_business_type", 1);
            propertyStatus = intent.getIntExtra("intent_key_property_status", 1);
            shouldSync = intent.getBooleanExtra("extra_listing_to_sync", false);
        }
        // Runs even when the intent is null, in which case the current field values are used.
        showPropertiesFragment();
    }

    private void showPropertiesFragment() {
        PropertiesFragment fragment = (PropertiesFragment) getSupportFragmentManager()
                .findFragmentByTag(PropertiesFragment.class.getSimpleName());
        if (fragment != null) {
            // A reused fragment gets only the type and status; shouldSync is passed only when a
            // new fragment is created.
            fragment.updateTabState(listingsBusinessType, propertyStatus);
        } else {
            fragment = PropertiesFragment.getInstance(listingsBusinessType, propertyStatus, shouldSync);
        }
        CommonUtils.showFragment(getSupportFragmentManager(), fragment);
    }
}
