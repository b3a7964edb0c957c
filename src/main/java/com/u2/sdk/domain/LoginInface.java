/*
 * Callback pair given to a login step, so the implementer supplies both outcomes.
 */
package com.u2.sdk.domain;

public interface LoginInface {
	public void jump(); //重新登录

	public void goin();  //直接进入游戏
}
