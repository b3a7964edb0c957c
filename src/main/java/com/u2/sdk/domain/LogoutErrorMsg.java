/*
 * Pairs an int error code with a message, both set by the constructor.
 */
package com.u2.sdk.domain;

public class LogoutErrorMsg {
	/**
	 * 登出错误基类
	 */
	public int code;
	public String msg;

	public LogoutErrorMsg(int code, String msg) {
		super();
		this.code = code;
		this.msg = msg;
	}

}
