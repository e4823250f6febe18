/*
 * Robolectric tests for posting and editing property listings: the sale and rental chooser, both
 * three-step wizards, the address, amenity, description and photo editors, and the result screen
 * that submission leads to. Static helpers act as the user: choose and type fill views by id,
 * firstStep fills a first page, pick goes through the photo picker with a generated JPEG, and back
 * hands a screen's result to its caller. Listings and memberships live in BackendServer
 * collections, so tests seed them before opening a screen and read the stored object afterwards.
 * Screens are taken off the application's started-activity queue, so each test's clicks and opens
 * follow the order the app starts them.
 */
package com.solnevel.property.pro.post;

import static com.solnevel.property.pro.list.ListingsTest.dialogMessage;
import static com.solnevel.property.pro.list.ListingsTest.first;
import static com.solnevel.property.pro.list.ListingsTest.list;
import static com.solnevel.property.pro.list.ListingsTest.row;
import static com.solnevel.property.pro.list.ListingsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solnevel.android.photopicker.PhotoPickerActivity;
import com.solnevel.property.pro.R;
import com.solnevel.android.usercenter.login.activity.ActivityLink;
import com.solnevel.property.pro.list.activity.PropertyWrapperActivity;
import com.solnevel.property.pro.list.model.Amenity;
import com.solnevel.property.pro.list.model.PropertyImage;
import com.solnevel.property.pro.list.model.RentalDetail;
import com.solnevel.property.pro.list.model.SaleDetail;
import com.solnevel.property.pro.main.activity.MainActivity;
import com.solnevel.property.pro.post.activity.EditDescriptionActivity;
import com.solnevel.property.pro.post.activity.EditPhotoActivity;
import com.solnevel.property.pro.post.activity.NewPropertyResultActivity;
import com.solnevel.property.pro.post.activity.NewRentalFirstStepActivity;
import com.solnevel.property.pro.post.activity.NewRentalSecondStepActivity;
import com.solnevel.property.pro.post.activity.NewRentalThirdStepActivity;
import com.solnevel.property.pro.post.activity.NewSaleFirstStepActivity;
import com.solnevel.property.pro.post.activity.NewSaleSecondStepActivity;
import com.solnevel.property.pro.post.activity.NewSaleThirdStepActivity;
import com.solnevel.property.pro.post.activity.SearchAddressInfoActivity;
import com.solnevel.property.pro.post.activity.SelectAmenitiesActivity;
import com.solnevel.property.pro.post.adapter.PhotoAdapter;
import com.solnevel.property.pro.post.model.EditPhoto;
import com.solnevel.living.base.storage.SessionCache;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** Posting a listing: the chooser, both wizards and the screens their last step opens. */
public class PostTest extends AppTest {

    /** The screen returns its result to the one that started it. */
    static void back(Activity caller, Activity screen) {
        // Passing the screen's own starting intent lets Robolectric find the request code recorded
        // for it. Call this only after the screen has set its result, or the caller gets the
        // default code.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static void choose(Activity activity, int choices, int label) {
        // Clicks the option whose text equals the given string resource inside the choice group
        // with id choices.
        withText(activity.findViewById(choices), activity.getString(label)).performClick();
    }

    /**
     * setText fires the field's text watchers as typing would, which is what drives counters and
     * validation in the screens.
     */
    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** The wizard's first step: the property type chosen, the block and the address typed. */
    static void firstStep(Activity first, int kind, String block, String address) {
        choose(first, R.id.single_choice_view, kind);
        type(first, R.id.edt_block, block);
        type(first, R.id.edt_address, address);
    }

    /** The photo picker opens, the user chooses a photo in the system's chooser, and it returns. */
    static void pick(Activity screen, String name) throws Exception {
        PhotoPickerActivity picker = open(PhotoPickerActivity.class);
        // The picker starts the system chooser as soon as it opens; that intent is taken off the
        // queue so the result can be matched to it.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // A 40 by 30 RGB image is written as a real JPEG file, so code that decodes or uploads the
        // photo gets readable data.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Returning RESULT_OK with the file's URI stands for the user's choice; back then passes
        // the picker's own result on to the screen that opened it.
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        back(screen, picker);
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted UI work, dialogs and fragment
        // transactions have finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grantPhotos() {
        // Storage and camera permissions are granted up front, so the picker opens without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    static NewPropertyResultActivity resultScreen() throws Exception {
        // Submission finishes later than the click, so the test waits until some activity has been
        // started; peek leaves it on the queue for open.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return open(NewPropertyResultActivity.class);
    }

    /** The agent's membership as the data says: role 6 with no listings is none. */
    static void membership(int userId, int role, int listings) {
        // Rewrites the record found for this user instead of adding another, so calling it twice
        // for one user keeps one record; membership(4, 2, 10) leaves level 2 with 10 listings.
        ObjectNode membership = stored("memberships", "user_id", userId);
        if (membership == null) {
            membership = BackendServer.current().collection("memberships").addObject().put("user_id", userId);
        }
        membership.put("membership", role).put("listings_total_count", listings);
    }

    /** The chooser, added the way MainActivity adds it. */
    static Dialog chooser(Activity main) {
        main.findViewById(R.id.fl_post).performClick();
        idle();
        // idle runs the add transaction first; the chooser is then the last fragment in the
        // framework manager, and its Dialog comes from the DialogFragment.
        return ((DialogFragment) main.getFragmentManager().getFragments().get(main.getFragmentManager().getFragments().size() - 1)).getDialog();
    }

    @Test
    public void postButtonOpensTheSaleOrTheRentalWizard() throws Exception {
        signInAs(3);
        // Each chooser call clicks the post button again, so the second choice works on a newly
        // added dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        chooser(main).findViewById(R.id.iv_sale).performClick();
        open(NewSaleFirstStepActivity.class);
        chooser(main).findViewById(R.id.iv_rental).performClick();
        open(NewRentalFirstStepActivity.class);
    }

    @Test
    public void aClosedRentalIsKeptAsADraftAndContinuedFromTheChooser() throws Exception {
        signInAs(3);
        NewRentalFirstStepActivity.start(host());
        NewRentalFirstStepActivity rental = open(NewRentalFirstStepActivity.class);
        firstStep(rental, R.string.label_property_type_condo_apt, "5", "5 Jalan Kemuning");
        // Closing the first step after typing keeps the values as a draft and finishes the screen.
        rental.findViewById(R.id.iv_close).performClick();
        assertTrue(rental.isFinishing());

        // Clearing SessionCache's static instance forces a new cache, so the restored values
        // cannot come from the old object in memory.
        setStatic(SessionCache.class, "instance", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        chooser(main).findViewById(R.id.iv_rental).performClick();
        // Choosing rental while a draft exists asks whether to continue; confirming reopens the
        // first step filled with the block, address and property type.
        assertEquals(main.getString(R.string.msg_property_submission), dialogMessage());
        confirm();
        idle();
        NewRentalFirstStepActivity restored = open(NewRentalFirstStepActivity.class);
        assertEquals("5", text(restored, R.id.edt_block));
        assertEquals("5 Jalan Kemuning", text(restored, R.id.edt_address));
        assertTrue(withText(restored.findViewById(R.id.single_choice_view), main.getString(R.string.label_property_type_condo_apt)).isSelected());
    }

    @Test
    public void addressSearchFillsTheFirstStep() throws Exception {
        signInAs(3);
        NewSaleFirstStepActivity.start(host());
        NewSaleFirstStepActivity sale = open(NewSaleFirstStepActivity.class);
        sale.findViewById(R.id.ll_property_name).performClick();
        SearchAddressInfoActivity search = open(SearchAddressInfoActivity.class);
        EditText keyword = first(search.getWindow().getDecorView(), EditText.class);
        RecyclerView results = search.findViewById(R.id.rv_search_result);
        // A keyword with no match shows the no-result text, while bishan gives two rows; the first
        // row fills the property name, block and address of the sale.
        keyword.setText("Nowhere Lane");
        waitFor(() -> withText(results, search.getString(R.string.label_no_result_found)) != null);
        keyword.setText("bishan");
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        row(search, results, 0).performClick();
        back(sale, search);
        assertEquals("Bishan Loft", text(sale, R.id.tv_property_name));
        assertEquals("2", text(sale, R.id.edt_block));
        assertEquals("2 Bishan Street 25", text(sale, R.id.edt_address));
    }

    @Test
    public void saleWizardPostsTheSaleAndItsPhotoForReview() throws Exception {
        signInAs(4);
        membership(4, 2, 10);
        grantPhotos();
        NewSaleFirstStepActivity.start(host());
        NewSaleFirstStepActivity first = open(NewSaleFirstStepActivity.class);
        firstStep(first, R.string.label_property_type_condo_apt, "8", "8 Dairy Farm Walk");
        first.findViewById(R.id.btn_next_step).performClick();

        NewSaleSecondStepActivity second = open(NewSaleSecondStepActivity.class);
        // The chip labelled 3 is stored as bedroom_type 4 in the posted sale, as checked below, so
        // the stored value is not the number on the chip.
        withText(second.findViewById(R.id.scv_bedroom), "3").performClick();
        withText(second.findViewById(R.id.scv_bathroom), "2").performClick();
        choose(second, R.id.scv_tenure, R.string.label_tenure_ninety_nine_years);
        choose(second, R.id.scv_furnishing, R.string.label_furnished_type_partially);
        type(second, R.id.edt_sizes, "1001");
        type(second, R.id.edt_price, "1250000");
        // The TOP row opens a year wheel; setting 2019 and pressing done writes that year into the
        // row and later into the stored sale's top field.
        second.findViewById(R.id.ll_top).performClick();
        Dialog years = ShadowDialog.getLatestDialog();
        ((WheelView) years.findViewById(R.id.year)).setValue(2019);
        years.findViewById(R.id.btn_done).performClick();
        assertEquals("2019", text(second, R.id.tv_top));
        second.findViewById(R.id.btn_next_step).performClick();

        NewSaleThirdStepActivity third = open(NewSaleThirdStepActivity.class);
        third.findViewById(R.id.ll_add_photo).performClick();
        pick(third, "front.jpg");
        assertEquals(third.getString(R.string.label_photo_count, 1), text(third, R.id.tv_photo_count));
        // Submitting uploads the photo and posts the sale, which must be stored with show_status
        // 2, owner 4 and one image with an https URL.
        third.findViewById(R.id.btn_submit).performClick();

        NewPropertyResultActivity result = resultScreen();
        // At membership level 2 the result shows the put-up subtitle, not the limit subtitle the
        // rental test gets for an agent without membership.
        assertEquals(result.getString(R.string.label_result_subtitle_put_up_us), text(result, R.id.result_subtitle));
        ObjectNode sale = stored("agent_sales", "street", "8 Dairy Farm Walk");
        assertEquals(2, sale.path("show_status").asInt());
        assertEquals(4, sale.path("user_id").asInt());
        assertEquals(2019, sale.path("top").asInt());
        assertEquals(4, sale.path("bedroom_type").asInt());
        assertEquals(1250000, sale.path("price").asInt());
        assertEquals(1, sale.path("images").size());
        assertTrue(sale.path("images").get(0).path("url").asText().startsWith("https://"));

        // The my-listing button opens the listing wrapper, which must show exactly the listing
        // just posted.
        result.findViewById(R.id.blue_my_listing_btn).performClick();
        PropertyWrapperActivity listings = open(PropertyWrapperActivity.class);
        waitFor(() -> rows(list(listings)) == 1);
    }

    @Test
    public void rentalWizardOfAnAgentWithoutMembershipEndsAtTheListingLimit() throws Exception {
        signInAs(5);
        // Level 6 with zero listings counts as no membership, so the rental is still stored but
        // the result screen shows the limit message and a call button.
        membership(5, 6, 0);
        grantPhotos();
        NewRentalFirstStepActivity.start(host());
        NewRentalFirstStepActivity first = open(NewRentalFirstStepActivity.class);
        firstStep(first, R.string.label_property_type_hdb, "190", "190 Lorong 6 Toa Payoh");
        first.findViewById(R.id.btn_next_step).performClick();

        NewRentalSecondStepActivity second = open(NewRentalSecondStepActivity.class);
        withText(second.findViewById(R.id.scv_bedroom_entire), "3").performClick();
        withText(second.findViewById(R.id.scv_bathroom_entire), "2").performClick();
        type(second, R.id.edt_price, "2800");
        second.findViewById(R.id.ll_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 0 is January and the row reads 15/01/2026
        // once the positive button and idle have run.
        date.updateDate(2026, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15/01/2026", text(second, R.id.tv_date));
        second.findViewById(R.id.btn_next_step).performClick();

        NewRentalThirdStepActivity third = open(NewRentalThirdStepActivity.class);
        choose(third, R.id.scv_furnishings, R.string.label_furnished_type_unfurnished);
        type(third, R.id.edt_sizes, "850");
        // Tapping the agent-fee row marks the listing as having no agent fee, stored as
        // no_agent_fee 1.
        third.findViewById(R.id.ll_agent_fee).performClick();
        third.findViewById(R.id.ll_add_photo).performClick();
        pick(third, "hall.jpg");
        third.findViewById(R.id.btn_submit).performClick();

        NewPropertyResultActivity result = resultScreen();
        assertEquals(result.getString(R.string.label_result_subtitle_limit), text(result, R.id.result_subtitle));
        assertTrue(result.findViewById(R.id.call_us_btn).isShown());
        ObjectNode rental = stored("agent_rentals", "street", "190 Lorong 6 Toa Payoh");
        assertEquals(2, rental.path("show_status").asInt());
        assertEquals("3", rental.path("bedroom").asText());
        // The size typed as 850 is nested under room_size.size, while the bedroom count is stored
        // as the text 3.
        assertEquals(850, rental.path("room_size").path("size").asInt());
        assertEquals(1, rental.path("no_agent_fee").asInt());
        assertEquals(1, rental.path("images").size());

        result.findViewById(R.id.white_my_listing_btn).performClick();
        PropertyWrapperActivity listings = open(PropertyWrapperActivity.class);
        waitFor(() -> rows(list(listings)) == 1);
    }

    /**
     * A sale that already holds the amenity with id 1, for opening the third step directly. The
     * list is wrapped in an ArrayList because singletonList cannot be changed and the screen adds
     * to it.
     */
    static SaleDetail thirdStepSale() {
        SaleDetail sale = new SaleDetail();
        sale.setAmenities(new ArrayList<>(Collections.singletonList(new Amenity(1))));
        return sale;
    }

    @Test
    public void amenityPickerAddsToItsGroup() throws Exception {
        signInAs(3);
        NewSaleThirdStepActivity.start(host(), thirdStepSale(), 777);
        NewSaleThirdStepActivity third = open(NewSaleThirdStepActivity.class);
        // The indoor count starts at 1 from the seeded amenity; in the picker row 0 is checked for
        // it and row 1, TV, is added, so the count reads 2 after done and back.
        assertEquals("1", text(third, R.id.tv_indoor_amenity_count));
        third.findViewById(R.id.ll_indoor_amenity).performClick();
        SelectAmenitiesActivity picker = open(SelectAmenitiesActivity.class);
        RecyclerView list = picker.findViewById(R.id.rv_amenity);
        assertEquals(picker.getString(R.string.title_indoor_amenities), text(picker, R.id.tv_title));
        assertTrue(((CheckBox) row(picker, list, 0).findViewById(R.id.checkbox)).isChecked());
        assertEquals("TV", ((TextView) row(picker, list, 1).findViewById(R.id.tv_name)).getText().toString());
        row(picker, list, 1).performClick();
        picker.findViewById(R.id.btn_done).performClick();
        back(third, picker);
        assertEquals("2", text(third, R.id.tv_indoor_amenity_count));
    }

    @Test
    public void descriptionEditorCountsDownAndRefusesTooLongText() throws Exception {
        signInAs(3);
        NewSaleThirdStepActivity.start(host(), thirdStepSale(), 777);
        NewSaleThirdStepActivity third = open(NewSaleThirdStepActivity.class);
        third.findViewById(R.id.tv_desc).performClick();
        EditDescriptionActivity editor = open(EditDescriptionActivity.class);
        // 2001 characters make the countdown read -1, so the limit is 2000, and done then leaves
        // the editor open.
        type(editor, R.id.edt_desc, String.join("", Collections.nCopies(2001, "x")));
        assertEquals("-1", text(editor, R.id.tv_surplus_count));
        editor.findViewById(R.id.btn_done).performClick();
        assertFalse(editor.isFinishing());
        type(editor, R.id.edt_desc, "Corner unit, renovated.");
        // The text is 23 characters long, leaving 2000 - 23 = 1977.
        assertEquals("1977", text(editor, R.id.tv_surplus_count));
        editor.findViewById(R.id.btn_done).performClick();
        back(third, editor);
        assertEquals("Corner unit, renovated.", text(third, R.id.tv_desc));
    }

    @Test
    public void photoEditorReordersRemovesAndAddsAndTheEditIsSaved() throws Exception {
        signInAs(3);
        grantPhotos();
        // Sale 391 is seeded with two images, ids 9101 and 9102, and opened by id; the first step
        // is ready once the stored name is shown.
        ObjectNode sale = BackendServer.current().collection("agent_sales").addObject().put("detail_id", 391).put("user_id", 3)
                .put("name", "Sky Habitat").put("property_type", 2).put("building", "7").put("street", "7 Bishan Street 15")
                .put("bedroom_type", 3).put("bathroom_type", 2).put("tenure", 2).put("floor_area", 900.0).put("price", 1500000.0)
                .put("top", 2015).put("furnished_type", 1).put("show_status", 1);
        ArrayNode images = sale.putArray("images");
        images.addObject().put("id", 9101).put("url", "https://img.listings.example/sky-1.jpg");
        images.addObject().put("id", 9102).put("url", "https://img.listings.example/sky-2.jpg");
        NewSaleFirstStepActivity.startForSaleId(host(), 391);
        NewSaleFirstStepActivity first = open(NewSaleFirstStepActivity.class);
        waitFor(() -> text(first, R.id.tv_property_name).equals("Sky Habitat"));
        first.findViewById(R.id.btn_next_step).performClick();
        open(NewSaleSecondStepActivity.class).findViewById(R.id.btn_next_step).performClick();
        NewSaleThirdStepActivity third = open(NewSaleThirdStepActivity.class);
        third.findViewById(R.id.fl_cover).performClick();

        EditPhotoActivity editor = open(EditPhotoActivity.class);
        RecyclerView grid = editor.findViewById(R.id.rv_photos);
        PhotoAdapter photos = (PhotoAdapter) grid.getAdapter();
        // Row 0 is the add tile, so after the pick the grid holds the tile, 9101, 9102 and the new
        // photo, 4 items in all.
        row(editor, grid, 0).performClick();
        pick(editor, "balcony.jpg");
        assertEquals(4, photos.getItemCount());
        // Moving row 3 to row 1 gives tile, new photo, 9101, 9102; removing row 2 drops 9101,
        // leaving the new photo and 9102. That is why the saved sale has two images, the first an
        // uploaded URL and the second id 9102.
        photos.movePhoto(grid, grid.getChildViewHolder(row(editor, grid, 3)), grid.getChildViewHolder(row(editor, grid, 1)));
        row(editor, grid, 2).findViewById(R.id.iv_remove).performClick();
        editor.findViewById(R.id.btn_done).performClick();
        back(third, editor);
        assertEquals(third.getString(R.string.label_photos_count, 2), text(third, R.id.tv_photo_count));

        third.findViewById(R.id.btn_submit).performClick();
        NewPropertyResultActivity result = resultScreen();
        // Editing an existing listing ends with the return-listing subtitle, and the seeded sale
        // object itself must hold the new images.
        assertEquals(result.getString(R.string.label_result_subtitle_return_listing), text(result, R.id.result_subtitle));
        assertEquals(2, sale.path("images").size());
        assertTrue(sale.path("images").get(0).path("url").asText().contains("/uploads/"));
        assertEquals(9102, sale.path("images").get(1).path("id").asInt());
    }

    @Test
    public void aFullPhotoGridShowsEveryPhotoAndStillRemovesOne() throws Exception {
        signInAs(3);
        ArrayList<PropertyImage> full = new ArrayList<>();
        for (int i = 1; i <= 100; i++) {
            PropertyImage image = new PropertyImage();
            image.setUrl("https://img.listings.example/full-" + i + ".jpg");
            full.add(image);
        }
        EditPhotoActivity.start(host(), new EditPhoto(391, 2, full, false), 29);
        EditPhotoActivity editor = open(EditPhotoActivity.class);
        RecyclerView grid = editor.findViewById(R.id.rv_photos);
        assertEquals(101, grid.getAdapter().getItemCount());
        row(editor, grid, 100).findViewById(R.id.iv_remove).performClick();
        idle();
        assertEquals(100, grid.getAdapter().getItemCount());
        assertEquals("https://img.listings.example/full-99.jpg", ((PhotoAdapter) grid.getAdapter()).getPhotos().get(98).getUrl());
    }

    @Test
    public void editingARentalFromItsIdSavesTheChange() throws Exception {
        signInAs(3);
        // The rental is seeded with show_status 1 and image 9201; saving a changed price must keep
        // both, unlike a new post, which is stored with status 2.
        BackendServer.current().collection("agent_rentals").addObject().put("id", 391).put("user_id", 3)
                .put("name", "Thomson Grand").put("property_type", 2).put("building", "11").put("street", "11 Upper Thomson Road")
                .put("lease_type", 1).put("bedroom", "2").put("bathroom", "2").put("price", 4200.0)
                .put("available_date", 1767225600000L).put("show_status", 1)
                .putArray("images").addObject().put("id", 9201).put("url", "https://img.listings.example/tg-1.jpg");
        NewRentalFirstStepActivity.startWithId(host(), 391);
        NewRentalFirstStepActivity first = open(NewRentalFirstStepActivity.class);
        waitFor(() -> text(first, R.id.tv_property_name).equals("Thomson Grand"));
        first.findViewById(R.id.btn_next_step).performClick();
        NewRentalSecondStepActivity second = open(NewRentalSecondStepActivity.class);
        // The stored price 4200.0 shows as 4200, without a decimal part.
        assertEquals("4200", text(second, R.id.edt_price));
        type(second, R.id.edt_price, "4400");
        second.findViewById(R.id.btn_next_step).performClick();
        open(NewRentalThirdStepActivity.class).findViewById(R.id.btn_submit).performClick();

        NewPropertyResultActivity result = resultScreen();
        assertEquals(result.getString(R.string.label_result_subtitle_return_listing), text(result, R.id.result_subtitle));
        ObjectNode rental = stored("agent_rentals", "street", "11 Upper Thomson Road");
        assertEquals(4400, rental.path("price").asInt());
        assertEquals(1, rental.path("show_status").asInt());
        assertEquals(9201, rental.path("images").get(0).path("id").asInt());
    }

    @Test
    public void aListingThatCannotBeLoadedIsClosed() throws Exception {
        signInAs(3);
        // Id 99391 matches no stored listing, so loading fails and each first step must finish
        // itself.
        NewRentalFirstStepActivity.startWithId(host(), 99391);
        NewRentalFirstStepActivity rental = open(NewRentalFirstStepActivity.class);
        waitFor(rental::isFinishing);

        NewSaleFirstStepActivity.startForSaleId(host(), 99391);
        NewSaleFirstStepActivity sale = open(NewSaleFirstStepActivity.class);
        waitFor(sale::isFinishing);
    }

    @Test
    public void aRefusalWhoseBodyCannotBeReadIsShownAsANetworkError() throws Exception {
        signInAs(3);
        NewSaleThirdStepActivity.start(host(), thirdStepSale(), 777);
        NewSaleThirdStepActivity sale = open(NewSaleThirdStepActivity.class);
        // The handler is called by reflection with the 403 response, skipping the network. The
        // body is HTML, so it cannot be read as the JSON error, and the screen must fall back to
        // the network-error toast and start nothing.
        ReflectionHelpers.callInstanceMethod(sale, "handleSaleResult", ClassParameter.from(Response.class, forbidden()));
        assertEquals(sale.getString(R.string.msg_network_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Toasts are reset so the next check sees only the rental screen's toast.
        ShadowToast.reset();
        NewRentalThirdStepActivity.start(host(), new RentalDetail(), 777);
        NewRentalThirdStepActivity rental = open(NewRentalThirdStepActivity.class);
        ReflectionHelpers.callInstanceMethod(rental, "handleResponse", ClassParameter.from(Response.class, forbidden()));
        assertEquals(rental.getString(R.string.msg_network_error), ShadowToast.getTextOfLatestToast());
    }

    /** A 403 as a proxy may send it: a page, not the JSON error. */
    private static Response<Object> forbidden() {
        // Response.error builds a failed Retrofit response whose body is an HTML page instead of
        // the JSON error the screens parse.
        return Response.error(403, ResponseBody.create(MediaType.parse("text/html"), "<html>Forbidden</html>"));
    }

    @Test
    public void anAgentWithoutAPhoneIsAskedToVerifyOneAndNothingIsPosted() throws Exception {
        // The stored user at index 1, whom the test signs in as user 2, has the phone removed; the
        // finally block puts the number back so later tests see the data unchanged.
        ObjectNode ben = (ObjectNode) BackendServer.current().collection("users").get(1);
        String phone = ben.path("phone").asText();
        ben.remove("phone");
        try {
            signInAs(2);
            grantPhotos();
            RentalDetail rental = new RentalDetail();
            rental.setStreet("9 Sengkang East Way");
            NewRentalThirdStepActivity.start(host(), rental, 777);
            NewRentalThirdStepActivity third = open(NewRentalThirdStepActivity.class);
            third.findViewById(R.id.ll_add_photo).performClick();
            pick(third, "kitchen.jpg");
            third.findViewById(R.id.btn_submit).performClick();
            // Submitting without a phone shows a dialog asking to verify one; confirming opens the
            // link screen, and no rental with this street may be stored.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(third.getString(R.string.msg_is_verify_phone), dialogMessage());
            confirm();
            idle();
            open(ActivityLink.class);
            assertNull(stored("agent_rentals", "street", "9 Sengkang East Way"));
        } finally {
            ben.put("phone", phone);
        }
    }

    static boolean refused(Activity screen, int label, int field) {
        idle();
        // The refusal text is the label formatted with the field's name, for example
        // msg_please_fill_in_blank_field with label_price. The check also takes the next started
        // activity off the queue, and it must find none.
        String refusal = screen.getString(label, screen.getString(field));
        return withText(screen.getWindow().getDecorView(), refusal) != null
                && shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null;
    }

    @Test
    public void aRentalSwitchedToARoomAsksForItsRoomTypesAndARentThatIsNoNumber() throws Exception {
        signInAs(3);
        RentalDetail rental = new RentalDetail();
        rental.setPrice(2800.0);
        rental.setAvailableDate(1767225600000L);
        NewRentalSecondStepActivity.start(host(), rental, 777);
        NewRentalSecondStepActivity second = open(NewRentalSecondStepActivity.class);
        withText(second.findViewById(R.id.scv_bedroom_entire), "2").performClick();
        withText(second.findViewById(R.id.scv_bathroom_entire), "1").performClick();
        // Switching the lease type to a private room makes the room-type groups required, so next
        // is refused for bedrooms until a room type is chosen.
        choose(second, R.id.scv_rental_type, R.string.label_lease_type_private_room);
        second.findViewById(R.id.btn_next_step).performClick();
        assertTrue(refused(second, R.string.msg_please_choose_the_type_of, R.string.label_bedrooms));

        choose(second, R.id.scv_bedroom, R.string.label_bedroom_type_master_room);
        choose(second, R.id.scv_bathroom, R.string.label_bathroom_type_private);
        // A lone dot is not a number, so the price counts as blank even though the field is not
        // empty.
        type(second, R.id.edt_price, ".");
        second.findViewById(R.id.btn_next_step).performClick();
        assertTrue(refused(second, R.string.msg_please_fill_in_blank_field, R.string.label_price));
    }

    @Test
    public void aSaleShowsItsSizeAsTypedAndRefusesAPriceThatIsNoNumber() throws Exception {
        signInAs(3);
        SaleDetail sale = new SaleDetail();
        sale.setBedroomType(3);
        sale.setBathroomType(2);
        sale.setTenure(2);
        sale.setTop(2015);
        sale.setFurnishedType(1);
        sale.setFloorArea(1250.1);
        NewSaleSecondStepActivity.startForResult(host(), sale, 777);
        NewSaleSecondStepActivity second = open(NewSaleSecondStepActivity.class);
        // The floor area 1250.1 is shown as typed, decimal part included.
        assertEquals("1250.1", text(second, R.id.edt_sizes));
        type(second, R.id.edt_price, ".");
        second.findViewById(R.id.btn_next_step).performClick();
        assertTrue(refused(second, R.string.msg_please_fill_in_blank_field, R.string.label_price));
    }

    @Test
    public void aRequiredFieldLeftEmptyIsRefused() throws Exception {
        signInAs(3);
        NewSaleFirstStepActivity.start(host());
        NewSaleFirstStepActivity first = open(NewSaleFirstStepActivity.class);
        // The address is left empty, so next must be refused with a message naming the address
        // field.
        firstStep(first, R.string.label_property_type_house, "3", "");
        first.findViewById(R.id.btn_next_step).performClick();
        assertTrue(refused(first, R.string.msg_please_fill_in_blank_field, R.string.label_address));
    }
}
