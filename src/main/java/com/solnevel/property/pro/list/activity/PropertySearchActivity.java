/*
 * Provides a keyword search screen for one listing business type. While the user types, a one-row
 * suggestion list echoes the keyword. Pressing the keyboard search action or tapping that row
 * opens PropertySearchResultActivity with the keyword, the business type and the chat flag. When
 * launched from chat through startForResult, a result coming back from the results screen is
 * forwarded to the caller and this screen closes.
 */
package com.solnevel.property.pro.list.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.solnevel.android.uikit.searchview.SearchView;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.post.adapter.AddressAdapter;
import com.solnevel.property.pro.post.model.AddressInfo;

import java.util.ArrayList;
import java.util.List;

public class PropertySearchActivity extends BaseActivity implements View.OnClickListener, AddressAdapter.OnAddressSelectListener {

    SearchView searchView;

    RecyclerView resultRecyclerView;

    TextView typeLabel;

    /**
     * Business type from the intent, defaulting to 1; it picks the label text and is passed on to
     * the results screen.
     */
    private int businessType;
    /**
     * Set only by startForResult; it decides both the request code used and whether results are
     * forwarded back.
     */
    private boolean inChat;
    /**
     * Latest text from the search box, updated on every edit.
     */
    private String keyword;
    private AddressAdapter addressAdapter;
    /**
     * Always holds exactly one placeholder entry, created in setupAdapter, whose name is
     * overwritten with the current keyword.
     */
    private List<AddressInfo> addressInfos;

    public static void start(Context context, int businessType) {
        Intent intent = new Intent(context, PropertySearchActivity.class);
        intent.putExtra("intent_key_property_business_type", businessType);
        context.startActivity(intent);
    }

    /**
     * Unlike start, this launcher marks the search as running inside chat.
     */
    public static void startForResult(Activity activity, int businessType, int requestCode) {
        Intent intent = new Intent(activity, PropertySearchActivity.class);
        intent.putExtra("intent_key_property_business_type", businessType);
        intent.putExtra("intent_key_property_is_in_chat", true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_search);
        searchView = (SearchView) findViewById(R.id.search_view);
        resultRecyclerView = (RecyclerView) findViewById(R.id.rv_search_result);
        typeLabel = (TextView) findViewById(R.id.tv_type);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        readIntent(getIntent());
        // setupViews runs before setupAdapter although the text watcher uses the list and adapter;
        // this works only because the watcher fires on later text changes, after both exist.
        setupViews();
        setupAdapter();
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            businessType = intent.getIntExtra("intent_key_property_business_type", 1);
            inChat = intent.getBooleanExtra("intent_key_property_is_in_chat", false);
        }
    }

    private void setupViews() {
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchView.getEditText().setOnEditorActionListener(editorActionListener);

        searchView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString();
                // A non-empty keyword replaces the list with the single echo row; clearing the box
                // hides the list and brings back the type label.
                if (!TextUtils.isEmpty(keyword)) {
                    addressInfos.get(0).setName(keyword);
                    addressAdapter.setAddresses(addressInfos);
                    resultRecyclerView.setVisibility(View.VISIBLE);
                    typeLabel.setVisibility(View.GONE);
                } else {
                    resultRecyclerView.setVisibility(View.GONE);
                    typeLabel.setVisibility(View.VISIBLE);
                }
            }
        });

        updateTypeLabel();
    }

    private void setupAdapter() {
        addressInfos = new ArrayList<>();
        AddressInfo addressInfo = new AddressInfo();
        addressInfo.setNoResult(true);
        addressInfo.setShowSuggestion(false);
        addressInfos.add(addressInfo);
        addressAdapter = new AddressAdapter(this);
        addressAdapter.setListener(this);
        resultRecyclerView.setAdapter(addressAdapter);
    }

    /**
     * Business types 1 to 4 each map to one label; any other value leaves the label's layout text.
     */
    private void updateTypeLabel() {
        if (businessType == 1) {
            typeLabel.setText(R.string.label_search_type_residential_rental);
        } else if (businessType == 2) {
            typeLabel.setText(R.string.label_search_type_residential_sale);
        } else if (businessType == 3) {
            typeLabel.setText(R.string.label_search_type_commercial_rental);
        } else if (businessType == 4) {
            typeLabel.setText(R.string.label_search_type_commercial_sale);
        }
    }

    // Request code 998 hands the chosen result back to the chat, 999 just shows the results
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // An empty keyword opens nothing, yet the search action is still reported as
                // handled by returning true.
                if (!TextUtils.isEmpty(keyword)) {
                    PropertySearchResultActivity.start(PropertySearchActivity.this, keyword, businessType,
                            inChat, inChat ? 998 : 999);
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_cancel:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            if (resultCode == RESULT_OK && data != null) {
                // When the results screen returns this flag as true, all the text in the search
                // box is selected.
                boolean refresh = data.getBooleanExtra("result_key_selected_text", false);
                if (refresh) {
                    searchView.getEditText().setSelection(0, searchView.getEditText().getText().length());
                }
            }
        } else if (requestCode == 998) {
            if (resultCode == RESULT_OK && data != null) {
                // The chosen result is passed through unchanged to whoever started this screen,
                // and then this screen closes.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onAddressSelected(AddressInfo info) {
        // The selected row is the echo row, so its name is the typed keyword.
        PropertySearchResultActivity.start(PropertySearchActivity.this, info.getName(), businessType,
                inChat, inChat ? 998 : 999);
    }
}
