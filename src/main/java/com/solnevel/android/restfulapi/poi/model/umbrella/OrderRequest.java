/*
 * Carries the input for placing a rental order: the cabinet to rent from, the chosen payment
 * method and card data.
 */
package com.solnevel.android.restfulapi.poi.model.umbrella;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class OrderRequest extends DataModel {
	private static final long serialVersionUID = 5384254017794221518L;
	
	/**
	 * 伞柜编号
	 */
	private String cabinetNo;
	
	/**
	 * Free-form text; no allowed values are checked here.
	 */
	private String paymentMethod;
	
	private String encryptedCardData;
}
