/*
 * Shows the share-reward rules screen, opened from the reward row of the share sheet. Its toolbar
 * back button only finishes it, returning to the sheet underneath.
 */
package com.solnevel.android.socialsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnevel.android.uikit.toolbar.ToolbarButton;
import com.solnevel.android.util.BaseActivity;

public class ActivitySocialShareRule extends BaseActivity {

    ToolbarButton backButton;

    public static void start(Context context){
        // Starts from whatever context the caller passes; ActivitySocialShare passes itself.
        context.startActivity(new Intent(context, ActivitySocialShareRule.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nss_layout_activity_social_rule_share);
        backButton = (ToolbarButton)findViewById(R.id.tb_nav_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
