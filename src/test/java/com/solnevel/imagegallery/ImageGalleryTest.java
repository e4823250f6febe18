/*
 * Checks the album and gallery screens with real PNG files in the cache directory. The album is
 * opened with an intent carrying a list of image lists plus tab names. Tapping a grid cell opens
 * the gallery at that image, paging updates the one-based indicator and the description, and the
 * save button writes a file under the public Pictures folder. Native graphics mode gives Bitmap
 * real PNG encoding.
 */
package com.solnevel.imagegallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solnevel.imagegallery.activity.ActivityImageGallery;
import com.solnevel.imagegallery.activity.ActivityImageList;
import com.solnevel.imagegallery.model.Image;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGalleryTest extends AppTest {

    /**
     * Writes a 40x30 PNG named after the image. It returns an Image whose url is the file's
     * absolute path and whose description is the name, which is what the gallery's description
     * label shows.
     */
    private static Image photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Image image = new Image();
        image.setUrl(file.getAbsolutePath());
        image.setDescription(name);
        return image;
    }

    @Test
    public void albumOpensTheTappedImageInTheGalleryWhichSwipesAndSaves() throws Exception {
        ArrayList<List<Image>> lists = new ArrayList<>();
        // Only one image list is passed for two tab names. The first tab's label counts its three
        // images as "Photos(3)".
        lists.add(new ArrayList<>(Arrays.asList(photo("kitchen"), photo("bedroom"), photo("balcony"))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImageList.class)
                .putExtra("intent_extra_images_list", lists)
                .putStringArrayListExtra("intent_extra_images_tabs", new ArrayList<>(Arrays.asList("Photos", "Plans")))
                .putExtra("intent_extra_show_save", true);
        ActivityImageList album = Robolectric.buildActivity(ActivityImageList.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = album.findViewById(R.id.tl_image_list);
        assertEquals("Photos(3)", tabs.getTabAt(0).getText().toString());
        RecyclerView grid = album.findViewById(R.id.rv_album_list);
        // The grid is measured and laid out by hand at 720x1280 so that view holders exist.
        // Without this, findViewHolderForAdapterPosition would return null.
        grid.measure(720, 1280);
        grid.layout(0, 0, 720, 1280);
        // Position 1 is the bedroom image, so the gallery opens at "2 / 3".
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        ActivityImageGallery gallery = open(ActivityImageGallery.class);
        TextView indicator = gallery.findViewById(R.id.tv_image_indicator);
        assertEquals("2 / 3", indicator.getText().toString());
        assertEquals("bedroom", ((TextView) gallery.findViewById(R.id.tv_desc)).getText().toString());
        ((ViewPager) gallery.findViewById(R.id.ivp_image_gallery)).setCurrentItem(2);
        assertEquals("3 / 3", indicator.getText().toString());
        assertEquals("balcony", ((TextView) gallery.findViewById(R.id.tv_desc)).getText().toString());

        // Write permission is granted before saving.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.findViewById(R.id.tv_save).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photoreel");
        // Polls up to 50 times, sleeping 50 ms and advancing the main looper 50 ms each time,
        // which is about 2.5 s in all, until the folder holds a file. list() is null while the
        // folder does not exist yet.
        for (int i = 0; i < 50 && (saved.list() == null || saved.list().length == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(saved.list().length == 1);
    }
}
