/*
 * Wraps a single umbrella identifier in its own data object.
 */
package com.solnevel.android.restfulapi.poi.model.umbrella;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UmbrellaNo extends DataModel {
	private static final long serialVersionUID = -2453484899387600190L;
	
	/**
	 * Shares the class name; Lombok generates getUmbrellaNo and setUmbrellaNo.
	 */
	private String umbrellaNo;
}
