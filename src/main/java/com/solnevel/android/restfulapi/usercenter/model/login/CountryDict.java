package com.solnevel.android.restfulapi.usercenter.model.login;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The countries whose names start with one letter, the title.
 */
@Data
@NoArgsConstructor
public class CountryDict extends DataModel {
    private static final long serialVersionUID = 1L;

    private String title;
    private List<Country> countries;
}
