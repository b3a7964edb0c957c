/*
 * Language codes for the translation feature; QyFanyiFloatView.update compares QyFloatState.TO
 * with these to pick its icon.
 */
package com.u2.sdk.fytapi;

public class QyFanyiLanguage {

	/** 中文 */
	public static final String ZH = "zh";
	
	/** 英语 */
	public static final String EN = "en";
	
	/** 繁體 */
	public static final String ZHTW = "cht";
	
	/** 越南语 */
	public static final String VI = "vie";
	
	/** 日文 */
	public static final String JP = "jp";
	
	/** 韩语 */
	public static final String KOR = "kor";
	
}
