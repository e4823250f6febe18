/*
 * Edits the display name, prefilled from the "intent_key_username" extra with the cursor placed at
 * the end. Done returns RESULT_OK with a User holding only the trimmed name under
 * "intent_key_user", which ActivityProfile turns into a profile patch. Cancel finishes without
 * setting a result, and an empty or blank name shows a warning toast and keeps the screen open.
 */
package com.solnevel.android.usercenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.uikit.EditPageToolBar;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.view.ClearableEditText;
import com.solnevel.android.view.SolnevelToast;
import com.solnevel.living.base.view.BaseActivity;

public class ActivityProfileUsername extends BaseActivity {

    EditPageToolBar toolbar;

    ClearableEditText usernameEdit;

    private String username;


    public static void start(Activity context, String username, int requestCode) {
        Intent intent = new Intent(context, ActivityProfileUsername.class);
        // An empty name is not passed on, so username stays null and fillUsername leaves the field
        // blank.
        if (!TextUtils.isEmpty(username))
            intent.putExtra("intent_key_username", username);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_profile_username);
        readIntent(getIntent());
        toolbar = (EditPageToolBar) findViewById(R.id.edit_page_toolbar);
        usernameEdit = (ClearableEditText) findViewById(R.id.cet_username);
        setupToolbar();
        fillUsername();
    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            username = intent.getStringExtra("intent_key_username");
        }
    }

    private void setupToolbar() {
        toolbar.setTitle(getString(R.string.nuc_name));
        toolbar.setToolBarClickListener(new EditPageToolBar.OnToolBarActionListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onDone() {
                // Trimming means a name of only spaces counts as empty and is rejected.
                String name = usernameEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    Intent intent = new Intent();
                    User user = User.create().setName(name);
                    intent.putExtra("intent_key_user", user);
                    setResult(RESULT_OK, intent);
                    finish();
                } else
                    showToast(SolnevelToast.Type.WARNING, R.string.nuc_enter_valid_name);
            }
        });
    }


    private void fillUsername() {
        if (username != null) {
            usernameEdit.setText(username);
            // Moves the cursor after the prefilled text so typing appends to it.
            usernameEdit.setSelection(usernameEdit.getText().length());
        }
    }
}
