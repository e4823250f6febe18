/*
 * Holds one String, settable only through the Lombok-generated constructor taking that value.
 */
package com.solnevel.living.event;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class StringHolder {
    private String value;
}
