/*
 * Shows a list of amenities in a full-width, untitled dialog that closes on any tap. newInstance
 * stores the list in the fragment arguments. onCreateView inflates the layout and tints the close
 * icon, and onActivityCreated sizes the window. onStart reads the list back and binds it to a
 * RecyclerView through AmenityAdapter. Taps on the root view and on an amenity row both end in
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.adapter.AmenityAdapter;
import com.solnevel.property.pro.list.model.Amenity;

import java.util.ArrayList;
import java.util.List;

public class AmenitiesDialogFragment extends DialogFragment implements View.OnClickListener, AmenityAdapter.OnAmenityClickListener {

    private RecyclerView recyclerView;
    private List<Amenity> amenities;

    public static AmenitiesDialogFragment newInstance(List<Amenity> pAmenities) {
        Bundle lBundle = new Bundle();
        // The list must be an ArrayList at runtime, because it is cast to one so the Bundle can
        // hold it as Serializable; any other List type fails here with a ClassCastException.
        lBundle.putSerializable("bundle_key_amenities", (ArrayList<Amenity>) pAmenities);
        AmenitiesDialogFragment lFragment = new AmenitiesDialogFragment();
        lFragment.setArguments(lBundle);
        return lFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lView = inflater.inflate(R.layout.fragment_detail_amenities, container, false);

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

        return lView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Config size for dialog.
        Dialog lDialog = getDialog();
        // The window is sized here, after the view has been created: it spans the full width, and
        // its height wraps the list content.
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
        loadAmenities();
    }

    private void loadAmenities() {
        // This runs on every onStart, so each time the dialog becomes visible the list is read
        // again from the arguments and a new adapter is bound. With no arguments, the field keeps
        // whatever it already held, which is null on the first start.
        Bundle lBundle = getArguments();
        if (lBundle != null) {
            amenities = (List<Amenity>) lBundle.getSerializable("bundle_key_amenities");
        }
        AmenityAdapter lAdapter = new AmenityAdapter(amenities);
        lAdapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(lAdapter);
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
    public void onAmenityClick() {
        dismiss();
    }
}
