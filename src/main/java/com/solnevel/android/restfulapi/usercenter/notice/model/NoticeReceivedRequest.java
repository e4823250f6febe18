/*
 * Request body for the notice-received call. It pairs a type number with related ids held in a
 * single String, and both are set only through the all-args constructor.
 */
package com.solnevel.android.restfulapi.usercenter.notice.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class NoticeReceivedRequest extends DataModel {
    private static final long serialVersionUID = -8467490860149666814L;
    private int type;
    private String relatedIds;
}
