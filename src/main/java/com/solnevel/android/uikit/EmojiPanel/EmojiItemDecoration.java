/*
 * Spaces the cells of a seven-column emoji grid. Every item gets 3dp on each side and 6dp below,
 * and the first row gets 4dp on top. Items after position 18 get no bottom gap, and the last
 * column loses its right gap.
 */
package com.solnevel.android.uikit.EmojiPanel;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnevel.imagegallery.util.DisplayUtil;

public class EmojiItemDecoration extends RecyclerView.ItemDecoration {

    private Context context;

    public EmojiItemDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = DisplayUtil.dpToPx(context, 3f);
        outRect.right = DisplayUtil.dpToPx(context, 3f);
        outRect.top = 0;
        outRect.bottom = DisplayUtil.dpToPx(context, 6f);


        // 每行7个
        if(parent.getChildAdapterPosition(view) < 7){
            outRect.top = DisplayUtil.dpToPx(context, 4f);
        }

        // With seven per row, position 19 is the sixth cell of the third row. The test uses the
        // position alone, so every item from 19 onward loses its bottom gap, however long the list
        // is.
        if(parent.getChildAdapterPosition(view) > 18){
            outRect.bottom = 0;
        }

        if(parent.getChildAdapterPosition(view) % 7 == 6){
            // Positions 6, 13, 20 and so on (the last column) get no right offset.
            outRect.right = 0;
        }
    }
}
