/*
 * Serializable model with a single int channel; Lombok supplies accessors, equality and both
 * constructors.
 */
package com.solnevel.android.restfulapi.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LoginEvent extends DataModel {

    private static final long serialVersionUID = 7178574923109828438L;

    private int channel;
}
