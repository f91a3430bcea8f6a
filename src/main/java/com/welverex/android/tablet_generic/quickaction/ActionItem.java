/*
 * Plain holder whose fields stay null until set; QuickAction reads them once when the item is
 * added, so later setter calls do not change a row already built.
 */
package com.welverex.android.tablet_generic.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: a title with an optional icon.
 */
public class ActionItem {
	private String title;
	private Drawable icon;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}
}
