/*
 * Lets the user type a keyword and search addresses through PostApi, showing matches in a list and
 * returning the tapped address to the caller. SearchView turns text input into requests using the
 * search function, and the result handler fills the adapter. An empty result shows a single
 * placeholder entry named after the keyword. A selection finishes the screen with RESULT_OK and
 * the address under result_key_address_info, and cancel finishes without a result.
 */
package com.solnevel.property.pro.post.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnevel.android.uikit.searchview.SearchView;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.post.adapter.AddressAdapter;
import com.solnevel.property.pro.post.api.PostApi;
import com.solnevel.property.pro.post.model.AddressInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class SearchAddressInfoActivity extends BaseActivity implements View.OnClickListener, AddressAdapter.OnAddressSelectListener {
    SearchView searchView;
    TextView cancelButton;
    RecyclerView resultList;

    /**
     * Holds only the single no-result placeholder, reused for every empty search.
     */
    private List<AddressInfo> addresses;
    /**
     * Written by the search function and read by the result handler, so the placeholder shows the
     * keyword of the latest search.
     */
    private String keyword;
    private AddressAdapter resultAdapter;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SearchAddressInfoActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address_info);
        searchView = (SearchView) findViewById(R.id.search_view);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        resultList = (RecyclerView) findViewById(R.id.rv_search_result);

        findViewById(R.id.btn_cancel).setOnClickListener(this);

        setupSearch();
        // Builds the placeholder and adapter that the result handler uses; both exist before any
        // search result can arrive, since results follow typing after onCreate returns.
        setupResults();
    }

    private void setupSearch() {
        searchView.bindSearch(new Func1() {
            @Override
            public Object call(Object keyword) {
                return searchAddress((CharSequence) keyword);
            }

            public Observable<List<AddressInfo>> searchAddress(CharSequence keyword) {
                SearchAddressInfoActivity.this.keyword = keyword.toString();
                return ApiClient.create(PostApi.class).searchAddressInfo(SearchAddressInfoActivity.this.keyword);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handleResults((List<AddressInfo>) o);
            }

            public void handleResults(List<AddressInfo> addressList) {
                // A null list is handled the same as an empty one, by showing the placeholder.
                if (addressList != null && addressList.size() > 0) {
                    resultAdapter.setAddresses(addressList);
                } else {
                    // show the "no result" placeholder with the typed keyword
                    addresses.get(0).setName(keyword);
                    resultAdapter.setAddresses(addresses);
                }
            }
        }, null, new Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }

            public void handleError(Throwable error) {

            }
        });
        resultList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setupResults() {
        addresses = new ArrayList<>();
        // Marked as no-result so the adapter can show it differently from real matches.
        AddressInfo noResult = new AddressInfo();
        noResult.setNoResult(true);
        addresses.add(noResult);

        resultAdapter = new AddressAdapter(this);
        resultAdapter.setListener(this);
        resultList.setAdapter(resultAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onAddressSelected(AddressInfo address) {
        Intent data = new Intent();
        // The address goes back as an extra, so the caller gets a serialized copy.
        data.putExtra("result_key_address_info", address);
        setResult(RESULT_OK, data);
        finish();
    }
}
