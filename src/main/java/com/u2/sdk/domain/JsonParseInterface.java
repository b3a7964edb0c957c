/*
 * Contract for types that build a JSONObject from a Context, fill themselves from one, and give a
 * short name.
 */
package com.u2.sdk.domain;

import android.content.Context;

import org.json.JSONObject;

public interface JsonParseInterface {

	public JSONObject buildJson(Context context);

	public void parseJson(JSONObject json);

	String getShotName();
}
