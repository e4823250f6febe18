/*
 * Identifies a cabinet by number and pairs it with its location text and location name; Order uses
 * it for both rent and return.
 */
package com.solnevel.android.restfulapi.poi.model.umbrella;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Equality covers all three fields, not just the cabinet number.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UmbrellaCabinet extends DataModel {
	private static final long serialVersionUID = 5558650522016287857L;
	
	/**
	 * 伞柜编号
	 */
	private String cabinetNo;
	
	/**
	 * 位置信息
	 */
	private String location;
	
	/**
	 * 位置名称
	 */
	private String locationName;
}
