/*
 * Shows a text description in a full-width, untitled dialog, one RecyclerView row per line, and
 * closes on any tap. newInstance puts the text in the fragment arguments. onCreateView inflates
 * the layout and tints the close icon, and onActivityCreated sizes the window. onStart splits the
 * text and binds it through DescriptionAdapter. Taps on the root, the list or a row all end in
 * dismiss().
 */
package com.solnevel.property.pro.list.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.adapter.DescriptionAdapter;

public class DescriptionDialogFragment extends DialogFragment implements View.OnClickListener, DescriptionAdapter.OnDescriptionClickListener {

    private RecyclerView recyclerView;
    private String description;

    public static DescriptionDialogFragment newInstance(String pDescription) {
        Bundle lBundle = new Bundle();
        lBundle.putString("bundle_key_description", pDescription);
        DescriptionDialogFragment lFragment = new DescriptionDialogFragment();
        lFragment.setArguments(lBundle);
        return lFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lView = inflater.inflate(R.layout.fragment_detail_description, container, false);

        // Init recyclerview
        recyclerView = (RecyclerView) lView.findViewById(R.id.rv_desc);

        // Set tint for icon close.
        ImageView lImgViewClose = (ImageView) lView.findViewById(R.id.iv_close);
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views that use the same resource drawable.
        Drawable lDrawable = DrawableCompat.wrap(DrawableCompat.unwrap(lImgViewClose.getDrawable())).mutate();
        DrawableCompat.setTint(lDrawable, ContextCompat.getColor(getActivity(), R.color.nr_text_secondary));
        lImgViewClose.setImageDrawable(lDrawable);

        // Set on touch listener on root layout
        lView.setOnClickListener(this);
        recyclerView.setOnClickListener(this);

        return lView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Config size for dialog.
        Dialog lDialog = getDialog();
        // The window is sized once the view exists: full width, with a height that wraps the rows.
        if (lDialog.getWindow() != null) {
            lDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            int lDialogWidth = WindowManager.LayoutParams.MATCH_PARENT;
            int lDialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            lDialog.getWindow().setLayout(lDialogWidth, lDialogHeight);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loadDescription();
    }

    private void loadDescription() {
        // This runs on every onStart, so the text is read again and the adapter is rebuilt each
        // time the dialog becomes visible.
        Bundle lBundle = getArguments();
        if (lBundle != null) {
            description = lBundle.getString("bundle_key_description");
        }

        // A null or empty description leaves the RecyclerView without an adapter, so the dialog
        // shows no rows.
        if (!TextUtils.isEmpty(description)) {
            // Remain one enter.
            String[] lrItems = description.replace("\r\n", "\n").split("\n");

            // Init adapter
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            DescriptionAdapter lAdapter = new DescriptionAdapter(lrItems, Integer.MAX_VALUE);
            lAdapter.setListener(this);
            recyclerView.setAdapter(lAdapter);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog lDialog = super.onCreateDialog(savedInstanceState);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return lDialog;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onDescriptionClick() {
        dismiss();
    }
}
