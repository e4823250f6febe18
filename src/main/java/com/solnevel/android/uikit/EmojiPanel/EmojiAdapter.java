/*
 * Feeds a grid of emoji keys to a RecyclerView. setEmojis copies the keys into the adapter's own
 * list, and each bound holder looks up a small drawable for its key through EmojiResourceCache. A
 * tap hands that holder's key to the listener given to setClickListener.
 */
package com.solnevel.android.uikit.EmojiPanel;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnevel.android.uikit.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter {

    private List<String> emojis;
    private OnEmojiClickListener clickListener;

    public void setClickListener(OnEmojiClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The items are copied rather than the list being kept, so later edits to the caller's list do
     * not reach the adapter. A null argument throws from addAll after the old items have already
     * been cleared.
     */
    public void setEmojis(List<String> emojis) {
        if (this.emojis == null) {
            this.emojis = new ArrayList<>();
        }
        this.emojis.clear();
        this.emojis.addAll(emojis);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View emojiItemView = View.inflate(parent.getContext(), R.layout.nuk_layout_emoji_item, null);
        EmojiViewHolder emojiViewHolder = new EmojiViewHolder(emojiItemView);
        return emojiViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EmojiViewHolder)holder).bind(position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setEmojis has run once, because the list is only created there.
        return null != emojis ? emojis.size() : 0;
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        String emoji;
        public EmojiViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.emoji_item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key is stored by bind, so a click on a holder that has not been bound,
                    // or is bound to an empty key, is dropped.
                    if (null != clickListener && !TextUtils.isEmpty(emoji)) {
                        clickListener.onEmojiClick(emoji);
                    }
                }
            });
        }

        public void bind(int position) {
            emoji = (String) emojis.get(position);
            // The drawable is null when the key is not in square brackets or has no small
            // resource, which leaves the cell's image empty.
            Drawable drawable = EmojiResourceCache.getInstance(itemView.getContext()).getDrawable(emoji, true);
            imageView.setImageDrawable(drawable);
        }
    }
}
