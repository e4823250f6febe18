/*
 * Provides a search screen for analysis data that requests suggestions for each query the search
 * view hands over and lists the results. When the query is cleared, the list falls back to
 * recently chosen suggestions kept in a SearchHistory saved to a file. Tapping any suggestion
 * records it in that history, opens a screen chosen by the suggestion type and then closes this
 * activity. The history object is shared by loadHistory, the clear listener and recordSuggestion,
 * so loadHistory must run before any of the others touch it.
 */
package com.solnevel.property.pro.analysis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnevel.android.uikit.searchview.SearchView;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.FileObjectStore;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.adapter.AnalysisSuggestionAdapter;
import com.solnevel.property.pro.analysis.api.AnalysisApi;
import com.solnevel.property.pro.analysis.model.AnalysisSuggestion;
import com.solnevel.property.pro.analysis.view.AnalysisSearchView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class AnalysisSearchActivity extends BaseActivity {

    private AnalysisSearchView searchView;
    private TextView cancelButton;
    private RecyclerView recyclerView;
    private TextView historyTitle;
    private TextView emptyView;
    private AnalysisSuggestionAdapter adapter;
    /**
     * Loaded once in onCreate and kept in memory; recordSuggestion edits it and writes the whole
     * object back, and the clear listener reuses its list, so both rely on loadHistory having run
     * first.
     */
    private SearchHistory history;
    private String keyword;

    /**
     * File key under which FileObjectStore reads and writes the SearchHistory; changing it makes
     * previously saved history unreachable.
     */
    private static String historyKey = "file_agent_analysis_search_history";

    public AnalysisSearchActivity() {
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AnalysisSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_analysis_search);
        AnalyticsTracker.trackScreen("AgentAPPDataSearch");

        searchView = (AnalysisSearchView) findViewById(R.id.search_view);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        historyTitle = (TextView) findViewById(R.id.search_history_title);
        emptyView = (TextView) findViewById(R.id.search_empty_tv);

        adapter = new AnalysisSuggestionAdapter();
        adapter.setListener(new AnalysisSuggestionAdapter.OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(AnalysisSuggestion suggestion) {
                // Recorded before navigating so the choice is saved even though the activity
                // finishes right after.
                recordSuggestion(suggestion);

                // Types 1 and 2 share the transaction-detail screen, and 3 and 5 both go to
                // startHdbTown with different first arguments; any other type navigates nowhere
                // but still closes this screen.
                switch (suggestion.getType()) {
                    case 1:
                    case 2: {
                        AnalyticsTracker.trackEvent("AgentAppDataSearch", "Project");

                        TransactionDataDetailActivity.launch(AnalysisSearchActivity.this,
                                suggestion.getId(),
                                suggestion.getName());
                        break;
                    }
                    case 3: {
                        AnalyticsTracker.trackEvent("AgentAppDataSearch", "Street");

                        AnalysisDataActivity.startHdbTown(AnalysisSearchActivity.this,
                                5,
                                suggestion.getName());
                        break;
                    }
                    case 4: {
                        AnalyticsTracker.trackEvent("AgentAppDataSearch", "District");

                        AnalysisDataActivity.startCondo(AnalysisSearchActivity.this,
                                2,
                                suggestion.getId(),
                                suggestion.getName());
                        break;
                    }
                    case 5: {
                        AnalyticsTracker.trackEvent("AgentAppDataSearch", "Town");

                        AnalysisDataActivity.startHdbTown(AnalysisSearchActivity.this,
                                4,
                                suggestion.getName());
                        break;
                    }
                    default:
                        break;
                }

                finish();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Called only after the adapter is attached, because it may push saved entries into it and
        // it sets the list and title visibility.
        loadHistory();

        searchView.setHint(getString(R.string.analysis_home_search_bar_hint));
        searchView.bindSearch(new Func1<CharSequence, Observable<List<AnalysisSuggestion>>>() {
            @Override
            public Observable<List<AnalysisSuggestion>> call(CharSequence query) {
                // The latest query text is kept in a field; each call builds the API client and
                // returns the request observable for the search view to subscribe to.
                keyword = query.toString();

                AnalysisApi api = ApiClient.create(AnalysisApi.class);
                return api.getSuggestions(keyword);
            }
        }, new Action1<List<AnalysisSuggestion>>() {
            @Override
            public void call(List<AnalysisSuggestion> suggestions) {
                // Results replace the history view, so the history title is hidden; a null or
                // empty result shows the empty message instead of the list.
                historyTitle.setVisibility(View.GONE);
                if (suggestions != null && suggestions.size() > 0) {
                    adapter.setSuggestions(suggestions);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }, new SearchView.OnClearListener() {
            @Override
            public void onClear() {
                // Clearing the query brings back the saved history when there is any and otherwise
                // hides the list; the empty message is hidden in both cases.
                if (history.mHistory != null && history.mHistory.size() > 0) {
                    historyTitle.setVisibility(View.VISIBLE);
                    adapter.setSuggestions(history.mHistory);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    historyTitle.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }

                emptyView.setVisibility(View.GONE);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Request errors are only printed, and the list keeps whatever it showed before.
                throwable.printStackTrace();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    // Moves the suggestion to the top of the history, keeping at most 10 entries.
    private void recordSuggestion(AnalysisSuggestion suggestion) {
        // Any exception, such as a null id, is printed and swallowed so the tap still navigates.
        try {
            boolean exist = false;
            int pos = -1;
            // Ids are compared with equals, so a repeated pick is found by id rather than by
            // object identity.
            for (int i = 0; i < history.mHistory.size(); i++) {
                if (history.mHistory.get(i).getId().equals(suggestion.getId())) {
                    exist = true;
                    pos = i;
                    break;
                }
            }

            // Example: with 10 entries and a new id, index 9 is dropped before inserting at 0,
            // keeping 10; with an existing id at index 4, that entry is removed and reinserted at
            // 0, leaving the size unchanged.
            if (exist) {
                history.mHistory.remove(pos);
            } else {
                if (history.mHistory.size() == 10) {
                    history.mHistory.remove(9);
                }
            }

            history.mHistory.add(0, suggestion);
            // The whole history object is rewritten on every pick.
            FileObjectStore.saveToFile(history, historyKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadHistory() {
        SearchHistory h = FileObjectStore.readFromFile(SearchHistory.class, historyKey);
        // A missing saved file yields a fresh empty history.
        if (h == null) {
            history = new SearchHistory();

            historyTitle.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            history = h;

            if (history.mHistory != null) {
                if (history.mHistory.size() > 10) {
                    // Trims from the end backwards so the earlier indexes stay valid; 13 saved
                    // entries lose indexes 12, 11 and 10, leaving 10.
                    for (int i = history.mHistory.size() - 1; i >= 10; i--) {
                        history.mHistory.remove(i);
                    }
                }

                if (history.mHistory.size() > 0) {
                    historyTitle.setVisibility(View.VISIBLE);
                    adapter.setSuggestions(history.mHistory);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    historyTitle.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    public static class SearchHistory implements Serializable {
        /**
         * A fixed serialVersionUID lets Java serialization keep reading files written before
         * compatible changes to this class.
         */
        private static final long serialVersionUID = 2181974877409270792L;

        /**
         * Most recent pick first; the field is public so the activity reads and edits the list
         * directly.
         */
        public List<AnalysisSuggestion> mHistory;

        public SearchHistory() {
            mHistory = new ArrayList<>();
        }
    }
}
