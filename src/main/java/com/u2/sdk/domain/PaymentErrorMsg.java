package com.u2.sdk.domain;

public class PaymentErrorMsg {
	/**
	 * 支付错误
	 */
	public int code;//错误码
	public String msg;//描述
	public double money;//金额

}
