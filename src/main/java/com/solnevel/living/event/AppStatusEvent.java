/*
 * Serializable value object holding one int status; Lombok generates accessors, equals, hashCode,
 * toString and both constructors.
 */
package com.solnevel.living.event;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Event carrying an app status value.
 */

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AppStatusEvent implements Serializable {
    private static final long serialVersionUID = -774121692334072371L;

    private int status;
}
