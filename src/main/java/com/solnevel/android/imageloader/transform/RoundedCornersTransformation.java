/*
 * Holds a corner radius and a choice of which corners to round, and converts that choice into the
 * CornerType enum of the jp.wasabeef glide-transformations library. The one-argument constructor
 * delegates to the two-argument one with CornerType.ALL, so leaving out the choice means all
 * corners. toLibraryCornerType is static and uses no instance state; it translates each local
 * constant into the library constant of the same name.
 */
package com.solnevel.android.imageloader.transform;

public class RoundedCornersTransformation implements Transformation {
    private int radius;
    private CornerType cornerType;

    /**
     * Defaults the corner choice; for example, new RoundedCornersTransformation(8) keeps radius 8
     * with CornerType.ALL.
     */
    public RoundedCornersTransformation(int radius) {
        this(radius, CornerType.ALL);
    }

    public RoundedCornersTransformation(int radius, CornerType cornerType) {
        this.radius = radius;
        this.cornerType = cornerType;
    }

    public int getRadius() {
        return radius;
    }

    public CornerType getCornerType() {
        return cornerType;
    }

    /**
     * Each of the fifteen local constants has its own case that returns the same-named library
     * constant. A null argument throws NullPointerException when the switch reads it, before any
     * case is tried.
     */
    public static jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType toLibraryCornerType(CornerType cornerType) {
        switch (cornerType) {
            case ALL:
                return jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.ALL;
            case TOP_LEFT:
                return jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.TOP_LEFT;
            case TOP_RIGHT:
                return jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.TOP_RIGHT;
            case BOTTOM_LEFT:
                return jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.BOTTOM_LEFT;
            case BOTTOM_RIGHT:
                return jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.BOTTOM_RIGHT;
            case TOP:
                return jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.TOP;
            case BOTTOM:
                return jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.BOTTOM;
            case LEFT:
                return jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.LEFT;
            case RIGHT:
                return jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.RIGHT;
            case OTHER_TOP_LEFT:
                return jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.OTHER_TOP_LEFT;
            case OTHER_TOP_RIGHT:
                return jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.OTHER_TOP_RIGHT;
            case OTHER_BOTTOM_LEFT:
                return jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.OTHER_BOTTOM_LEFT;
            case OTHER_BOTTOM_RIGHT:
                return jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.OTHER_BOTTOM_RIGHT;
            case DIAGONAL_FROM_TOP_LEFT:
                return jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.DIAGONAL_FROM_TOP_LEFT;
            case DIAGONAL_FROM_TOP_RIGHT:
                return jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.DIAGONAL_FROM_TOP_RIGHT;
            // Not reached by the current fifteen constants; a constant later added to CornerType
            // without a matching case here would come back as null.
            default:
                return null;
        }
    }

    /**
     * Each name needs a case in toLibraryCornerType that returns the library constant of the same
     * name.
     */
    public enum CornerType {
        ALL,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
        OTHER_TOP_LEFT,
        OTHER_TOP_RIGHT,
        OTHER_BOTTOM_LEFT,
        OTHER_BOTTOM_RIGHT,
        DIAGONAL_FROM_TOP_LEFT,
        DIAGONAL_FROM_TOP_RIGHT
    }
}
