/*
 * Holds a payment amount and a message; money is 0 and msg null until they are set.
 */
package com.u2.sdk.domain;

public class PaymentCallbackInfo {

	public double money;//充值金额
	public String msg;//描述
}
