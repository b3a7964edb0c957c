package com.u2.sdk.domain;

/**
 * 登录错误异常
 */
public class LoginErrorMsg {

	/**
	 * Error code and message reported for a failed login.
	 */
	public int code;
	public String msg;
	
	/**
	 * 初始化参数
	 * @param code
	 * @param msg
	 */
	public LoginErrorMsg(int code, String msg) {
		super();
		this.code = code;
		this.msg = msg;
	}

}
