/*
 * Carries a username, which stays null until it is assigned directly.
 */
package com.u2.sdk.domain;

public class LogoutcallBack {
	public String username;	//用户名
	
	public LogoutcallBack() {
		super();
	}
}
