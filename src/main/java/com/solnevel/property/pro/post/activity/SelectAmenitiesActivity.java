/*
 * Shows every catalog amenity of one category and returns the ones the user checks. The caller
 * passes the current selection and a category type; the type picks the title and the catalog list,
 * and the adapter marks the passed items as selected. Done returns the adapter's selection
 * together with the same type, so a caller using one request code for all categories can tell
 * which list to replace. Cancel finishes without setting a result.
 */
package com.solnevel.property.pro.post.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.model.Amenity;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.post.adapter.AmenityAdapter;
import com.solnevel.property.pro.post.draft.AmenityCatalog;

import java.util.ArrayList;
import java.util.List;

public class SelectAmenitiesActivity extends BaseActivity implements View.OnClickListener {
    TextView titleText;
    RecyclerView amenityList;

    private AmenityAdapter amenityAdapter;

    private List<Amenity> selectedAmenities;
    /**
     * 1 is indoor and 2 is outdoor; any other value, including the -1 used when the extra is
     * missing, gets the special features title and catalog list for that value.
     */
    private int amenityType;

    public static void start(Activity activity, ArrayList<Amenity> amenities, int amenityType, int requestCode) {
        Intent intent = new Intent(activity, SelectAmenitiesActivity.class);
        intent.putExtra("intent_key_selected_amenities", amenities);
        intent.putExtra("intent_key_amenity_type", amenityType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_amenities);
        titleText = (TextView) findViewById(R.id.tv_title);
        amenityList = (RecyclerView) findViewById(R.id.rv_amenity);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        loadArguments(getIntent());
        setupDivider();
        bindTitleAndList();
    }

    private void loadArguments(Intent intent) {
        if (intent != null) {
            // May be null when the caller has no selection yet for this category.
            this.selectedAmenities = (ArrayList<Amenity>) intent.getSerializableExtra("intent_key_selected_amenities");
            this.amenityType = intent.getIntExtra("intent_key_amenity_type", -1);
        }
    }

    private void setupDivider() {
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.nr_divider_normal));
        amenityList.addItemDecoration(divider);
        amenityList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void bindTitleAndList() {
        if (amenityType == 1) {
            titleText.setText(R.string.title_indoor_amenities);
        } else if (amenityType == 2) {
            titleText.setText(R.string.title_outdoor_amenities);
        } else {
            titleText.setText(R.string.title_special_features);
        }

        // The full catalog list for the category is set first and the passed selection applied to
        // it afterward, so items are marked only if they appear in that catalog list.
        amenityAdapter = new AmenityAdapter(AmenityCatalog.listByCategory(amenityType));
        amenityAdapter.updateAmenities(selectedAmenities);
        amenityList.setAdapter(amenityAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_done:
                returnSelection();
                break;
        }
    }

    private void returnSelection() {
        selectedAmenities = amenityAdapter.getSelectedAmenities();
        Intent intent = new Intent();
        // The cast needs the adapter to return an ArrayList, since that is the Serializable list
        // type put into the extra; any other List would throw ClassCastException here.
        intent.putExtra("intent_key_selected_amenities", (ArrayList<Amenity>) selectedAmenities);
        // The type is echoed back unchanged so the caller can route the result to the right
        // category.
        intent.putExtra("intent_key_amenity_type", amenityType);
        setResult(RESULT_OK, intent);
        finish();
    }
}
