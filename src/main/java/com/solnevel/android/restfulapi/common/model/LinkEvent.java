/*
 * Serializable model carrying one int channel, which is 0 when built with the no-argument
 * constructor.
 */
package com.solnevel.android.restfulapi.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LinkEvent extends DataModel {

    private static final long serialVersionUID = 8507327117011784229L;

    private int channel;
}
