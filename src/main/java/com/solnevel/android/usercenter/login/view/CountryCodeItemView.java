/*
 * A tappable row that shows a country as "Name (+code)" and holds the selected Country. Setup
 * inflates the layout, builds a default Country whose name comes from a string resource, and
 * renders it. Callers read the country through the getters, and replace it with setCountry or
 * updateCountry. A tap hides the keyboard and opens the country search screen, unless hideArrow
 * has disabled the row.
 */
package com.solnevel.android.usercenter.login.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.restfulapi.usercenter.model.login.Country;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.activity.ActivityProfileCountrySearch;
import com.solnevel.living.base.utils.CommonUtils;

public class CountryCodeItemView extends ConstraintLayout implements View.OnClickListener {
    private TextView countryCodeText;
    private ImageView arrow;
    private Country country;
    private Context context;
    private boolean disabled;

    public CountryCodeItemView(Context context) {
        super(context);
        init(context, null);
    }

    public CountryCodeItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CountryCodeItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The layout must be inflated first, because both child lookups search the inflated tree. The
     * default country's id and tel code are fixed numbers, and only its name is localised.
     */
    private void init(Context context, AttributeSet attrs){
        View view = inflateLayout(context);
        this.context = context;
        countryCodeText = view.findViewById(R.id.nuc_login_view_common_country_code);
        arrow = view.findViewById(R.id.nuc_login_view_common_arrow);
        country = new Country(189, 65, getResources().getString(R.string.nuc_default_country));
        showCountryCode(country.getName(), country.getTelCode());
        setOnClickListener(this);
    }

    public View inflateLayout(Context context) {
        final View view = inflate(context, R.layout.nuc_view_login_country_code_item, this);
        return view;
    }

    /**
     * Only the label changes here. With name "Spain" and telCode 34 it shows "Spain (+34)".
     * setCountry and updateCountry do not call this method, so the text stays as it was until a
     * caller calls it.
     */
    public void showCountryCode(String name, int telCode) {
        StringBuffer sb = new StringBuffer();
        sb.append(name).append(" (").append("+").append(telCode).append(")");
        countryCodeText.setText(sb.toString());
    }

    public void setCountry(Country country){
        this.country = country;
    }

    /**
     * Mutates the held Country in place, so any reference already returned by getCountry sees the
     * new id, code and name.
     */
    public void updateCountry(int id, int telCode, String name){
        country.setId(id);
        country.setTelCode(telCode);
        country.setName(name);
    }

    public Country getCountry(){
        return country;
    }

    public Integer getCountryCode() {
        return country.getTelCode();
    }

    public Integer getCountryCodeId() {
        return country.getId();
    }

    /**
     * Joins id, tel code and name with pipes. For example, id 7, code 34 and name "Spain" give
     * "7|34|Spain".
     */
    public String getCountryData(){
        StringBuffer sb = new StringBuffer();
        sb.append(country.getId()).append("|").append(country.getTelCode()).append("|").append(country.getName());
        return sb.toString();
    }

    /**
     * Besides hiding the arrow, this sets disabled, which turns onClick into a no-op. Nothing in
     * this class sets it back.
     */
    public void hideArrow(){
        arrow.setVisibility(View.GONE);
        disabled = true;
    }

    @Override
    public void onClick(View v) {
        if(!disabled) {
            final Activity activity = CommonUtils.getActivityFromView(v);
            // When no Activity can be found for the view, nothing happens. Otherwise the keyboard
            // is hidden before the search screen is started.
            if (activity != null) {
                CommonUtils.hideKeyboard(activity);
                ActivityProfileCountrySearch.start(activity, false, 111);
            }
        }
    }
}
