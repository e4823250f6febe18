/*
 * Shows image albums as tabs, where each tab is an `AlbumListFragment` made by a
 * `FragmentPagerAdapter` from the paging settings and the tab position. A fragment's list is
 * supplied by `bindPageFragment`, which takes it from `imageLists` and rewrites that tab's title
 * to end in the list size, for example "(5)". The share, like, save and zoom flags and the share
 * content are exposed through getters. `setImageList` replaces one tab's list. When likes are
 * enabled, going back returns all lists as the activity result under the key they were read from.
 */
package com.solnevel.imagegallery.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnevel.android.util.BaseActivity;
import com.solnevel.android.util.CustomTypefaceSpan;
import com.solnevel.android.util.TypefaceProvider;
import com.solnevel.imagegallery.R;
import com.solnevel.imagegallery.adapter.ImageAdapter;
import com.solnevel.imagegallery.fragment.AlbumListFragment;
import com.solnevel.imagegallery.model.Image;
import com.solnevel.android.restfulapi.social.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class ActivityImageList extends BaseActivity {

    protected ImageButton backButton;
    protected TextView titleText;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    protected List<List<Image>> imageLists;
    protected List<String> tabTitles;

    protected boolean showShare;
    protected boolean showLike;
    protected boolean showSave;

    protected boolean isZoomable;

    protected ShareContent shareContent;

    /**
     * Starts as the requested tab and is then updated by `pageChangeListener`. The shown code uses
     * it only for the initial `setCurrentItem`.
     */
    protected int currentTab = 0;

    /**
     * Both are passed unchanged to every fragment. `pagingCount` defaults to 18 when the extra is
     * absent.
     */
    protected boolean isPaging;
    protected int pagingCount;

    protected TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nig_activity_image_list);

        readIntent(getIntent());
        initViews();
    }

    protected void readIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Read as a Serializable list of lists under the same key `onBackPressed` writes.
        imageLists = (ArrayList<List<Image>>) intent.getSerializableExtra("intent_extra_images_list");

        tabTitles = intent.getStringArrayListExtra("intent_extra_images_tabs");

        currentTab = intent.getIntExtra("intent_extra_current_tab_index", 0);

        shareContent = (ShareContent) intent.getSerializableExtra("intent_extra_share_content");

        pagingCount = intent.getIntExtra("intent_extra_paging_count", 18);
        isPaging = intent.getBooleanExtra("intent_extra_is_paging", false);

        showShare = intent.getBooleanExtra("intent_extra_show_share", false);
        showLike = intent.getBooleanExtra("intent_extra_show_like", false);
        showSave = intent.getBooleanExtra("intent_extra_show_save", false);

        isZoomable = intent.getBooleanExtra("intent_extra_is_zoomable", false);
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        tabLayout = (TabLayout) findViewById(R.id.tl_image_list);
        viewPager = (ViewPager) findViewById(R.id.vp_image_list);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The title and the `onPostInit` hook, which is empty here, run before the adapter exists.
        updateTitle();
        onPostInit();

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The initial position is set before the listener is attached, so it is not reported, and
        // `currentTab` already holds it.
        viewPager.setCurrentItem(currentTab);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Tabs are linked after the adapter is set so they take their titles from `getPageTitle`.
        // The tab mode is decided afterwards from the number of titles.
        tabLayout.setupWithViewPager(viewPager);
        updateTabMode(tabLayout);
    }

    protected void onPostInit() {

    }

    protected void updateTitle() {
        titleText.setText(getString(R.string.nig_album_title));
    }

    /**
     * When the lists are null or the position is out of range, the fragment is left untouched. A
     * null list is still handed to the fragment, but no count is added to the title.
     */
    public void bindPageFragment(AlbumListFragment fragment, int position) {
        if (imageLists == null || imageLists.size() <= position) {
            return;
        }

        List<Image> imageList = imageLists.get(position);
        fragment.setImages(imageList);

        if (imageList != null) {
            updateTabCount(position, imageList.size());
        }
    }

    /**
     * Tabs are hidden when titles are null or there is only one. More than 4 titles scroll, and
     * anything else, including 0, uses fixed mode.
     */
    protected void updateTabMode(TabLayout mTabLayout) {
        if (tabTitles == null) {
            mTabLayout.setVisibility(View.GONE);
            return;
        }

        if (tabTitles.size() == 1) {
            mTabLayout.setVisibility(View.GONE);
        } else if (tabTitles.size() > 4) {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    /**
     * Everything from the last "(" onward is replaced: "Rooms(3)" with size 5 becomes "Rooms(5)",
     * and "Rooms" becomes "Rooms(5)". `notifyDataSetChanged` makes the TabLayout read the new
     * titles.
     */
    protected void updateTabCount(int position, int size) {
        if (tabTitles == null || tabTitles.size() <= 0) {
            return;
        }

        String title = tabTitles.get(position);
        if (title == null) {
            return;
        }

        int index = title.lastIndexOf("(");
        if (index != -1) {
            title = title.substring(0, index) + "(" + size + ")";
        } else {
            title = title + "(" + size + ")";
        }
        tabTitles.set(position, title);

        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when no lists were supplied; otherwise it replaces the list at `position`.
     */
    public void setImageList(List<Image> images, int position) {
        if (imageLists == null || imageLists.size() <= 0) {
            return;
        }

        imageLists.set(position, images);
    }

    public boolean isShowShare() {
        return showShare;
    }

    public boolean isShowLike() {
        return showLike;
    }

    public boolean isShowSave() {
        return showSave;
    }

    public boolean isZoomable() {
        return isZoomable;
    }

    public ShareContent getShareContent() {
        return shareContent;
    }

    /**
     * Returns a new adapter on each call.
     */
    public ImageAdapter createGridAdapter() {
        return new ImageAdapter(this);
    }

    /**
     * A result is returned only with likes enabled and carries the lists as they are now,
     * including any set through `setImageList`.
     */
    @Override
    public void onBackPressed() {
        if (showLike) {
            Intent data = new Intent();
            data.putExtra("intent_extra_images_list", (ArrayList<List<Image>>) imageLists);
            setResult(RESULT_OK, data);
        }

        finish();
    }

    /**
     * `getItem` builds a fragment with no images, and the fragment's list comes later through
     * `bindPageFragment`.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            System.out.println("FragmentPagerAdapter-getItem:" + position);
            return AlbumListFragment.newInstance(isPaging, pagingCount, position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            System.out.println("FragmentPagerAdapter-instantiateItem:" + position);
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            // Without titles there is a single page.
            return tabTitles != null ? tabTitles.size() : 1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            System.out.println("FragmentPagerAdapter-destroyItem:" + position);
        }

        /**
         * An empty title comes back when titles or the entry are null. The text stays plain when
         * no medium typeface is available; otherwise that typeface spans the whole title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (tabTitles == null) {
                return builder;
            }

            String title = tabTitles.get(position);
            if (title == null) {
                return builder;
            }

            builder.append(title);
            Typeface typeface = TypefaceProvider.getMediumTypeface(ActivityImageList.this);
            if (null == typeface) {
                return builder;
            }

            builder.setSpan(new CustomTypefaceSpan(typeface), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }
    }

    /**
     * Only records the selected tab.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            System.out.println("mCurrentIndex:" + position);
            currentTab = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
