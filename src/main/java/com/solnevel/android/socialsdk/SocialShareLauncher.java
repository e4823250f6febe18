/*
 * Static entry points that open the share screen, all forwarding to ActivitySocialShare. Some show
 * the channel picker, others go straight to one channel; options and the listener are optional.
 */
package com.solnevel.android.socialsdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SocialShareLauncher {
    /**
     * Callbacks for a share attempt, each tagged with the channel it concerns. Every launch method
     * also accepts a null listener.
     */
    public interface ShareListener {
        void onShareStart(SocialShareEnum socialShareEnum);

        void onShareSuccess(SocialShareEnum socialShareEnum);

        void onShareError(SocialShareEnum socialShareEnum, Exception error);

        void onShareCancel(SocialShareEnum socialShareEnum);
    }

    public static void launch(Context context, SolnevelOptions options) {
        // Opens the screen with no share object and no listener.
        ActivitySocialShare.launch(context, options, null, null);
    }

    /**
     * Passes null options, so the share screen receives no SolnevelOptions.
     */
    public static void launchShare(@NonNull Context context, @NonNull SocialShareObject shareObject, @Nullable ShareListener shareListener) {
        launchShareWith(context, (SolnevelOptions) null, shareObject, shareListener);
    }

    public static void launchShareTo(@NonNull Context context, @NonNull SocialShareEnum shareTo, @NonNull SocialShareObject shareObject, @Nullable ShareListener shareListener) {
        // Same as launchShareWithChannel with null options.
        launchShareWithChannel(context, null, shareTo, shareObject, shareListener);
    }

    public static void launchShareWith(@NonNull Context context, @Nullable SolnevelOptions options, @NonNull SocialShareObject shareObject, @Nullable ShareListener shareListener) {
        ActivitySocialShare.launch(context, options, shareObject, shareListener);
    }

    public static void launchShareWithChannel(@NonNull Context context, @Nullable SolnevelOptions options, @NonNull SocialShareEnum shareTo, @NonNull SocialShareObject shareObject, @Nullable ShareListener shareListener) {
        ActivitySocialShare.launchTo(context, options, shareTo, shareObject, shareListener);
    }
}
