/*
 * Maps emoji keys to drawable resource ids, one small and one large per key, and hands out
 * drawables by key. The maps are static and are filled once, on the first getInstance call, by
 * pairing index i of the key array with index i of the two resource arrays.
 */
package com.solnevel.android.uikit.EmojiPanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.solnevel.android.uikit.R;

import java.util.HashMap;
import java.util.Map;

public class EmojiResourceCache {

    private static EmojiResourceCache instance;
    /**
     * Filled only by initResourceIds, so both maps stay null until getInstance has run once.
     */
    private static Map<String, Integer> smallResourceIds;
    private static Map<String, Integer> largeResourceIds;
    private Context context;

    public EmojiResourceCache(Context context) {
        this.context = context;
    }

    public static EmojiResourceCache getInstance(Context context) {
        // Only the first caller's application context is kept; later contexts are ignored.
        if (instance == null) {
            instance = new EmojiResourceCache(context.getApplicationContext());
            initResourceIds(context);
        }
        return instance;
    }

    private static void initResourceIds(Context context) {
        smallResourceIds = new HashMap<>();
        largeResourceIds = new HashMap<>();
        TypedArray typedArraySmall = context.getResources().obtainTypedArray(R.array.nuk_emoji_key_small);
        TypedArray typedArrayLarge = context.getResources().obtainTypedArray(R.array.nuk_emoji_key_large);
        // Only indexes present in all three arrays are mapped. For example, with 30 small ids, 28
        // large ids and 29 keys, keys 0 to 27 get entries and key 28 gets none.
        int arrayLength = Math.min(typedArrayLarge.length(), typedArraySmall.length());
        String[] emojiNames = context.getResources().getStringArray(R.array.nuk_emoji_key);
        for (int i = 0; i < Math.min(arrayLength, emojiNames.length); i++) {
            // getResourceId gives -1 for an entry that is not a resource, and that -1 is stored as
            // it is.
            smallResourceIds.put(emojiNames[i], typedArraySmall.getResourceId(i, -1));
            largeResourceIds.put(emojiNames[i], typedArrayLarge.getResourceId(i, -1));
        }
        typedArraySmall.recycle();
        typedArrayLarge.recycle();
    }

    public Drawable getDrawable(String key, boolean isSmall) {
        Drawable drawable = null;
        // A key not wrapped in square brackets gives null without any map lookup.
        if (key.startsWith("[") && key.endsWith("]")) {
            Integer resId = isSmall ? smallResourceIds.get(key) : largeResourceIds.get(key);
            if (resId != null) {
                drawable = context.getResources().getDrawable(resId);
            }
        }
        return drawable;
    }
}
