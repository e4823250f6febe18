/*
 * Loads the Roboto font resources through ResourcesCompat.getFont, with one accessor per weight.
 */
package com.solnevel.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;

import com.solnevel.android.font.FontResources;

public class TypefaceProvider {

    /**
     * ResourcesCompat.getFont throws Resources.NotFoundException when the id cannot be resolved.
     */
    public static Typeface getLightTypeface(Context context) {
        return ResourcesCompat.getFont(context, FontResources.RobotoFontIds.roboto_light);
    }

    public static Typeface getMediumTypeface(Context context) {
        return ResourcesCompat.getFont(context, FontResources.RobotoFontIds.roboto_medium);
    }

    public static Typeface getRegularTypeface(Context context) {
        return ResourcesCompat.getFont(context, FontResources.RobotoFontIds.roboto_regular);
    }

    public static Typeface getBoldTypeface(Context context) {
        return ResourcesCompat.getFont(context, FontResources.RobotoFontIds.roboto_bold);
    }

}
