/*
 * Lets the user pick Chinese or English. The radio buttons are preset from the current locale, the
 * tapped choice is recorded as "zh" or "en", and LocaleUtils applies it only when Done is pressed.
 */
package com.solnevel.android.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solnevel.android.uikit.EditPageToolBar;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.util.LocaleUtils;
import com.solnevel.living.base.view.BaseActivity;

public class ActivityLanguageSetting extends BaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityLanguageSetting.class));
    }
    EditPageToolBar toolBar;

    RadioGroup languageGroup;

    RadioButton englishButton;

    RadioButton chineseButton;

    /**
     * Stays null until the user taps a radio button.
     */
    private String selectedLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_language_setting);

        toolBar = (EditPageToolBar) findViewById(R.id.nuc_tool_bar);
        chineseButton = (RadioButton) findViewById(R.id.rb_chinese);
        englishButton = (RadioButton) findViewById(R.id.rb_english);

        // Exactly one button starts checked, based on whether the current language is Chinese.
        englishButton.setChecked(!LocaleUtils.isChineseLanguage(this));
        chineseButton.setChecked(LocaleUtils.isChineseLanguage(this));

        languageGroup = (RadioGroup) findViewById(R.id.rg_language_type);
        // The listener is attached after the preset checks, so those checks do not set
        // selectedLanguage. Pressing Done without tapping a button therefore skips setLanguage.
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_chinese) {
                    selectedLanguage = "zh";
                } else if (checkedId == R.id.rb_english) {
                    selectedLanguage = "en";
                }
            }
        });

        toolBar.setTitle(getString(R.string.nuc_text_setting_language));
        toolBar.setToolBarClickListener(new EditPageToolBar.OnToolBarActionListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onDone() {
                // Both Cancel and Done close the screen, but only Done applies the new language,
                // and only if a button was tapped.
                if (!TextUtils.isEmpty(selectedLanguage)) {
                    LocaleUtils.setLanguage(ActivityLanguageSetting.this, selectedLanguage);
                }
                finish();
            }
        });
    }
}
