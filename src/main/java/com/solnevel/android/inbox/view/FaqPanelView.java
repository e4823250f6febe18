/*
 * Shows a collapsible panel that lists FAQ strings from a string-array resource in a vertical
 * RecyclerView. One listener hears both item taps, with the tapped string, and the show or hide
 * changes made by toggleVisibility. The inner adapter and view holder read the listener from the
 * outer view each time they use it. A listener set after inflation therefore still receives later
 * clicks.
 */
package com.solnevel.android.inbox.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnevel.android.inbox.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaqPanelView extends FrameLayout {

    private OnFaqItemClickListener listener;
    private RecyclerView recyclerView;

    /**
     * Every constructor ends in initView, so the list is filled whether the view is made in code
     * or inflated from XML.
     */
    public FaqPanelView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public FaqPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FaqPanelView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FaqPanelView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }


    public void setOnFaqItemClickListener(OnFaqItemClickListener listener) {
        this.listener = listener;
    }


    private void initView(Context context) {
        // The layout is inflated with this view as the parent, so the returned view is this
        // FrameLayout and the id lookup searches its new children.
        View view = inflate(context, R.layout.nib_view_faq_pannel, this);
        recyclerView = view.findViewById(R.id.faq_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ArrayList<String> faqeList = new ArrayList<>();
        // The array is read only here, when the view is created. Later changes to the resource
        // need a new view.
        String[] stringArray = context.getResources().getStringArray(R.array.nib_chat_faq);
        Collections.addAll(faqeList, stringArray);

        FaqAdapter faqAdapter = new FaqAdapter();
        // Items are added before setAdapter, so no change notification is needed.
        faqAdapter.addItems(faqeList);
        recyclerView.setAdapter(faqAdapter);
    }

    /**
     * Switches only between VISIBLE and GONE. A panel left INVISIBLE counts as hidden, so it is
     * made visible and the listener is told true.
     */
    public void toggleVisibility() {
        if (isVisible()) {
            setVisibility(GONE);
            if (listener != null)
                listener.onPanelVisibilityChanged(false);
        } else {
            setVisibility(VISIBLE);
            if (listener != null)
                listener.onPanelVisibilityChanged(true);
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public interface OnFaqItemClickListener {
        void onFaqItemClick(String text);

        void onPanelVisibilityChanged(boolean isVisible);
    }

    public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<String> items;

        /**
         * Appends rather than replaces, so duplicates and repeated calls add more rows. The list
         * is created lazily on first use.
         */
        public void addItems(List<String> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.addAll(items);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nib_view_faq_item, parent, false);
            return new FaqViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((FaqViewHolder) holder).bindText(items.get(position));
        }

        @Override
        public int getItemCount() {
            // items is null until addItems runs, so the count is 0 before then.
            return items == null ? 0 : items.size();
        }

        private class FaqViewHolder extends RecyclerView.ViewHolder {
            private View itemView;
            private String text;
            private TextView titleView;

            public FaqViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                titleView = itemView.findViewById(R.id.faq_item);
                // The handler reads the text field at click time, so a recycled holder reports the
                // string it was last bound to.
                this.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onFaqItemClick(text);
                        }
                    }
                });
            }


            /**
             * Stores the text for the click handler as well as showing it, so the row and the
             * reported string match.
             */
            public void bindText(String text) {
                this.text = text;
                titleView.setText(text);
            }
        }
    }
}
