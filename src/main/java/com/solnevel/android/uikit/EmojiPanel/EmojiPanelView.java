/*
 * A frame view that shows a seven-column grid of emoji keys, read from a string array resource,
 * and switches itself between visible and gone. Every constructor runs initView, which inflates
 * the panel layout into this view, wires up the grid, the decoration and the adapter, and loads
 * the keys. Click listeners set later go straight to that adapter, and toggleVisibility reports
 * each change to the state listener.
 */
package com.solnevel.android.uikit.EmojiPanel;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.solnevel.android.uikit.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiPanelView extends FrameLayout {

    private RecyclerView recyclerView;
    private EmojiAdapter adapter;
    /**
     * initView replaces this with a fixed-size list backed by the resource array, so adding or
     * removing items on it throws.
     */
    private List<String> emojis = new ArrayList<>();

    private OnPanelStateChangedListener stateListener;
    public interface OnPanelStateChangedListener {
        void onVisibilityChanged(boolean visible);
    }

    public EmojiPanelView(Context context) {
        super(context);
        initView(context);
    }

    public EmojiPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmojiPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public EmojiPanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setOnEmojiPanelStateChangedListener(OnPanelStateChangedListener onPanelStateChangedListener) {
        this.stateListener = onPanelStateChangedListener;
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated layout as a child, and the call returns
        // this panel itself.
        View rootView = inflate(context, R.layout.nuk_layout_emoji_panel, this);
        recyclerView = rootView.findViewById(R.id.emoji_recycler_view);
        // The column count of seven has to match the seven that EmojiItemDecoration uses for its
        // row and column offsets.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 7);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.addItemDecoration(new EmojiItemDecoration(context));
        adapter = new EmojiAdapter();
        recyclerView.setAdapter(adapter);
        String[] keys = getResources().getStringArray(R.array.nuk_emoji_key);
        emojis = Arrays.asList(keys);
        adapter.setEmojis(emojis);
    }

    public void setOnEmojiClickListener(OnEmojiClickListener clickListener) {
        adapter.setClickListener(clickListener);
    }

    /**
     * Visible flips to gone, and any other state, including invisible, flips to visible. The
     * listener is told the new state each time.
     */
    public void toggleVisibility() {
        if (isPanelVisible()) {
            setVisibility(GONE);
            if (stateListener != null) {
                stateListener.onVisibilityChanged(false);
            }
        } else {
            setVisibility(VISIBLE);
            if (stateListener != null) {
                stateListener.onVisibilityChanged(true);
            }
        }
    }

    public boolean isPanelVisible() {
        return getVisibility() == VISIBLE;
    }
}
