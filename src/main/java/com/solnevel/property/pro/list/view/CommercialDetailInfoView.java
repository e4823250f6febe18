/*
 * Custom frame layout that renders a commercial rental or sale listing as a titled list of
 * label/value rows. Construction inflates a shell holding a title and a row container. bindDetail
 * then chooses the title and a binder by the detail's runtime class. Each binder tests fields one
 * by one and skips absent ones, turning numeric codes into text through setTenure, setFloorLevel,
 * addLeaseTerm or the CommonUtils formatters. Every row goes through addInfoRow, which appends to
 * the container without clearing it, so binding twice stacks both sets of rows.
 */
package com.solnevel.property.pro.list.view;

import android.content.Context;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.model.CommercialRentalDetail;
import com.solnevel.property.pro.list.model.CommercialSaleDetail;
import com.solnevel.property.pro.main.helper.CommonUtils;

public class CommercialDetailInfoView extends FrameLayout {

    /**
     * Context from construction, used to inflate rows and passed to the CommonUtils formatters and
     * DisplayUtil.
     */
    private Context context;
    /**
     * Heading set once per bind to the rental or sale label.
     */
    private TextView titleView;
    /**
     * Parent of every row that addInfoRow adds; rows build up here across bind calls.
     */
    private LinearLayout container;

    public CommercialDetailInfoView(Context context) {
        super(context);
        initView(context);
    }

    public CommercialDetailInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommercialDetailInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CommercialDetailInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflates the shell with this view as the layout-params parent but attachToRoot false, then
     * adds it by hand. The returned view is therefore the shell root itself, and the title and
     * container can be found on it. Every constructor calls this, so both fields are set before
     * any bind.
     */
    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_commercial_detail_info, this, false);
        titleView = view.findViewById(R.id.info_title);
        container = view.findViewById(R.id.info_container);
        this.addView(view);
    }

    /**
     * Dispatches on runtime type. Any other object, including null, leaves the title and rows
     * unchanged. The title is set before the rows, so it always matches the binder that runs.
     */
    public void bindDetail(Object detail) {
        if (detail instanceof CommercialRentalDetail) {
            titleView.setText(getResources().getString(R.string.label_rental_info));
            bindRentalDetail((CommercialRentalDetail) detail);
        } else if (detail instanceof CommercialSaleDetail) {
            titleView.setText(getResources().getString(R.string.label_sale_info));
            bindSaleDetail((CommercialSaleDetail) detail);
        }
    }

    /**
     * Rental rows come in a fixed order: address, district, TOP, tenure, land or floor area,
     * available date and lease term. Building details follow unless the property type is 4. Each
     * row appears only when its source value is present.
     */
    private void bindRentalDetail(CommercialRentalDetail detail) {
        // The address joins block and street with a space, then adds ", " before the postal code
        // when anything precedes it. For example, block 12, street Main Rd and postal code 123456
        // give "12 Main Rd, 123456".
        StringBuilder address = new StringBuilder();
        if (!TextUtils.isEmpty(detail.getBlock())) {
            address.append(detail.getBlock());
            address.append(" ");
        }
        if (!TextUtils.isEmpty(detail.getStreet())) {
            address.append(detail.getStreet());
        }
        if (!TextUtils.isEmpty(detail.getPostalCode())) {
            if (!TextUtils.isEmpty(address)) {
                address.append(", ");
            }
            address.append(detail.getPostalCode());
        }
        // No address row when block, street and postal code are all empty.
        if (!TextUtils.isEmpty(address)) {
            addInfoRow(getResources().getString(R.string.label_detail_address), address.toString());
        }
        // Shows only the district's name, read from the district object.
        if (detail.getDistrict() != null) {
            addInfoRow(getResources().getString(R.string.label_detail_district), detail.getDistrict().getName());
        }
        if (!TextUtils.isEmpty(detail.getTop())) {
            addInfoRow(getResources().getString(R.string.label_detail_top), detail.getTop());
        }
        if (detail.getTenure() != null) {
            setTenure(detail.getTenure());
        }
        // Type 4 shows land area and ignores floor area; every other type shows floor area. Both
        // are formatted by formatSqft. A null type shows neither.
        if (detail.getPropertyType() != null) {
            if (detail.getPropertyType() == 4) {
                if (detail.getLandArea() != null) {
                    addInfoRow(getResources().getString(R.string.label_detail_land_area),
                            CommonUtils.formatSqft(context, detail.getLandArea()));
                }
            } else {
                if (detail.getFloorArea() != null) {
                    addInfoRow(getResources().getString(R.string.label_detail_floor_size),
                            CommonUtils.formatSqft(context, detail.getFloorArea()));
                }
            }
        }

        // The available date is already a string and is shown as is.
        if (!TextUtils.isEmpty(detail.getAvailableDate())) {
            addInfoRow(getResources().getString(R.string.label_detail_available_date), detail.getAvailableDate());
        }

        // Both bounds must be present. addLeaseTerm reads 0 as an open lower bound and -1 as an
        // open upper bound.
        if ((detail.getLeaseTermMin() != null) && (detail.getLeaseTermMax() != null)) {
            addLeaseTerm(detail.getLeaseTermMin(), detail.getLeaseTermMax());
        }

        // Building details (floor level, furnishing, electricity, ceiling, loading, parking,
        // lifts, air-con) appear only when the type is known and not 4.
        if ((detail.getPropertyType() != null) && !detail.getPropertyType().equals(4)) {
            if (detail.getFloorLevel() != null) {
                setFloorLevel(detail.getFloorLevel());
            }
            // Furnishing 0 gives no row. Codes 1 to 3 map to fully furnished, partially furnished
            // or unfurnished, and any other code adds the row with an empty value.
            if ((detail.getFurnishing() != null) && !detail.getFurnishing().equals(0)) {
                String furnished = "";
                if (detail.getFurnishing() == 1) {
                    furnished = getResources().getString(R.string.label_furnished_type_fully);
                } else if (detail.getFurnishing() == 2) {
                    furnished = getResources().getString(R.string.label_furnished_type_partially);
                } else if (detail.getFurnishing() == 3) {
                    furnished = getResources().getString(R.string.label_furnished_type_unfurnished);
                }
                addInfoRow(getResources().getString(R.string.label_detail_Furnishing), furnished);
            }
            // Rental electricity needs both supply and phase. The text is the amp value, a
            // newline, then the phase label. Because the newline is always there, the row is added
            // whenever both values exist. Phase 1 fills the phase label with 1 and phase 2 fills
            // it with 3; other codes leave only the amp text and newline.
            if ((detail.getElectricSupply() != null) && (detail.getElectricPhase() != null)) {
                StringBuilder electric = new StringBuilder();
                electric.append(CommonUtils.formatAmp(context, detail.getElectricSupply()));
                electric.append("\n");
                if (detail.getElectricPhase() == 1) {
                    electric.append(getResources().getString(R.string.label_unit_phase, 1));
                } else if (detail.getElectricPhase() == 2) {
                    electric.append(getResources().getString(R.string.label_unit_phase, 3));
                }
                if (!TextUtils.isEmpty(electric.toString())) {
                    addInfoRow(getResources().getString(R.string.label_detail_electric), electric.toString());
                }
            }
            // Ceiling height and floor loading go through their unit formatters; the same context
            // is reached through getContext().
            if (detail.getCeilingHeight() != null) {
                addInfoRow(getResources().getString(R.string.label_detail_celling_height),
                        CommonUtils.formatMeters(getContext(), detail.getCeilingHeight()));
            }
            if (detail.getFloorLoading() != null) {
                addInfoRow(getResources().getString(R.string.label_detail_floor_loading),
                        CommonUtils.formatKnm(getContext(), detail.getFloorLoading()));
            }
            // Rental parking space goes through formatCount, whereas the sale binder prints the
            // raw number.
            if (detail.getParkingSpace() != null) {
                addInfoRow(getResources().getString(R.string.label_detail_parking_space),
                        CommonUtils.formatCount(getContext(), detail.getParkingSpace()));
            }

            if (!TextUtils.isEmpty(detail.getParkingFee())) {
                addInfoRow(getResources().getString(R.string.label_detail_parking_fees), detail.getParkingFee());
            }
            // Lift counts are shown as plain numbers, with no unit formatting.
            if (detail.getTotalCargoLifts() != null) {
                addInfoRow(getResources().getString(R.string.label_detail_cargo_lifts),
                        String.valueOf(detail.getTotalCargoLifts()));
            }
            if (detail.getTotalPassengerLifts() != null) {
                addInfoRow(getResources().getString(R.string.label_detail_passenger_lifts),
                        String.valueOf(detail.getTotalPassengerLifts()));
            }
            if (detail.getMaximumLiftCapacity() != null) {
                addInfoRow(getResources().getString(R.string.label_detail_lift_capacity),
                        CommonUtils.formatKg(context, detail.getMaximumLiftCapacity()));
            }
            // Air-con fee code 1 shows not included, 2 shows included and 3 shows none; other
            // codes add no row.
            if (detail.getAirConFeeIncluded() != null) {
                if (detail.getAirConFeeIncluded() == 1) {
                    addInfoRow(getResources().getString(R.string.label_detail_air_conditioning),
                            getResources().getString(R.string.label_not_included));
                } else if (detail.getAirConFeeIncluded() == 2) {
                    addInfoRow(getResources().getString(R.string.label_detail_air_conditioning),
                            getResources().getString(R.string.label_included));
                } else if (detail.getAirConFeeIncluded() == 3) {
                    addInfoRow(getResources().getString(R.string.label_detail_air_conditioning),
                            getResources().getString(R.string.label_none));
                }
            }

            if (!TextUtils.isEmpty(detail.getAirConOperating())) {
                addInfoRow(getResources().getString(R.string.label_detail_aircon_operating_hours),
                        detail.getAirConOperating());
            }
        }
    }

    /**
     * Follows the same order and rules as bindRentalDetail, with these differences. It has no
     * available-date or lease-term rows, and a tenanted yes/no row follows the area row.
     * Electricity and parking space are built differently.
     */
    private void bindSaleDetail(CommercialSaleDetail detail) {

        StringBuilder address = new StringBuilder();
        if (!TextUtils.isEmpty(detail.getBlock())) {
            address.append(detail.getBlock());
            address.append(" ");
        }
        if (!TextUtils.isEmpty(detail.getStreet())) {
            address.append(detail.getStreet());
        }
        if (!TextUtils.isEmpty(detail.getPostalCode())) {
            if (!TextUtils.isEmpty(address)) {
                address.append(", ");
            }
            address.append(detail.getPostalCode());
        }
        if (!TextUtils.isEmpty(address)) {
            addInfoRow(getResources().getString(R.string.label_detail_address), address.toString());
        }
        if (detail.getDistrict() != null) {
            addInfoRow(getResources().getString(R.string.label_detail_district), detail.getDistrict().getName());
        }
        if (!TextUtils.isEmpty(detail.getTop())) {
            addInfoRow(getResources().getString(R.string.label_detail_top), detail.getTop());
        }
        if (detail.getTenure() != null) {
            setTenure(detail.getTenure());
        }
        if (detail.getPropertyType() != null) {
            if (detail.getPropertyType() == 4) {
                if (detail.getLandArea() != null) {
                    addInfoRow(getResources().getString(R.string.label_detail_land_area),
                            CommonUtils.formatSqft(context, detail.getLandArea()));
                }
            } else {
                if (detail.getFloorArea() != null) {
                    addInfoRow(getResources().getString(R.string.label_detail_floor_size),
                            CommonUtils.formatSqft(context, detail.getFloorArea()));
                }
            }
        }
        // A null tenancy flag gives no row; true and false map to yes and no.
        if (detail.getIsTenanted() != null) {
            if (detail.getIsTenanted()) {
                addInfoRow(getResources().getString(R.string.label_detail_is_tenanted),
                        getResources().getString(R.string.label_detail_yes));
            } else {
                addInfoRow(getResources().getString(R.string.label_detail_is_tenanted),
                        getResources().getString(R.string.label_detail_no));
            }
        }

        // The same property-type rule as the rental binder: type 4 or a null type skips every
        // building detail below.
        if (detail.getPropertyType() != null && !detail.getPropertyType().equals(4)) {
            if (detail.getFloorLevel() != null) {
                setFloorLevel(detail.getFloorLevel());
            }
            if ((detail.getFurnishing() != null) && !detail.getFurnishing().equals(0)) {
                String furnished = "";
                if (detail.getFurnishing() == 1) {
                    furnished = getResources().getString(R.string.label_furnished_type_fully);
                } else if (detail.getFurnishing() == 2) {
                    furnished = getResources().getString(R.string.label_furnished_type_partially);
                } else if (detail.getFurnishing() == 3) {
                    furnished = getResources().getString(R.string.label_furnished_type_unfurnished);
                }
                addInfoRow(getResources().getString(R.string.label_detail_Furnishing), furnished);
            }

            // Either electricity part may appear alone. The newline goes in only when supply text
            // precedes the phase, so supply alone gives just the formatted amp text and phase 1
            // alone gives just the phase label.
            StringBuilder electric = new StringBuilder();

            if (detail.getElectricSupply() != null) {
                electric.append(CommonUtils.formatAmp(context, detail.getElectricSupply()));
            }
            if (detail.getElectricPhase() != null) {
                if (!TextUtils.isEmpty(electric)) {
                    electric.append("\n");
                }
                if (detail.getElectricPhase() == 1) {
                    electric.append(getResources().getString(R.string.label_unit_phase, 1));
                } else if (detail.getElectricPhase() == 2) {
                    electric.append(getResources().getString(R.string.label_unit_phase, 3));
                }
            }
            // Skipped when neither part produced text, for example no supply and a phase code
            // other than 1 or 2.
            if (!TextUtils.isEmpty(electric.toString())) {
                addInfoRow(getResources().getString(R.string.label_detail_electric), electric.toString());
            }

            if (detail.getCeilingHeight() != null) {
                addInfoRow(getResources().getString(R.string.label_detail_celling_height),
                        CommonUtils.formatMeters(getContext(), detail.getCeilingHeight()));
            }
            if (detail.getFloorLoading() != null) {
                addInfoRow(getResources().getString(R.string.label_detail_floor_loading),
                        CommonUtils.formatKnm(getContext(), detail.getFloorLoading()));
            }
            // Sale parking space is printed as a plain number rather than through formatCount.
            if (detail.getParkingSpace() != null) {
                addInfoRow(getResources().getString(R.string.label_detail_parking_space),
                        String.valueOf(detail.getParkingSpace()));
            }

            if (!TextUtils.isEmpty(detail.getParkingFee())) {
                addInfoRow(getResources().getString(R.string.label_detail_parking_fees), detail.getParkingFee());
            }
            if (detail.getTotalCargoLifts() != null) {
                addInfoRow(getResources().getString(R.string.label_detail_cargo_lifts),
                        String.valueOf(detail.getTotalCargoLifts()));
            }
            if (detail.getTotalPassengerLifts() != null) {
                addInfoRow(getResources().getString(R.string.label_detail_passenger_lifts),
                        String.valueOf(detail.getTotalPassengerLifts()));
            }
            if (detail.getMaximumLiftCapacity() != null) {
                addInfoRow(getResources().getString(R.string.label_detail_lift_capacity),
                        CommonUtils.formatKg(context, detail.getMaximumLiftCapacity()));
            }
            if (detail.getAirConFeeIncluded() != null) {
                if (detail.getAirConFeeIncluded() == 1) {
                    addInfoRow(getResources().getString(R.string.label_detail_air_conditioning),
                            getResources().getString(R.string.label_not_included));
                } else if (detail.getAirConFeeIncluded() == 2) {
                    addInfoRow(getResources().getString(R.string.label_detail_air_conditioning),
                            getResources().getString(R.string.label_included));
                } else if (detail.getAirConFeeIncluded() == 3) {
                    addInfoRow(getResources().getString(R.string.label_detail_air_conditioning),
                            getResources().getString(R.string.label_none));
                }
            }

            if (!TextUtils.isEmpty(detail.getAirConOperating())) {
                addInfoRow(getResources().getString(R.string.label_detail_aircon_operating_hours),
                        detail.getAirConOperating());
            }
        }
    }

    /**
     * Maps tenure codes 1 to 6 to their labels and adds one tenure row. Any other code returns
     * before addInfoRow, so no row appears.
     */
    private void setTenure(int tenure) {
        String tenureStr = "";
        switch (tenure) {
            case 1:
                tenureStr = getResources().getString(R.string.label_tenure_sixty_years);
                break;
            case 2:
                tenureStr = getResources().getString(R.string.label_tenure_ninety_nine_years);
                break;
            case 3:
                tenureStr = getResources().getString(R.string.label_tenure_one_hundred_and_three);
                break;
            case 4:
                tenureStr = getResources().getString(R.string.label_tenure_nine_hundred_and_ninety_nine);
                break;
            case 5:
                tenureStr = getResources().getString(R.string.label_tenure_freehold);
                break;
            case 6:
                tenureStr = getResources().getString(R.string.label_tenure_thirty_years);
                break;
            default:
                return;
        }
        addInfoRow(getResources().getString(R.string.label_detail_tenure), tenureStr);
    }

    /**
     * Picks one lease-term phrase from the bounds, where min 0 means no lower limit and max -1
     * means no upper limit. Branch order matters: 0/-1 must be caught first, or it would fall into
     * the up-to case with -1. Examples: 0/-1 gives any; 2/2 gives the equals plural for 2; 0/3
     * gives up to 3; 2/-1 gives above 2; 1/3 gives the range plural, chosen by quantity 1 and
     * filled with 1 and 3. 0/0 hits the equals case with 0.
     */
    private void addLeaseTerm(int min, int max) {
        String leaseTermStr = "";
        if (min == 0 && max == -1) {
            leaseTermStr = getResources().getString(R.string.label_lease_term_any);
        } else if (min == max) {
            leaseTermStr = getResources().getQuantityString(R.plurals.label_lease_term_equals_year, max, max);
        } else if (min == 0) {
            leaseTermStr = getResources()
                    .getQuantityString(R.plurals.label_lease_term_range_up_to_years, max, max);
        } else if (max == -1) {
            leaseTermStr = getResources()
                    .getQuantityString(R.plurals.label_lease_term_range_above_years, min, min);
        } else {
            leaseTermStr = getResources()
                    .getQuantityString(R.plurals.label_lease_term_range_years, min, min, max);
        }
        addInfoRow(getResources().getString(R.string.label_lease_term), leaseTermStr);
    }

    /**
     * Maps floor-level codes 1 to 5 to labels. Unlike setTenure there is no early return, so any
     * other code still adds a floor-level row with an empty value.
     */
    private void setFloorLevel(int level) {
        String levelStr = "";
        switch (level) {
            case 1:
                levelStr = getResources().getString(R.string.label_floor_level_ground);
                break;
            case 2:
                levelStr = getResources().getString(R.string.label_floor_level_low);
                break;
            case 3:
                levelStr = getResources().getString(R.string.label_floor_level_mid);
                break;
            case 4:
                levelStr = getResources().getString(R.string.label_floor_level_high);
                break;
            case 5:
                levelStr = getResources().getString(R.string.label_floor_level_penthouse);
                break;
        }
        addInfoRow(getResources().getString(R.string.label_detail_floor_level), levelStr);
    }

    /**
     * Inflates one row with this view supplying layout params, fills in its label and value,
     * changes the title's top constraint, then appends the row to the container. The row layout's
     * root must be a ConstraintLayout for the casts to succeed.
     */
    private void addInfoRow(String key, String value) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_commercial_detail_info, this, false);
        TextView title = view.findViewById(R.id.info_item_title);
        TextView content = view.findViewById(R.id.info_item_content);
        title.setText(key);
        content.setText(value);

        // give the row title a 14dp top margin to its parent
        ConstraintSet constraintSet = new ConstraintSet();
        // clone copies the row's existing constraints, so applyTo after connect changes only the
        // title's top link and keeps the rest of the layout.
        constraintSet.clone((ConstraintLayout) view);
        constraintSet.connect(
                title.getId(),
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                DisplayUtil.dpToPx(context, 14.0F));
        constraintSet.applyTo((ConstraintLayout) view);

        // Added after any earlier rows; nothing in this view removes them.
        container.addView(view);
    }
}
