/*
 * Lists analysis search suggestions in rows built with data binding. Each row binding receives its
 * suggestion and a new SuggestionClickHandler. A tap on the row is routed by the binding into that
 * handler, which forwards the suggestion to the registered listener. The suggestion list is
 * created lazily, and it stays null until setSuggestions is first called.
 */
package com.solnevel.property.pro.analysis.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.model.AnalysisSuggestion;
import com.solnevel.property.pro.databinding.ItemAnalysisSearchBinding;

import java.util.ArrayList;
import java.util.List;

public class AnalysisSuggestionAdapter extends RecyclerView.Adapter {

    /**
     * Stays null until the first setSuggestions call. getItemCount returns 0 in that case.
     */
    private List<AnalysisSuggestion> suggestions;
    private OnSuggestionClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SuggestionViewHolder.
        bindSuggestionViewHolder((SuggestionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSuggestionViewHolder(parent, viewType);
    }

    public void setListener(OnSuggestionClickListener listener) {
        this.listener = listener;
    }

    public void setSuggestions(List<AnalysisSuggestion> suggestions) {
        if (this.suggestions == null) {
            this.suggestions = new ArrayList<>();
        }
        this.suggestions.clear();
        // The argument must not be null, because addAll is called on it directly. Unlike the other
        // adapters, a null list is not treated as empty.
        this.suggestions.addAll(suggestions);
        notifyDataSetChanged();
    }

    public SuggestionViewHolder createSuggestionViewHolder(ViewGroup parent, int viewType) {
        ItemAnalysisSearchBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.item_analysis_search,
                parent,
                false
        );

        // The holder is built from the binding's root view, and the binding must be attached
        // before bindSuggestionViewHolder runs, since that method calls getBinding().
        SuggestionViewHolder holder = new SuggestionViewHolder(binding.getRoot());
        holder.setBinding(binding);
        return holder;
    }

    public void bindSuggestionViewHolder(SuggestionViewHolder holder, int position) {
        // binding variable ids: 24 = suggestion, 23 = handler
        holder.getBinding().setVariable(24, suggestions.get(position));
        // A new handler is created on every bind. Because it is an inner class, it reads the
        // adapter's current listener when clicked.
        holder.getBinding().setVariable(23, new SuggestionClickHandler());
        // Applies the new values immediately, so a recycled row does not show the previous
        // suggestion's text until the next frame.
        holder.getBinding().executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return suggestions != null ? suggestions.size() : 0;
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder {

        private ItemAnalysisSearchBinding binding;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
        }

        public ItemAnalysisSearchBinding getBinding() {
            return binding;
        }

        public void setBinding(ItemAnalysisSearchBinding binding) {
            this.binding = binding;
        }

    }

    public class SuggestionClickHandler {

        public void onSuggestionSelected(AnalysisSuggestion suggestion) {
            // With no listener set, clicks are ignored.
            if (listener != null) {
                listener.onSuggestionClick(suggestion);
            }
        }

    }

    public interface OnSuggestionClickListener {
        void onSuggestionClick(AnalysisSuggestion analysisSuggestion);
    }

}
