/*
 * Plain holder for an order's id, amount, pay type and creation time, all stored as strings.
 */
package com.u2.sdk.domain;

public class Order {
	public String orderid;
	public String amount;
	public String paytype;
	
	public String create_time;
}
