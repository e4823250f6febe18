/*
 * Forwards a launcher icon badge count to ShortcutBadger for the given context.
 */
package com.solnevel.living.base.notification;

import android.content.Context;

public final class BadgeHelper {

    public static void setBadgeCount(Context context, int count) {
        me.leolin.shortcutbadger.ShortcutBadger.applyCount(context, count);
    }

}
