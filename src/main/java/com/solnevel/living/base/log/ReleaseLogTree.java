package com.solnevel.living.base.log;

import android.util.Log;
import timber.log.Timber;

// Log sink for release builds; every message is dropped
public class ReleaseLogTree extends Timber.Tree {

    /**
     * No branch below writes anything, so messages of every priority end in this method.
     */
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {

        // Verbose and debug pass this check but still reach the end with no output.
        if (priority != Log.VERBOSE && priority != Log.DEBUG) {
            return;
        }

    }
}
