/*
 * Holds integer font resource ids for the Roboto weights and styles, which TypefaceProvider passes
 * to ResourcesCompat.getFont. Four ids are assigned in a static initializer and the others by
 * constant initializers.
 */
package com.solnevel.android.font;

public final class FontResources {

    public static final class RobotoFontIds {
        public final static int roboto_bold;
        public final static int roboto_regular;
        public final static int roboto_medium;
        public final static int roboto_light;
        public final static int roboto_black = 2131296256;
        public final static int roboto_bold_italic = 2131296258;
        public final static int roboto_italic = 2131296259;
        public final static int roboto_thin = 2131296263;

        // Assigned at class initialization, so these ids are not compile-time constants.
        static {
            roboto_bold = 2131296257;
            roboto_light = 2131296260;
            roboto_medium = 2131296261;
            roboto_regular = 2131296262;
        }
    }
}
