/*
 * Stand-in for a part of InMobi's bundled viewability library that the first commit does not
 * hold: reads a view's state and walks its children.
 */
package com.aldevio.avid.library.inmobi.processing;

import android.view.View;

import org.json.JSONObject;

public interface NodeProcessor {

    JSONObject getViewState(View view);

    void iterateChildren(View view, JSONObject parent, ChildVisitor visitor, boolean isParentRelative);

    interface ChildVisitor {
        void visitChild(View child, NodeProcessor processor, JSONObject parent);
    }
}
