/*
 * Shows one project's details for the id given to start. It fetches the project over the network
 * and fills in a name, address, image and a list of label/value rows. It shows up to four
 * amenities, with a full-screen popup for the rest, and draws a fixed map with the project marker
 * and nearby places. A MultiStateView switches between loading, error and content, and tapping the
 * error view retries the fetch. The fetched AgentProjectInfo is kept in a field because the map
 * callback, the nearby category buttons and the amenity popup all read it after binding. Nearby
 * places fall into four categories; only one at a time is checked, with its markers shown and its
 * items listed.
 */
package com.solnevel.property.pro.analysis.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fondesa.recyclerviewdivider.RecyclerViewDivider;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.SepiaTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.restfulapi.property.model.Amenity;
import com.solnevel.android.uikit.aspectratio.AspectRatioFrameLayout;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.adapter.AmenityAdapter;
import com.solnevel.property.pro.analysis.adapter.NearbyAdapter;
import com.solnevel.property.pro.analysis.api.AnalysisApi;
import com.solnevel.property.pro.analysis.model.AgentProjectInfo;
import com.solnevel.property.pro.analysis.model.Nearby;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements OnMapReadyCallback so initMap can pass the activity itself to getMapAsync. onMapReady
 * therefore runs only after a project has loaded and been bound.
 */
public class ProjectInfoActivity extends BaseActivity implements OnMapReadyCallback {
    private MultiStateView stateView;
    private TextView nameView;
    private TextView addressView;
    private ImageView imageView;
    private LinearLayout informationLayout;
    private LinearLayout amenitiesLayout;
    private TextView amenityCountView;
    private TextView viewAllView;
    private LinearLayout nearbyButtonsLayout;
    private AspectRatioFrameLayout mrtFrame;
    private AspectRatioFrameLayout busFrame;
    private AspectRatioFrameLayout schoolFrame;
    private AspectRatioFrameLayout clinicsFrame;
    private CheckedTextView mrtCheckbox;
    private CheckedTextView busCheckbox;
    private CheckedTextView schoolCheckbox;
    private CheckedTextView clinicsCheckbox;
    private RecyclerView lineCodesView;

    private NearbyAdapter lineCodeAdapter;
    /**
     * Set in onMapReady and then used by addNearbyMarkers, so markers can only be added once the
     * map is ready.
     */
    private GoogleMap googleMap;
    /**
     * The icons are created in onMapReady, after the map exists, and each is reused for every
     * marker of its category.
     */
    private BitmapDescriptor currentLocationIcon, busMarkerIcon, clinicMarkerIcon, mrtMarkerIcon, schoolMarkerIcon;

    /**
     * Read from the intent extra in onCreate. It is 0 when the extra is missing, and
     * loadProjectInfo then sends no request.
     */
    private int projectId;
    /**
     * Non-null only while the amenity popup is showing. A back press, the close button and
     * onDestroy each dismiss it and reset it to null, so the next View all tap builds a new one.
     */
    private PopupWindow amenityPopup;
    /**
     * Set only by a successful fetch. The map, the nearby buttons and the popup read it later, so
     * those paths assume a load has already succeeded.
     */
    private AgentProjectInfo projectInfo;
    /**
     * Holds the four fixed amenity slots from the layout, in order 1 to 4. bindAmenities indexes
     * it by the position of each amenity.
     */
    private List<AmenityItemView> amenityItems = new ArrayList<>();
    /**
     * The checked nearby category: 1 is mrt, 2 bus, 3 school and 4 clinics, following the switch
     * in selectNearbyCategory. It starts at 0, meaning none, so the first selection has nothing to
     * clear.
     */
    private int selectedCategory;
    /**
     * One marker list per category, filled in onMapReady with every marker hidden. Selection
     * toggles visibility instead of adding or removing markers.
     */
    private List<Marker> mrtMarkers = new ArrayList<>();
    private List<Marker> busMarkers = new ArrayList<>();
    private List<Marker> schoolMarkers = new ArrayList<>();
    private List<Marker> clinicMarkers = new ArrayList<>();

    /**
     * Launches the screen for the given project id. The extra key must match the one onCreate
     * reads, and an id of 0 or less leads to no request.
     */
    public static void start(Context context, int id) {
        Intent intent = new Intent(context, ProjectInfoActivity.class);
        intent.putExtra("com.solnevel.living.EXTRA_ID", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_info);

        AnalyticsTracker.trackScreen("AgenDatatProjectinformation");

        projectId = getIntent().getIntExtra("com.solnevel.living.EXTRA_ID", 0);
        stateView = (MultiStateView) findViewById(R.id.multi_state_view);
        nameView = (TextView) findViewById(R.id.tv_name);
        addressView = (TextView) findViewById(R.id.tv_address);
        imageView = (ImageView) findViewById(R.id.iv_image);
        informationLayout = (LinearLayout) findViewById(R.id.ll_information);

        // Order matters: every view must be looked up before loadProjectInfo, because its success
        // callback binds into these views. The init methods each find their own views first.
        initStateView();
        initAmenities();
        initNearbySection();
        loadProjectInfo();
    }

    @Override
    public void onBackPressed() {
        // A showing amenity popup takes the back press, so the popup closes instead of the screen.
        if (amenityPopup != null) {
            amenityPopup.dismiss();
            amenityPopup = null;
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the popup window from outliving the activity that owns it.
        if (amenityPopup != null) {
            amenityPopup.dismiss();
            amenityPopup = null;
        }
        super.onDestroy();
    }

    private void initStateView() {
        LoadingView loadingView = new LoadingView(this);
        // The loading view is registered under state 3, the same number showLoadingState switches
        // to.
        stateView.setViewForState(loadingView, 3, true);

        ErrorView errorView = new ErrorView(this);
        // Tapping the error view returns to loading and repeats the request. No rows or markers
        // exist yet at that point, because binding runs only on success.
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                showLoadingState();
                loadProjectInfo();
            }
        });
        // State 1 matches showError; showContent uses state 0.
        stateView.setViewForState(errorView, 1);
    }

    public void showLoadingState() {
        stateView.setViewState(3);
    }

    private void showContent() {
        stateView.setViewState(0);
    }

    private void showError() {
        stateView.setViewState(1);
    }

    private void initAmenities() {
        amenitiesLayout = (LinearLayout) findViewById(R.id.ll_amenities);
        amenityCountView = (TextView) findViewById(R.id.tv_amenity_count);
        viewAllView = (TextView) findViewById(R.id.tv_amenity_view_all);

        // The four slots come from fixed layout ids. bindAmenities never shows more than four, so
        // adding a slot means adding it here and raising the limit of 4 there.
        AmenityItemView amenityItemView = new AmenityItemView((LinearLayout) findViewById(R.id.ll_amenity_1),
                (ImageView) findViewById(R.id.iv_amenity_1),
                (TextView) findViewById(R.id.tv_amenity_1));
        amenityItems.add(amenityItemView);
        amenityItemView = new AmenityItemView((LinearLayout) findViewById(R.id.ll_amenity_2),
                (ImageView) findViewById(R.id.iv_amenity_2),
                (TextView) findViewById(R.id.tv_amenity_2));
        amenityItems.add(amenityItemView);
        amenityItemView = new AmenityItemView((LinearLayout) findViewById(R.id.ll_amenity_3),
                (ImageView) findViewById(R.id.iv_amenity_3),
                (TextView) findViewById(R.id.tv_amenity_3));
        amenityItems.add(amenityItemView);
        amenityItemView = new AmenityItemView((LinearLayout) findViewById(R.id.ll_amenity_4),
                (ImageView) findViewById(R.id.iv_amenity_4),
                (TextView) findViewById(R.id.tv_amenity_4));
        amenityItems.add(amenityItemView);

        // View all opens the popup that lists every amenity. bindAmenities hides this link when
        // there are four or fewer.
        viewAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("AgentAppDatatProjectinformationViewall");
                showAmenityPopup();
            }
        });
    }

    private void initNearbySection() {
        nearbyButtonsLayout = (LinearLayout) findViewById(R.id.ll_nearby_buttons);
        mrtFrame = (AspectRatioFrameLayout) findViewById(R.id.arfl_mrt);
        busFrame = (AspectRatioFrameLayout) findViewById(R.id.arfl_bus);
        schoolFrame = (AspectRatioFrameLayout) findViewById(R.id.arfl_school);
        clinicsFrame = (AspectRatioFrameLayout) findViewById(R.id.arfl_clinics);
        busCheckbox = (CheckedTextView) findViewById(R.id.ctv_bus);
        mrtCheckbox = (CheckedTextView) findViewById(R.id.ctv_mrt);
        schoolCheckbox = (CheckedTextView) findViewById(R.id.ctv_school);
        clinicsCheckbox = (CheckedTextView) findViewById(R.id.ctv_clinics);
        lineCodesView = (RecyclerView) findViewById(R.id.rv_line_codes);
        // Nested scrolling is turned off so this list does not run its own nested scroll. The
        // LinearLayoutManager lays out the items of the selected nearby category.
        lineCodesView.setNestedScrollingEnabled(false);
        lineCodesView.setLayoutManager(new LinearLayoutManager(this));
        // Rows are separated by an empty gap of nr_divider_height pixels rather than a drawn line.
        // The popup list uses the same divider.
        lineCodesView.addItemDecoration(RecyclerViewDivider.with(this)
                .size(getResources().getDimensionPixelSize(R.dimen.nr_divider_height))
                .asSpace()
                .build());
        // The adapter starts empty; selectNearbyCategory fills it with the chosen category's
        // items.
        lineCodeAdapter = new NearbyAdapter();
        lineCodesView.setAdapter(lineCodeAdapter);
    }

    /**
     * The map loads asynchronously. getMapAsync calls onMapReady on this activity once the map is
     * ready, so all marker work happens there, not here.
     */
    private void initMap(AgentProjectInfo projectInfo) {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_map);
        mapFragment.getMapAsync(this);
    }

    private void loadProjectInfo() {
        // An id of 0 or less sends no request.
        if (projectId > 0) {
            // The request runs on an io thread, and its result or error is delivered on the main
            // thread, where views may be touched. The subscription is handed to
            // unSubscribeOnDestroy from BaseActivity.
            unSubscribeOnDestroy(ApiClient.create(AnalysisApi.class).getProjectInfo(projectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AgentProjectInfo>() {
                    @Override
                    public void call(AgentProjectInfo projectInfo) {
                        // Stored before binding because onMapReady and the popup read this field
                        // later instead of receiving the object as a parameter.
                        ProjectInfoActivity.this.projectInfo = projectInfo;
                        showContent();
                        bindProjectInfo(projectInfo);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error from the stream switches to the error view, and tapping that
                        // view retries.
                        showError();
                    }
                }));
        }
    }

    private void bindProjectInfo(AgentProjectInfo projectInfo) {
        nameView.setText(projectInfo.getName());
        addressView.setText(projectInfo.getAddress());
        // The project image is loaded with a placeholder transformation and the image loader's
        // default listener.
        ImageRequest.with(this)
                .url(projectInfo.getImage())
                .transform(new Transformation[]{new PlaceholderTransformation()})
                .transition(new DefaultRequestListener())
                .into(imageView);

        addDetailRows(projectInfo);
        bindAmenities(projectInfo);
        // The map is set up last, after the text and rows; its markers appear once onMapReady
        // runs.
        initMap(projectInfo);
    }

    private void addDetailRows(AgentProjectInfo projectInfo) {
        // Property types 1 and 2 each get their own set of rows, and any other type adds no rows.
        // Strings are shown only when non-empty and numbers only when non-null. The property type
        // row is always added for these two types, and rows appear in the order of the calls.
        if (projectInfo.getPropertyType() == 1) {
            if (!TextUtils.isEmpty(projectInfo.getEstate())) {
                addDetailRow(R.string.label_town, projectInfo.getEstate());
            }
            if (!TextUtils.isEmpty(projectInfo.getBlock())) {
                addDetailRow(R.string.label_block, projectInfo.getBlock());
            }
            if (!TextUtils.isEmpty(projectInfo.getStreetName())) {
                addDetailRow(R.string.label_street_name, projectInfo.getStreetName());
            }
            addDetailRow(R.string.label_property_type, getString(R.string.label_property_type_hdb));
            if (projectInfo.getTenure() != null) {
                // getTenureLabel maps codes 1 to 6 to strings and returns null for any other code.
                addDetailRow(R.string.label_tenure, getTenureLabel(projectInfo.getTenure()));
            }
            if (projectInfo.getUnits() != null) {
                addDetailRow(R.string.label_units, projectInfo.getUnits().toString());
            }
        } else if (projectInfo.getPropertyType() == 2) {
            if (!TextUtils.isEmpty(projectInfo.getDistrict())) {
                addDetailRow(R.string.label_district, projectInfo.getDistrict());
            }
            if (!TextUtils.isEmpty(projectInfo.getDeveloper())) {
                addDetailRow(R.string.label_developer, projectInfo.getDeveloper());
            }
            if (!TextUtils.isEmpty(projectInfo.getStreetName())) {
                addDetailRow(R.string.label_street_name, projectInfo.getStreetName());
            }
            if (projectInfo.getLandSize() != null) {
                addDetailRow(R.string.label_land_size,
                        new DecimalFormat("#,##0.00").format(projectInfo.getLandSize()));
            }
            addDetailRow(R.string.label_property_type, getString(R.string.label_property_type_condo_apt));
            if (projectInfo.getTenure() != null) {
                addDetailRow(R.string.label_tenure, getTenureLabel(projectInfo.getTenure()));
            }
            if (projectInfo.getCompletion() != null) {
                addDetailRow(R.string.label_completion, projectInfo.getCompletion().toString());
            }
            if (projectInfo.getUnits() != null) {
                addDetailRow(R.string.label_units, projectInfo.getUnits().toString());
            }
            if (!TextUtils.isEmpty(projectInfo.getArchitect())) {
                addDetailRow(R.string.label_architect, projectInfo.getArchitect());
            }
            if (!TextUtils.isEmpty(projectInfo.getContractor())) {
                addDetailRow(R.string.label_main_contractor, projectInfo.getContractor());
            }
            if (projectInfo.getGfa() != null) {
                addDetailRow(R.string.label_gfa,
                        new DecimalFormat("#,##0.00").format(projectInfo.getGfa()));
            }
            if (projectInfo.getPlatRatio() != null) {
                addDetailRow(R.string.label_plot_ration,
                        new DecimalFormat("#,##0.00").format(projectInfo.getPlatRatio()));
            }
        }
    }

    /**
     * Each call inflates a new row, passing informationLayout for layout params with attachToRoot
     * false, then appends it. Rows therefore pile up in call order, and nothing clears earlier
     * ones.
     */
    private void addDetailRow(int labelRes, String content) {
        View detailRow = LayoutInflater.from(this).inflate(
                R.layout.layout_project_info_item, informationLayout, false);
        TextView labelView = (TextView) detailRow.findViewById(R.id.tv_label);
        TextView contentView = (TextView) detailRow.findViewById(R.id.tv_content);
        labelView.setText(labelRes);
        contentView.setText(content);
        informationLayout.addView(detailRow);
    }

    private void bindAmenities(AgentProjectInfo projectInfo) {
        // A null or empty list hides the whole amenities section.
        if (projectInfo.getAmenities() == null || projectInfo.getAmenities().isEmpty()) {
            amenitiesLayout.setVisibility(View.GONE);
        } else {
            // Above four amenities, the total is shown next to View all; for example, 6 amenities
            // shows 6 and fills the first four slots, and the rest appear only in the popup. With
            // four or fewer, both the count and the link are hidden.
            if (projectInfo.getAmenities().size() > 4) {
                amenityCountView.setText(Integer.toString(projectInfo.getAmenities().size()));
            } else {
                amenityCountView.setVisibility(View.GONE);
                viewAllView.setVisibility(View.GONE);
            }
            // All slots are first made invisible, then only the first min(size, 4) are shown and
            // bound. For example, 2 amenities leaves slots 3 and 4 invisible but still taking
            // space.
            for (AmenityItemView amenityItemView : amenityItems) {
                amenityItemView.setItemVisible(false);
            }
            for (int i = 0; i < Math.min(projectInfo.getAmenities().size(), 4); i ++) {
                amenityItems.get(i).setItemVisible(true);
                amenityItems.get(i).bind(projectInfo.getAmenities().get(i));
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called after initMap from bindProjectInfo, so projectInfo is already set when the code
        // below reads it.
        this.googleMap = googleMap;

        currentLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_current_location);
        mrtMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_mrt);
        busMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_bus);
        schoolMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_school);
        clinicMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_clinics);

        // All gestures are off, so the map stays a fixed view centred on the project.
        this.googleMap.getUiSettings().setAllGesturesEnabled(false);

        LatLng latLng = new LatLng(projectInfo.getLat(), projectInfo.getLng());
        // The camera animates to zoom 15 at the project's coordinates.
        this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        // The project marker is anchored at its horizontal centre and at the given fraction of its
        // height, so that point of the icon sits on the coordinates.
        this.googleMap.addMarker(new MarkerOptions()
                .icon(currentLocationIcon)
                .position(new LatLng(projectInfo.getLat(), projectInfo.getLng()))
                .anchor(0.5f, 0.8676f));

        // Without nearby data, the category buttons are hidden and nothing is selected. Otherwise,
        // markers are created first so that bindNearbyCounts can select and show a category.
        if (projectInfo.getNearby() != null) {
            addNearbyMarkers(mrtMarkers, projectInfo.getNearby().getMrt(), mrtMarkerIcon);
            addNearbyMarkers(busMarkers, projectInfo.getNearby().getBus(), busMarkerIcon);
            addNearbyMarkers(schoolMarkers, projectInfo.getNearby().getSchool(), schoolMarkerIcon);
            addNearbyMarkers(clinicMarkers, projectInfo.getNearby().getClinic(), clinicMarkerIcon);
            bindNearbyCounts();
        } else {
            nearbyButtonsLayout.setVisibility(View.GONE);
        }
    }

    private void addNearbyMarkers(List<Marker> markers, List<Nearby.NearbyItem> nearbyItems,
                                  BitmapDescriptor icon) {
        // A null list adds nothing. Each item becomes a centre-anchored marker that starts hidden
        // and is kept in its category's list so selectNearbyCategory can show it later.
        if (nearbyItems != null) {
            for (Nearby.NearbyItem nearbyItem : nearbyItems) {
                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .icon(icon)
                        .position(new LatLng(nearbyItem.getLat(), nearbyItem.getLng()))
                        .anchor(0.5f, 0.5f));
                marker.setVisible(false);
                markers.add(marker);
            }
        }
    }

    private void bindNearbyCounts() {
        // Collects the frames of categories with no items, in the order mrt, bus, school, clinics.
        List<AspectRatioFrameLayout> hiddenLayouts = new ArrayList<>();
        int count;

        // Each category repeats the same steps: count its items (null counts as 0), set the
        // bold-count label, wire the click to select its category number, and, if the count is 0,
        // make the checkbox invisible and mark its frame for moving.
        if (projectInfo.getNearby().getMrt() != null) {
            count = projectInfo.getNearby().getMrt().size();
        } else {
            count = 0;
        }
        mrtCheckbox.setText(formatCountText(R.string.label_nearby_mrt_format, count));
        mrtCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("AgentAppDatatProjectinformationnearbybMRT");
                selectNearbyCategory(1);
            }
        });
        if (count == 0) {
            mrtCheckbox.setVisibility(View.INVISIBLE);
            hiddenLayouts.add(mrtFrame);
        }

        if (projectInfo.getNearby().getBus() != null) {
            count = projectInfo.getNearby().getBus().size();
        } else {
            count = 0;
        }
        busCheckbox.setText(formatCountText(R.string.label_nearby_bus_format, count));
        busCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("AgentAppDatatProjectinformationnearbyBus");
                selectNearbyCategory(2);
            }
        });
        if (count == 0) {
            busCheckbox.setVisibility(View.INVISIBLE);
            hiddenLayouts.add(busFrame);
        }

        if (projectInfo.getNearby().getSchool() != null) {
            count = projectInfo.getNearby().getSchool().size();
        } else {
            count = 0;
        }
        schoolCheckbox.setText(formatCountText(R.string.label_nearby_school_format, count));
        schoolCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("AgenApptDatatProjectinformationnearbyschool");
                selectNearbyCategory(3);
            }
        });
        if (count == 0) {
            schoolCheckbox.setVisibility(View.INVISIBLE);
            hiddenLayouts.add(schoolFrame);
        }

        if (projectInfo.getNearby().getClinic() != null) {
            count = projectInfo.getNearby().getClinic().size();
        } else {
            count = 0;
        }
        clinicsCheckbox.setText(formatCountText(R.string.label_nearby_clinic_format, count));
        clinicsCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("AgentAppDatatProjectinformationnearbyclinic");
                selectNearbyCategory(4);
            }
        });
        if (count == 0) {
            clinicsCheckbox.setVisibility(View.INVISIBLE);
            hiddenLayouts.add(clinicsFrame);
        }

        // Move the buttons without results to the end of the row
        for (AspectRatioFrameLayout layout : hiddenLayouts) {
            // Removing all hidden frames first and then re-adding them appends them after the
            // other children while keeping their relative order. For example, if bus and school
            // are empty, they end up as the last two children, bus before school.
            nearbyButtonsLayout.removeView(layout);
        }
        for (AspectRatioFrameLayout layout : hiddenLayouts) {
            nearbyButtonsLayout.addView(layout);
        }
        // The first non-empty category in the fixed order mrt, bus, school, clinics is selected by
        // default. If all four are empty, nothing is selected and the list stays empty.
        if (!hiddenLayouts.contains(mrtFrame)) {
            selectNearbyCategory(1);
        } else if (!hiddenLayouts.contains(busFrame)) {
            selectNearbyCategory(2);
        } else if (!hiddenLayouts.contains(schoolFrame)) {
            selectNearbyCategory(3);
        } else if (!hiddenLayouts.contains(clinicsFrame)) {
            selectNearbyCategory(4);
        }
    }

    /**
     * Builds the button label from a format resource and the count, then bolds and resizes its
     * leading characters, as many as the count has digits. The format must begin with the count
     * for the span to cover it; for example, a count of 12 spans characters 0 to 2.
     */
    private CharSequence formatCountText(int labelFormatRes, int count) {
        String label = getString(labelFormatRes, count);
        SpannableStringBuilder builder = new SpannableStringBuilder(label);
        String strCount = Integer.toString(count);
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, Typeface.BOLD,
                getResources().getDimensionPixelSize(R.dimen.nr_font_body3), null, null);
        builder.setSpan(textAppearanceSpan, 0, strCount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void selectNearbyCategory(int category) {
        // Selecting the current category again does nothing, so a repeat tap cannot uncheck it.
        if (category == selectedCategory) {
            return;
        }
        // The previous checkbox and marker list are looked up before selectedCategory changes,
        // because both getters read that field. On the first call they return null and nothing is
        // cleared.
        CheckedTextView selectedCheckbox = getSelectedCheckbox();
        List<Marker> markers = getSelectedMarkers();

        if (selectedCheckbox != null) {
            selectedCheckbox.setChecked(false);
        }
        if (markers != null) {
            setMarkersVisible(markers, false);
        }
        // getNearby() is read without a null check. The checkbox listeners and the default
        // selection are all set up in bindNearbyCounts, which runs only when nearby data exists. A
        // number outside 1 to 4 only clears the old selection.
        selectedCategory = category;
        switch (category) {
            case 1:
                mrtCheckbox.setChecked(true);
                setMarkersVisible(mrtMarkers, true);
                lineCodeAdapter.setItems(projectInfo.getNearby().getMrt());
                break;
            case 2:
                busCheckbox.setChecked(true);
                setMarkersVisible(busMarkers, true);
                lineCodeAdapter.setItems(projectInfo.getNearby().getBus());
                break;
            case 3:
                schoolCheckbox.setChecked(true);
                setMarkersVisible(schoolMarkers, true);
                lineCodeAdapter.setItems(projectInfo.getNearby().getSchool());
                break;
            case 4:
                clinicsCheckbox.setChecked(true);
                setMarkersVisible(clinicMarkers, true);
                lineCodeAdapter.setItems(projectInfo.getNearby().getClinic());
                break;
        }
    }

    /**
     * Maps selectedCategory to its checkbox using the same numbers as selectNearbyCategory; 0 or
     * any other value gives null.
     */
    private CheckedTextView getSelectedCheckbox() {
        switch (selectedCategory) {
            case 1:
                return mrtCheckbox;
            case 2:
                return busCheckbox;
            case 3:
                return schoolCheckbox;
            case 4:
                return clinicsCheckbox;
            default:
                return null;
        }
    }

    /**
     * Uses the same mapping for marker lists, returning null when nothing is selected.
     */
    private List<Marker> getSelectedMarkers() {
        switch (selectedCategory) {
            case 1:
                return mrtMarkers;
            case 2:
                return busMarkers;
            case 3:
                return schoolMarkers;
            case 4:
                return clinicMarkers;
            default:
                return null;
        }
    }

    /**
     * Visibility is toggled in place, and the markers stay on the map whether shown or not.
     */
    private void setMarkersVisible(List<Marker> markers, boolean visible) {
        for (Marker marker : markers) {
            marker.setVisible(visible);
        }
    }

    private void showAmenityPopup() {
        // Does nothing while a popup is already open.
        if (amenityPopup == null) {
            // Inflated without a parent because the popup window becomes its container.
            View popupView = LayoutInflater.from(this).inflate(R.layout.layout_popup_amenity, null);
            RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.rv_amenity);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(RecyclerViewDivider.with(this)
                    .size(getResources().getDimensionPixelSize(R.dimen.nr_divider_height))
                    .asSpace()
                    .build());
            AmenityAdapter amenityAdapter = new AmenityAdapter();
            // Reads the field, so the popup lists the amenities of the last successful load.
            amenityAdapter.setAmenities(projectInfo.getAmenities());
            recyclerView.setAdapter(amenityAdapter);

            // The close button dismisses the popup and clears the field, so the next View all tap
            // builds a fresh one.
            popupView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    amenityPopup.dismiss();
                    amenityPopup = null;
                }
            });

            // A width and height of -1 equal MATCH_PARENT, so the popup fills the window. It is
            // shown at 0,0, with stateView used only to reach that window.
            amenityPopup = new PopupWindow(popupView, -1, -1);
            amenityPopup.showAtLocation(stateView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Maps tenure codes 1 to 6 to their string resources in the order of the cases. Any other code
     * returns null, which the caller passes on to setText.
     */
    private String getTenureLabel(int tenure) {
        switch (tenure) {
            case 1:
                return getResources().getString(R.string.label_tenure_sixty_years);
            case 2:
                return getResources().getString(R.string.label_tenure_ninety_nine_years);
            case 3:
                return getResources().getString(R.string.label_tenure_one_hundred_and_three);
            case 4:
                return getResources().getString(R.string.label_tenure_nine_hundred_and_ninety_nine);
            case 5:
                return getResources().getString(R.string.label_tenure_freehold);
            case 6:
                return getResources().getString(R.string.label_tenure_thirty_years);
        }
        return null;
    }

    /**
     * Wraps one fixed amenity slot: its container, icon and label. Visibility is switched on the
     * container, so icon and label hide together.
     */
    private class AmenityItemView {
        private LinearLayout layout;
        private ImageView icon;
        private TextView label;

        public AmenityItemView(LinearLayout layout, ImageView icon, TextView label) {
            this.layout = layout;
            this.icon = icon;
            this.label = label;
        }

        public void bind(Amenity amenity) {
            // A missing icon image or an empty URL skips the load, leaving whatever the ImageView
            // already shows; the name is always set.
            String imageUrl = amenity.getIconImage() != null ?
                    amenity.getIconImage().getUrl() : null;
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageRequest.with(ProjectInfoActivity.this)
                        .url(imageUrl)
                        .transform(new Transformation[]{new SepiaTransformation()})
                        .transition(new DefaultRequestListener())
                        .into(icon);
            }
            label.setText(amenity.getName());
        }

        public void setItemVisible(boolean visible) {
            // Uses INVISIBLE rather than GONE, so unused slots keep their space and the row does
            // not shift.
            layout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
