package com.solnevel.android.imageloader;

import android.content.Context;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.solnevel.living.base.R;
import com.solnevel.living.base.utils.CommonUtils;

import java.security.MessageDigest;

/**
 * Stamps a GIF tag icon onto a still frame.
 */
public class GifTagTransformation extends BitmapTransformation {

    // Shared by all instances, loaded once.
    private static Bitmap gifTagBitmap;
    private static int gifTagPadding;

    public GifTagTransformation(Context context) {
        // Decoded once with the first caller's resources; contexts passed later are ignored.
        if (gifTagBitmap == null) {
            gifTagBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.nb_ic_gif_tag);
            gifTagPadding = DisplayUtil.dpToPx(context, 4.0F);
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                                   int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the bitmap keeps its size.
        return drawGifTag(pool, toTransform);
    }

    // Draws the source with the GIF tag in its bottom-left corner onto a bitmap from the pool.
    private static Bitmap drawGifTag(BitmapPool pool, Bitmap source) {
        // The source may be immutable or shared with Glide's caches, so it is only read.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(source, 0, 0, paint);

        // The tag sits bottom-left, inset by the padding. For example, with a 300 px source, 12 px
        // padding and a 40 px tag, its top is at 248.
        canvas.drawBitmap(gifTagBitmap,
                gifTagPadding,
                source.getHeight() - gifTagPadding - gifTagBitmap.getHeight(),
                paint);

        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Every instance writes the same key, so cached results are shared across instances.
        messageDigest.update(getClass().getName().getBytes());
    }
}
