/*
 * Stores "key_is_agent_app" as true before the base application's onCreate runs, so the flag is
 * already saved during base setup. It then starts Crashlytics through Fabric and initializes
 * Branch.
 */
package com.solnevel.property.pro;

import com.crashlytics.android.Crashlytics;
import com.solnevel.living.base.SolnevelApplication;
import com.solnevel.living.base.utils.AppPreferences;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

public class AgentApplication extends SolnevelApplication {
    @Override
    public void onCreate() {
        AppPreferences.put(this, "key_is_agent_app", true);

        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // Branch object initialization
        Branch.getAutoInstance(this);
    }

}
