/*
 * Shows one tab's images from ActivityImageList as a two-column grid, optionally revealing them a
 * page at a time. newInstance stores the paging flag, page size and tab index as arguments, which
 * onCreateView reads before setupRecyclerView builds the grid with an adapter from the host
 * activity and registers this fragment through bindPageFragment. setImages supplies the full list;
 * when paging, only the first page is shown with a loading footer, and scrolling to the end runs
 * loadNextPage, which slices the next chunk off the full list and appends it in onLoaded. Tapping
 * an image opens an ImageGallery over the full list, and an OK result carrying images is handed
 * back to the activity with setImageList.
 */
package com.solnevel.imagegallery.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnevel.imagegallery.ImageGallery;
import com.solnevel.imagegallery.R;
import com.solnevel.imagegallery.activity.ActivityImageList;
import com.solnevel.imagegallery.adapter.GalleryAdapter;
import com.solnevel.imagegallery.adapter.ImageAdapter;
import com.solnevel.imagegallery.model.Image;
import com.solnevel.imagegallery.view.GridSpacingDecoration;
import com.solnevel.imagegallery.view.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * AlbumListFragment to manage App Gallery show list. <br/>
 *
 */

public class AlbumListFragment extends Fragment {

    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;
    private ImageAdapter adapter;
    private LayoutInflater inflater;

    /**
     * Full image list; when paging, the adapter holds only its first loadedCount items.
     */
    private List<Image> images;
    private int tabIndex;

    /**
     * True while a delayed page load is pending, so scroll callbacks do not start a second one.
     */
    private boolean loading;
    private boolean paging;
    private int pagingCount;
    /**
     * Number of images already given to the adapter, which is also the index where the next page
     * slice starts.
     */
    private int loadedCount;

    public AlbumListFragment() {
    }

    /**
     * The values travel in the arguments Bundle, so they are read back in onCreateView when the
     * fragment is recreated.
     */
    public static AlbumListFragment newInstance(boolean paging, int pagingCount, int tabIndex) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_extra_is_paging", paging);
        bundle.putInt("intent_extra_paging_count", pagingCount);
        bundle.putInt("intent_extra_current_tab_index", tabIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.nig_fragment_album_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_album_list);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_cover);
        // Must run before setupRecyclerView, which reads paging and tabIndex.
        readArguments(getArguments());
        setupRecyclerView();
        return view;
    }

    private void readArguments(Bundle args) {
        // Without arguments the fields keep their defaults, so paging is off and every image is
        // shown at once.
        if (args != null) {
            this.paging = args.getBoolean("intent_extra_is_paging");
            this.pagingCount = args.getInt("intent_extra_paging_count");
            this.tabIndex = args.getInt("intent_extra_current_tab_index");
        }
    }

    private void setupRecyclerView() {
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getResources()
            .getDimensionPixelSize(R.dimen.nig_album_divider_size), false));
        // The host must be an ActivityImageList; any other activity makes this cast throw.
        adapter = ((ActivityImageList) getActivity()).createGridAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(imageClickListener);
        if (paging) {
            this.loadedCount = 0;
            recyclerView.addOnScrollListener(new LoadMoreScrollListener(layoutManager, 1) {
                @Override
                public void onLoadMore(int position) {
                    // A non-null footer means more images remain, because onLoaded removes it
                    // after the last page.
                    if (!loading && adapter.getFooterView() != null) {
                        loadNextPage();
                    }
                }
            });
        }
        ((ActivityImageList) getActivity()).bindPageFragment(this, tabIndex);
    }

    private GalleryAdapter.OnItemClickListener<Image> imageClickListener = new GalleryAdapter.OnItemClickListener<Image>() {
        @Override
        public void onItemClick(int position, Image item) {
            ActivityImageList activityImageList = ((ActivityImageList) getActivity());
            if (activityImageList == null) {
                return;
            }
            ImageGallery.Builder galleryBuilder = ImageGallery.create().setPosition(position)
                .setImages((ArrayList<Image>) images)
                .setShareContent(activityImageList.getShareContent());
            if (activityImageList.isZoomable()) {
                galleryBuilder.enableZoom();
            }
            if (activityImageList.isShowShare()) {
                galleryBuilder.showShare();
            }
            if (activityImageList.isShowLike()) {
                galleryBuilder.showLike();
            }
            if (activityImageList.isShowSave()) {
                galleryBuilder.showSave();
            }
            galleryBuilder.show(activityImageList, AlbumListFragment.this);
        }
    };

    public void setImages(List<Image> images) {
        // A null or empty list only adds the empty view; the previous images and adapter contents
        // stay as they were.
        if (images == null || images.size() <= 0) {
            showEmptyView();
        } else {
            this.images = images;
            // Paging starts only when the list is longer than one page: with 50 images and
            // pagingCount 20 the grid shows 20 with a footer and loadedCount becomes 20, while
            // exactly 20 images are all shown with no footer.
            if (paging && this.images.size() > pagingCount) {
                // Copying the sublist keeps the adapter's list separate from images, so later
                // addItems calls do not alter the full list.
                List<Image> items = new ArrayList<>();
                items.addAll(this.images.subList(0, pagingCount));
                adapter.setFooterView(createLoadingView());
                adapter.setItems(items);
                recyclerView.smoothScrollToPosition(0);
                loadedCount = pagingCount;
            } else {
                adapter.setItems(this.images);
            }
        }
    }

    public void loadNextPage() {
        // Set before the timer starts, so scrolls during the delay are ignored.
        this.loading = true;
        // After 1200 ms, the next page is sliced off on a background scheduler and appended on the main thread
        Observable.timer(1200L, TimeUnit.MILLISECONDS)
            .map(new Func1<Long, List<Image>>() {
                @Override
                public List<Image> call(Long aLong) {
                    List<Image> items = new ArrayList<>();
                    // The last slice may be short: with 50 images and loadedCount 40 it takes
                    // items 40 to 49, ten of them; with 60 images it takes a full 20, and the
                    // following call returns an empty slice.
                    if (images.size() - loadedCount < pagingCount) {
                        items.addAll(images.subList(loadedCount, images.size()));
                    } else {
                        items.addAll(images.subList(loadedCount, loadedCount + pagingCount));
                    }
                    System.out.println("mLoadedCount:" + loadedCount);
                    return items;
                }
            })
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<Image>>() {
                @Override
                public void call(List<Image> items) {
                    onLoaded(items);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    onError(throwable);
                }
            });
    }

    private View createLoadingView() {
        return inflater.inflate(R.layout.nig_layout_loading_more, recyclerView, false);
    }

    /**
     * A chunk shorter than pagingCount, including an empty one, marks the end of the list, so the
     * footer is removed and onLoadMore stops loading.
     */
    private void onLoaded(List<Image> items) {
        int count = items.size();
        loadedCount += count;
        adapter.addItems(items);
        if (count < pagingCount) {
            adapter.setFooterView(null);
        }
        loading = false;
    }

    /**
     * loadedCount is left unchanged, so the next scroll to the end retries the same slice.
     */
    private void onError(Throwable e) {
        System.out.println("throwable:" + e.toString());
        loading = false;
    }

    /**
     * Each call adds another centered TextView to the cover container and turns its background
     * white.
     */
    public void showEmptyView() {
        TextView textView = new TextView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        textView.setText(getString(R.string.nig_album_no_picture));
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.nig_ffcccccc));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        textView.setLayoutParams(layoutParams);
        emptyContainer.addView(textView);
        emptyContainer.setBackgroundResource(android.R.color.white);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data leave the list untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Only results with request code 12580 are handled.
        if (requestCode == 12580) {
            Bundle bundle = data.getBundleExtra("intent_extra_bundle_images");
            List<Image> images = bundle.getParcelableArrayList("intent_extra_images");
            // An empty returned list is ignored and the current images are kept.
            if (images != null && images.size() > 0) {
                this.images = images;
                ActivityImageList activity = (ActivityImageList) getActivity();
                if (activity == null) {
                    return;
                }
                // The returned list goes to the activity with this tab's index rather than
                // straight to setImages.
                activity.setImageList(this.images, tabIndex);
            }
        }
    }
}
