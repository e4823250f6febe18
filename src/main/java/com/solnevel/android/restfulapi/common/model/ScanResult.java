/*
 * Body for postScanResult wrapping one result string; it implements Serializable directly instead
 * of extending DataModel.
 */
package com.solnevel.android.restfulapi.common.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ScanResult implements Serializable {

    private static final long serialVersionUID = -1894012813552798946L;

    private String scanResult;
}
