/*
 * Describes the pricing of a rental, with a unit price per billing period, a free grace period in
 * minutes and the deposit.
 */
package com.solnevel.android.restfulapi.poi.model.umbrella;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * gracePeriodMinutes is a primitive and reads 0 after no-argument construction, whereas the boxed
 * fields read null.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RentPlan extends DataModel {
	private static final long serialVersionUID = 2548446063104313293L;

	/**
	 * 单位价格
	 */
	private Double unitPrice;
	
	/**
	 * 计费周期类型
	 */
	private Integer periodType;
	
	/**
	 * 免费租借分钟数
	 */
	private int gracePeriodMinutes;
	
	/**
	 * 租借押金-默认货币
	 */
	private Double depositAmount;
	
	/**
	 * 计费周期数
	 */
	private Integer periodAmount;
}
