/*
 * Holds one umbrella rental order as a Lombok data object, nesting a rent plan, two cabinet
 * records, the umbrella number and a payment order beside status codes, epoch-style timestamps and
 * money amounts. Status codes and remaining seconds are primitives. Times, amounts and module ids
 * are boxed, so they can be null when unknown. The explicit constructor fills every field at once,
 * while the no-argument constructor and generated setters allow filling fields one at a time.
 */
package com.solnevel.android.restfulapi.poi.model.umbrella;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.payment.model.PaymentOrder;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Order extends DataModel {
	/**
	 * Keep this constant so serialized orders stay readable after fields change.
	 */
	private static final long serialVersionUID = -8781063109687861200L;
	
	//订单号
	private String orderNo;
	
	//订单状态
	private int displayStatus;
	
	//租借状态  rentStatus
	private int rentStatus;
	
	//租借方案
	private RentPlan rentPlan;
	
	//租借剩余时间秒
	private long rentRemainingSeconds;
	
	//租借伞柜信息，无则没有
	private UmbrellaCabinet rentCabinet;
	
	//归还伞柜信息，无则没有
	private UmbrellaCabinet returnCabinet;
	
	//租借时间
	private Long rentTime;
	
	//归还时间
	private Long returnTime;
	
	//押金用完时间
	private Long depositRunOutTime;
	
	//押金-默认货币
	private Double depositAmount;
	
	//押金-交易货币
	private Double tradingDepositAmount;
	
	//交易货币符号
	private String tradingCurrencyName;
	
	//租借费用
	private Double rentAmount;
	
	//退款金额
	private Double refundAmount;
	
	//创建时间
	private Long createTime;
	
	//伞编号
	private UmbrellaNo umbrella;
	
	//支付单信息，无则没有
	private PaymentOrder paymentOrder;

	//模块ID
	private Integer moduleId;

	//业务线
	private Integer businessLine;

	/**
	 * Assigns each argument to its field in declaration order. Callers pass values positionally,
	 * so reordering parameters would silently swap same-typed values such as the two cabinets or
	 * the Long timestamps.
	 */
	public Order(String orderNo, int displayStatus, int rentStatus, RentPlan rentPlan,
				 long rentRemainingSeconds, UmbrellaCabinet rentCabinet, UmbrellaCabinet returnCabinet,
				 Long rentTime, Long returnTime, Long depositRunOutTime, Double depositAmount, Double tradingDepositAmount, String tradingCurrencyName,
				 Double rentAmount, Double refundAmount, Long createTime, UmbrellaNo umbrella,
				 PaymentOrder paymentOrder, Integer moduleId, Integer businessLine) {
		this.orderNo = orderNo;
		this.displayStatus = displayStatus;
		this.rentStatus = rentStatus;
		this.rentPlan = rentPlan;
		this.rentRemainingSeconds = rentRemainingSeconds;
		this.rentCabinet = rentCabinet;
		this.returnCabinet = returnCabinet;
		this.rentTime = rentTime;
		this.returnTime = returnTime;
		this.depositRunOutTime = depositRunOutTime;
		this.depositAmount = depositAmount;
		this.tradingDepositAmount = tradingDepositAmount;
		this.tradingCurrencyName = tradingCurrencyName;
		this.rentAmount = rentAmount;
		this.refundAmount = refundAmount;
		this.createTime = createTime;
		this.umbrella = umbrella;
		this.paymentOrder = paymentOrder;
		this.moduleId = moduleId;
		this.businessLine = businessLine;
	}
}
