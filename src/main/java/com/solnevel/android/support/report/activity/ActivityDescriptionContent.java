/*
 * Hosts a single text editor that the caller opens for a result, pre-filled with existing text and
 * capped at a character limit taken from the launch intent. The static start methods pack title,
 * hint, text and limit into the intent, onCreate reads them back, and initViews applies them to
 * the toolbar and input. Tapping done returns the trimmed text under "extra_data_content" with
 * RESULT_OK. Cancel, or done with blank text, finishes without setting a result.
 */
package com.solnevel.android.support.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.widget.EditText;

import com.solnevel.android.support.R;
import com.solnevel.android.uikit.EditPageToolBar;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.view.BaseActivity;

public class ActivityDescriptionContent extends BaseActivity {

    EditPageToolBar toolBar;
    public EditText contentInput;

    /**
     * Static, so the value read from one launch stays in place as the fallback for the next launch
     * that does not pass a limit.
     */
    private static int maxLength = 1500;

    private String title;
    private String hint;
    private String content;

    /**
     * Both actions finish the screen and hide the keyboard. A result is only set when done is
     * tapped with text that is non-blank after trimming.
     */
    private EditPageToolBar.OnToolBarActionListener toolBarListener = new EditPageToolBar.OnToolBarActionListener() {
        @Override
        public void onCancel() {
            finish();
            CommonUtils.hideKeyboard(ActivityDescriptionContent.this);
        }

        @Override
        public void onDone() {
            String contentText = contentInput.getText().toString().trim();
            if (!TextUtils.isEmpty(contentText)) {
                returnResult(contentText);
            }
            finish();
            CommonUtils.hideKeyboard(ActivityDescriptionContent.this);
        }
    };

    /**
     * The resultCode argument is used as the request code, so the caller sees it as requestCode in
     * onActivityResult.
     */
    public static void start(Activity activity, int resultCode, String title, String hint, String contentText) {
        startWithLength(activity, resultCode, title, hint, contentText, 1500);
    }

    public static void startWithLength(Activity activity, int resultCode, String title, String hint, String contentText, int lengthLimit) {
        Intent intent = new Intent(activity, ActivityDescriptionContent.class);
        intent.putExtra("extra_data_content", contentText);
        intent.putExtra("extra_data_title", title);
        intent.putExtra("extra_data_hint", hint);
        intent.putExtra("extra_data_hint", hint);
        intent.putExtra("extra_data_length", lengthLimit);
        activity.startActivityForResult(intent, resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nsl_activity_description_content);

        if (getIntent() != null) {
            title = getIntent().getStringExtra("extra_data_title");
            hint = getIntent().getStringExtra("extra_data_hint");
            content = getIntent().getStringExtra("extra_data_content");
            // The current maxLength is the fallback when the extra is missing; both start methods
            // always put it, so a normal launch gets 1500 or the given limit.
            maxLength = getIntent().getIntExtra("extra_data_length", maxLength);
        }
        initViews();
    }


    private void initViews() {
        initToolBar();
        initContentInput();
    }

    private void initToolBar() {
        toolBar = (EditPageToolBar) findViewById(R.id.tool_bar);
        toolBar.setTitle(title);
        toolBar.setToolBarClickListener(toolBarListener);
    }

    private void initContentInput() {
        contentInput = (EditText) findViewById(R.id.et_feedback_content);
        contentInput.setHint(hint);
        if (!TextUtils.isEmpty(content)) {
            contentInput.setText(content);
            Editable etext = contentInput.getText();
            // Moves the cursor to the end of the pre-filled text, so typing continues after it
            // rather than at the start.
            Selection.setSelection(etext, etext.length());
        }
        // Replaces any filters from the layout with a single LengthFilter, so input and pasted
        // text are cut at maxLength characters.
        InputFilter[] inputFilters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
        contentInput.setFilters(inputFilters);
        CommonUtils.toggleKeyboard(this);
    }

    public void returnResult(String content) {
        Intent intent = new Intent();
        intent.putExtra("extra_data_content", content);
        setResult(RESULT_OK, intent);
    }

}
