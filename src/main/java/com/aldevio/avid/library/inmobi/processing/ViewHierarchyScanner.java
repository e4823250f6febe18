/*
 * Turns a view into a JSON state of its on-screen position and size, and hands each child of a
 * ViewGroup to a visitor. Children are visited in index order, or sorted by Z elevation when the
 * caller asks for parent-relative order and the device runs API 21 or later. The location buffer
 * is a field, so every call on one instance writes into the same array.
 */
package com.aldevio.avid.library.inmobi.processing;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.aldevio.avid.library.inmobi.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class ViewHierarchyScanner implements NodeProcessor {
    /**
     * Reused buffer that getLocationOnScreen fills with x at index 0 and y at index 1, so no array
     * is allocated per view.
     */
    private final int[] location = new int[2];

    public ViewHierarchyScanner() {
    }

    @Override
    public JSONObject getViewState(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // Gives absolute screen coordinates, not coordinates relative to the parent.
        view.getLocationOnScreen(this.location);
        return JsonHelper.buildViewState(this.location[0], this.location[1], width, height);
    }

    @Override
    public void iterateChildren(View view, JSONObject parent, NodeProcessor.ChildVisitor listener, boolean isParentRelative) {
        // A plain View has no children, so nothing is visited for it.
        if(view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            // View.getZ exists only from API 21, so older devices fall back to index order even
            // when parent-relative order is asked for.
            if(isParentRelative && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.traverseByZOrder(group, parent, listener);
            } else {
                this.traverseChildren(group, parent, listener);
            }
        }

    }

    private void traverseChildren(ViewGroup group, JSONObject parent, NodeProcessor.ChildVisitor listener) {
        for (int i = 0; i < group.getChildCount(); ++i) {
            View child = group.getChildAt(i);
            // The visitor gets this scanner back so it can recurse into the child's own children.
            listener.visitChild(child, this, parent);
        }

    }

    // Visits the children grouped by Z value, lowest Z first.
    @TargetApi(value = 21)
    private void traverseByZOrder(ViewGroup group, JSONObject parent, NodeProcessor.ChildVisitor listener) {
        HashMap<Float, ArrayList<View>> depthList = new HashMap<Float, ArrayList<View>>();

        for (int i = 0; i < group.getChildCount(); ++i) {
            View child = group.getChildAt(i);
            float z = child.getZ();
            ArrayList<View> viewsWithIdenticalZ = depthList.get(z);
            if (viewsWithIdenticalZ == null) {
                viewsWithIdenticalZ = new ArrayList<View>();
                depthList.put(z, viewsWithIdenticalZ);
            }

            // Each list is filled in index order, so children with equal Z keep their index order:
            // children A(z=2), B(z=0), C(z=2) are visited B, A, C.
            viewsWithIdenticalZ.add(child);
        }

        ArrayList<Float> keys = new ArrayList<Float>(depthList.keySet());
        // Float's natural ordering sorts the keys ascending.
        Collections.sort(keys);

        for (Float zKey : keys) {
            ArrayList<View> views = depthList.get(zKey);

            for (View v : views) {
                listener.visitChild(v, this, parent);
            }
        }

    }
}
