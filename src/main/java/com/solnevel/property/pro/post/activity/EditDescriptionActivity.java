/*
 * Lets the user edit a free-text description handed in by the caller and sends the edited text
 * back as an activity result. onCreate reads the text, attaches the TextWatcher and only then puts
 * the text into the field, so the remaining-character counter appears as soon as the screen opens.
 * Each edit overwrites the description field. Done either shows a warning snackbar when the text
 * is over the limit or returns the text under the same extra key with RESULT_OK. Cancel finishes
 * without setting a result.
 */
package com.solnevel.property.pro.post.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.main.activity.BaseActivity;

public class EditDescriptionActivity extends BaseActivity implements View.OnClickListener{
    private static final String ARG_DESCRIPTION = "intent_key_description";

    /**
     * The limit is compared with String.length(), so it counts characters, not words.
     */
    private static final int MAX_WORDS = 2000;

    RelativeLayout parentLayout;
    EditText descriptionEdit;
    TextView surplusCountView;

    private String description;

    /**
     * The caller receives the edited text in its onActivityResult for requestCode, under the same
     * key ARG_DESCRIPTION.
     */
    public static void start(Activity context, String description, int requestCode) {
        Intent intent = new Intent(context, EditDescriptionActivity.class);
        intent.putExtra(ARG_DESCRIPTION, description);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_description);

        parentLayout = (RelativeLayout) findViewById(R.id.parent);

        descriptionEdit = (EditText) findViewById(R.id.edt_desc);
        surplusCountView = (TextView) findViewById(R.id.tv_surplus_count);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        handleIntent(getIntent());

        // The watcher must be attached before fillDescription, because setText in fillDescription
        // fires afterTextChanged, which sets description from the field and shows the counter.
        addTextWatcher();
        fillDescription();
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            description = intent.getStringExtra(ARG_DESCRIPTION);
        }
    }

    private void addTextWatcher() {
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    final String desc = s.toString();
                    updateDescription(desc);
                }
            }
        });
    }

    private void fillDescription() {
        descriptionEdit.setText(description);
        // Places the cursor after the last character so typing continues at the end of the
        // existing text.
        descriptionEdit.setSelection(descriptionEdit.getText().length());
    }

    /**
     * Called on every change. It keeps description equal to the field's text and shows how many
     * characters remain, which can go negative.
     */
    private void updateDescription(String desc) {
        description = desc;
        // A negative remainder turns the counter red. For example, 2005 characters gives 2000 -
        // 2005 = -5, so the counter reads -5 in red.
        if (MAX_WORDS - description.length() < 0) {
            surplusCountView.setTextColor(ContextCompat.getColor(this, R.color.nr_red_secondary));
        } else {
            surplusCountView.setTextColor(ContextCompat.getColor(this, R.color.nr_text_quaternary));
        }
        surplusCountView.setText(String.valueOf(MAX_WORDS - descriptionEdit.getText().length()));
        surplusCountView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_done:
                saveDescription();
                break;
        }
    }

    private void saveDescription() {
        // The check is strictly greater than the limit, so exactly 2000 characters is accepted,
        // while 2001 shows the maximum-characters hint and keeps the screen open.
        if (description.length() > MAX_WORDS) {
            final String msg = getString(R.string.hint_input_maximum_characters, MAX_WORDS);
            CommonUtils.showSnackbar(this, parentLayout, R.drawable.nb_warning_toast, msg, 2);
            return;
        }

        final Intent result = new Intent();
        result.putExtra(ARG_DESCRIPTION, description);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
