/*
 * Shows a list of property images, passed in the launch intent, as a three-column grid with 8 dp
 * spacing. start serializes the list into the intent, onCreate reads it back, and the same list is
 * handed to AlbumAdapter.
 */
package com.solnevel.property.pro.list.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.imagegallery.view.GridSpacingDecoration;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.adapter.AlbumAdapter;
import com.solnevel.property.pro.list.model.PropertyImage;
import com.solnevel.property.pro.main.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PropertyAlbumActivity extends BaseActivity {

    RecyclerView recyclerView;

    private List<PropertyImage> images;
    private AlbumAdapter adapter;

    public static void start(Context context, List<PropertyImage> images) {
        Intent intent = new Intent(context, PropertyAlbumActivity.class);
        // The list is cast to ArrayList so it can travel as a Serializable extra; callers must
        // therefore pass an ArrayList, or the cast throws.
        intent.putExtra("intent_key_property_image_list", (ArrayList<PropertyImage>) images);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_album);
        recyclerView = (RecyclerView) findViewById(R.id.rv_album);

        // The intent must be read before the grid is set up, because setupRecyclerView hands the
        // images field to the adapter.
        readIntent(getIntent());
        setupRecyclerView();
    }

    private void readIntent(Intent intent) {
        // With no intent, images stays null and the adapter receives null.
        if (intent != null) {
            images = (ArrayList) intent.getSerializableExtra("intent_key_property_image_list");
        }
    }

    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(DisplayUtil.dpToPx(this, 8), false));
        adapter = new AlbumAdapter(this, images);
        recyclerView.setAdapter(adapter);
    }
}
