/*
 * Lets the user pick a country from a server-provided dictionary, either the nationality list or
 * the country-code list depending on a boolean extra. The dictionary is flattened into one list
 * where each group title is followed by its countries. A side letter index scrolls that list, and
 * a search box narrows it by name prefix. Tapping a country finishes the screen with RESULT_OK and
 * the Country under "response_intent_key_country". If loading fails, an error view appears, and
 * tapping it reloads.
 */
package com.solnevel.android.usercenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.solnevel.android.restfulapi.usercenter.api.LoginApiRx;
import com.solnevel.android.restfulapi.usercenter.model.login.Country;
import com.solnevel.android.restfulapi.usercenter.model.login.CountryDict;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.adapter.CountryAdapter;
import com.solnevel.android.usercenter.view.ClearableEditText;
import com.solnevel.android.usercenter.view.profile.CountryLetterView;
import com.solnevel.android.view.SolnevelToolbar;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ActivityProfileCountrySearch extends BaseActivity {

    SolnevelToolbar toolbar;

    RecyclerView countryList;

    CountryLetterView letterView;

    ClearableEditText searchEdit;

    TextView searchTipView;

    TextView letterTipView;

    TextView noResultView;

    ErrorView errorView;

    /**
     * false (the default when the extra is missing) selects the country-code dictionary and title.
     * true selects nationality.
     */
    private boolean isNationalityMode;

    private CountryAdapter adapter;

    /**
     * Mixed list of group titles and Country objects, in server order. It stays empty until the
     * first successful load.
     */
    private List<Object> countries = new ArrayList<>();

    /**
     * Written by focusListener and read by the scroll listener, so the keyboard is only hidden
     * while the search box actually has focus.
     */
    private boolean searchFocused;


    /**
     * The result comes back to the caller's onActivityResult under the given request code.
     */
    public static void start(Activity context, boolean isNationalityMode, int requestCode) {
        Intent intent = new Intent(context, ActivityProfileCountrySearch.class);
        intent.putExtra("intent_key_search_type", isNationalityMode);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_profile_country_search);
        toolbar = (SolnevelToolbar) findViewById(R.id.toolbar);
        countryList = (RecyclerView) findViewById(R.id.rv_country);
        letterView = (CountryLetterView) findViewById(R.id.letter_view);
        searchEdit = (ClearableEditText) findViewById(R.id.cet_search);
        searchTipView = (TextView) findViewById(R.id.tv_search);
        letterTipView = (TextView) findViewById(R.id.tv_letter);
        noResultView = (TextView) findViewById(R.id.tv_no_result);
        errorView = (ErrorView) findViewById(R.id.error_view);
        // The mode must be read before initViews, because the title, the adapter and the
        // data source all depend on it.
        readIntent(getIntent());
        initViews();
        loadCountries();
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            isNationalityMode = intent.getBooleanExtra("intent_key_search_type", false);
        }
    }

    private void initViews() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        countryList.setLayoutManager(layoutManager);
        countryList.setHasFixedSize(true);

        letterView.setTextView(letterTipView);
        letterView.setOnTouchLetterChangedListener(new CountryLetterView.OnLetterTouchListener() {
            @Override
            public void onLetterChanged(String letter) {
                // Offset 0 puts the group whose initial matches the touched letter at the top of
                // the list.
                layoutManager.scrollToPositionWithOffset(adapter.indexOfInitial(letter), 0);
            }
        });

        if (isNationalityMode) {
            toolbar.getTitle().setText(getResources().getString(R.string.nuc_country));
        } else {
            toolbar.getTitle().setText(getResources().getString(R.string.nuc_country_code));
        }

        // The adapter gets the inverse of the mode flag.
        adapter = new CountryAdapter(this, !isNationalityMode);
        countryList.setAdapter(adapter);
        countryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy > 0 means the list scrolled toward later items. Scrolling then dismisses the
                // keyboard so more rows are visible.
                if (dy > 0 && searchFocused) {
                    CommonUtils.hideKeyboard(ActivityProfileCountrySearch.this);
                    searchEdit.clearFocus();
                }
            }
        });
        adapter.setListener(new CountryAdapter.OnCountryClickListener() {
            @Override
            public void onCountryClick(Country country) {
                finishWithCountry(country);
            }
        });
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnFocusChangeListener(focusListener);
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                // Retrying reuses the same mode, so the same endpoint is called again.
                loadCountries();
            }
        });
    }


    private void loadCountries() {
        showLoading();
        Observable<List<CountryDict>> observable;
        if (isNationalityMode)
            observable = ApiClient.create(LoginApiRx.class).getNationalityDict();
        else
            observable = ApiClient.create(LoginApiRx.class).getCountryDict();

        unSubscribeOnDestroy(
                observable.map(new Func1<List<CountryDict>, List<Object>>() {
                    @Override
                    public List<Object> call(List<CountryDict> dicts) {
                        return toCountryList(dicts);
                    }

                    // For example, groups A [x, y] and B [z] become [A, x, y, B, z]. The headers
                    // are kept in the list for the full view. A null or empty response gives an
                    // empty list, never null.
                    public List<Object> toCountryList(List<CountryDict> dicts){
                        List<Object> countries = new ArrayList<>();
                        if (dicts != null && dicts.size() > 0) {
                            for (CountryDict dict : dicts) {
                                countries.add(dict.getTitle());
                                for (Country country : dict.getCountries()) {
                                    countries.add(country);
                                }
                            }
                        }
                        return countries;
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<Object>>() {
                            @Override
                            public void call(List<Object> dicts) {
                                onCountriesLoaded(dicts);
                            }

                            public void onCountriesLoaded(List<Object> dicts){
                                hideLoading();
                                // The list is replaced only on success, so after a failed reload
                                // the previous entries remain.
                                countries = dicts;
                                errorView.setVisibility(View.GONE);
                                // Reapplies whatever is already typed, so text entered while
                                // loading filters the fresh list instead of being ignored.
                                filterCountries(searchEdit.getText().toString().toLowerCase());
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onLoadFailed(throwable);
                            }

                            public void onLoadFailed(Throwable throwable){
                                throwable.printStackTrace();
                                hideLoading();
                                // The search and list views keep their previous state underneath
                                // the error view.
                                errorView.setVisibility(View.VISIBLE);
                            }
                        })
        );
    }


    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                // The text is lowercased here with the default locale to match the lowercased
                // names in filterCountries.
                filterCountries(s.toString().toLowerCase());
            } else {
                showCountries((ArrayList<Object>)null);
            }
        }
    };


    private void filterCountries(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            // An empty keyword restores the full grouped list rather than filtering it.
            showCountries((ArrayList<Object>) null);
        } else {
            ArrayList<Object> searchList = new ArrayList<>();
            for (Object object : countries) {
                if (object instanceof Country) {
                    Country country = (Country) object;
                    // Prefix match on the lowercased name, and group titles are skipped. For
                    // example, "ch" keeps "Chile" and "China" but not "Czechia". Countries with a
                    // null name never match.
                    if (country.getName() != null && country.getName().toLowerCase().startsWith(keyword)) {
                        searchList.add(country);
                    }
                }
            }
            showCountries(searchList);
        }
    }

    private void showCountries(ArrayList<Object> searchList) {
        if (searchList == null) { // null 表示显示完整列表
            adapter.setItems(countries, true);
            countryList.setVisibility(View.VISIBLE);
            letterView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.INVISIBLE);
        } else if (searchList.size() > 0) {
            adapter.setItems(searchList, false);
            countryList.setVisibility(View.VISIBLE);
            // The letter index is hidden for filtered results, because its letters locate groups
            // in the full list, not in the search results.
            letterView.setVisibility(View.INVISIBLE);
            noResultView.setVisibility(View.INVISIBLE);
        } else {
            // With no matches the adapter is not updated. The list is only hidden, so its last
            // items reappear if a later search matches.
            countryList.setVisibility(View.INVISIBLE);
            letterView.setVisibility(View.INVISIBLE);
            noResultView.setVisibility(View.VISIBLE);
        }
    }


    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View view, boolean hasFocus) {
            if (hasFocus) {
                searchFocused = true;
                // The hint view is hidden on first focus and not shown again when focus is lost.
                searchTipView.setVisibility(View.GONE);
                searchEdit.setSearchDrawable(ContextCompat.getDrawable(ActivityProfileCountrySearch.this, R.drawable.nuc_ic_search));
            } else {
                searchFocused = false;
            }
        }
    };


    private void finishWithCountry(Country country) {
        // A null country is ignored and the screen stays open.
        if (country != null) {
            Intent intent = new Intent();
            intent.putExtra("response_intent_key_country", country);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
