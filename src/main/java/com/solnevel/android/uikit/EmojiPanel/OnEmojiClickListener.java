/*
 * Callback that receives the key of a tapped emoji cell.
 */
package com.solnevel.android.uikit.EmojiPanel;

public interface OnEmojiClickListener {
    void onEmojiClick(String emoji);
}
