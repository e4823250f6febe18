/*
 * Holds a title plus Chinese and English texts; the all-args constructor takes zhText, enText,
 * then title.
 */
package com.solnevel.android.restfulapi.usercenter.point.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Description extends DataModel {

    private static final long serialVersionUID = 8013305628315020591L;

    String zhText;
    String enText;
    String title;
}
