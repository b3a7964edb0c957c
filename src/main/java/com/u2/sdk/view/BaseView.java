/*
 * Base for click-handling views: subclasses hold an inflater and a content view and return that
 * view from getContentView.
 */
package com.u2.sdk.view;

import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseView implements View.OnClickListener {

	protected View content_view;
	protected LayoutInflater inflater;

	
	public abstract View getContentView();
	
}
