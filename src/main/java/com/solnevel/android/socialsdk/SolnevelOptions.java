/*
 * Holds the extra entries shown after the share targets in the grid, plus one listener that
 * receives a clicked option's index within this list whenever that option has no listener of its
 * own.
 */
package com.solnevel.android.socialsdk;

import android.view.View;

import java.io.Serializable;
import java.util.List;

public class SolnevelOptions implements Serializable {
    List<SolnevelOption> options;
    OnOptionsClickListener onOptionsClickListener;

    /**
     * Without a listener, clicking an option that has none of its own only closes the sheet.
     */
    public SolnevelOptions(List<SolnevelOption> options) {
        this.options = options;
    }

    public SolnevelOptions(List<SolnevelOption> options, OnOptionsClickListener onOptionsClickListener) {
        this.options = options;
        this.onOptionsClickListener = onOptionsClickListener;
    }

    public List<SolnevelOption> getOptions() {
        return options;
    }

    public OnOptionsClickListener getOnOptionsClickListener() {
        return onOptionsClickListener;
    }

    public interface OnOptionsClickListener {
        void onClick(View view, int position);
    }

    private static final long serialVersionUID = 5429861425261187371L;
}
