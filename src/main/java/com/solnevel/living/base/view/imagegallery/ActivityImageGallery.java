/*
 * Shows a full-screen, swipeable gallery of images that arrive through an Intent, opening at a
 * chosen position. The static start method packs the image list, the start position and a zoom
 * flag into extras. onCreate reads them back and hands the list to an ImageGalleryAdapter through
 * the ImageViewPager. It also keeps a "current / total" indicator in step with page changes. A tap
 * on the pager, or the back key, closes the screen with a fade.
 */
package com.solnevel.living.base.view.imagegallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevel.android.restfulapi.common.model.SolnevelImage;
import com.solnevel.living.base.R;
import com.solnevel.living.base.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ActivityImageGallery extends BaseActivity {

    ImageViewPager viewPager;
    TextView indicatorText;

    RelativeLayout rootLayout;

    ArrayList<SolnevelImage> images;
    boolean zoomable;

    /**
     * A null or empty list only shows a toast, so this method never launches the gallery without
     * at least one image to show.
     */
    public static void start(Context context, List<? extends SolnevelImage> images, int pickedPosition, boolean zoomable) {
        if (images != null && images.size() > 0) {
            Intent intent = new Intent(context, ActivityImageGallery.class);
            try {
                // The cast throws ClassCastException when the list is some other List type, such
                // as a LinkedList, and the catch then passes a new ArrayList copy under the same
                // key.
                intent.putExtra("intent_key_images", (ArrayList) images);
            } catch (Exception e) {
                // the list is not an ArrayList, pass a copy instead
                intent.putExtra("intent_key_images", new ArrayList(images));
            }
            intent.putExtra("intent_key_picked_position", pickedPosition);
            intent.putExtra("intent_key_is_zoomable", zoomable);

            // Starting an activity from a context that is not an Activity, such as the application
            // context, needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // The fade-in can only be set when the caller is an Activity; otherwise the default
            // transition is used.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.nb_fade_in_short, 0);
            }
        } else {
            Toast.makeText(context, "No image selected!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nb_activity_image_gallery);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_full);

        viewPager = (ImageViewPager) findViewById(R.id.ivp);
        indicatorText = (TextView) findViewById(R.id.tv_image_indicator);

        images = (ArrayList) getIntent().getSerializableExtra("intent_key_images");
        zoomable = getIntent().getBooleanExtra("intent_key_is_zoomable", false);

        ImageGalleryAdapter pagerAdapter = new ImageGalleryAdapter(this, images, zoomable);
        viewPager.setAdapter(pagerAdapter);

        // Clamps the start position to the last page. For example, position 5 with 3 images
        // becomes index 2, and the indicator shows "3 / 3".
        int pickedIndex = getIntent().getIntExtra("intent_key_picked_position", 0);
        if (pickedIndex >= images.size()) {
            pickedIndex = images.size() -1;
        }
        indicatorText.setVisibility(View.VISIBLE);
        // The indicator is 1-based, so page index 0 of 4 shows "1 / 4". onPageSelected below keeps
        // it updated with the same format.
        indicatorText.setText(String.format("%d / %d", pickedIndex + 1, images.size()));
        viewPager.setCurrentItem(pickedIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicatorText.setText(String.format("%d / %d", position + 1, images.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The pager's clicks come from its gesture detector, which calls performClick on a
        // confirmed single tap, so a tap closes the gallery.
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * finish comes first, and the following transition override gives a fade-out with no enter
     * animation for the screen underneath.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.nb_fade_out_short);
    }

}
