/*
 * Inflates the popup layout once and appends one row per added item to the tracks container. The
 * click listener is looked up when a row is tapped, so it may be set before or after items are
 * added. animStyle is read on each show.
 */
package com.welverex.android.tablet_generic.quickaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welverex.android.tablet_generic.R;

/**
 * Popup list of ActionItems shown next to an anchor view. Items appear in the order they are added,
 * and a tap closes the popup and reports that item's position (0 for the first added).
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	private final LayoutInflater inflater;
	private final PopupWindow window;
	private final ViewGroup tracks;
	private OnActionItemClickListener listener;
	private int animStyle;

	public QuickAction(Context context) {
		inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.quickaction, null);
		tracks = root.findViewById(R.id.tracks);
		// Focusable, so a touch outside or BACK closes it.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void addActionItem(ActionItem item) {
		// The position is the child count before this row is added, so it assumes tracks holds
		// only item rows; the third item added gets 2.
		final int pos = tracks.getChildCount();
		View row = inflater.inflate(R.layout.action_item, tracks, false);
		ImageView icon = row.findViewById(R.id.iv_icon);
		icon.setImageDrawable(item.getIcon());
		// GONE rather than INVISIBLE, so an item without an icon takes no space for one.
		icon.setVisibility(item.getIcon() != null ? View.VISIBLE : View.GONE);
		((TextView) row.findViewById(R.id.tv_title)).setText(item.getTitle());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the listener runs, so the listener can open
				// another popup.
				window.dismiss();
				// With no listener set, a tap only closes the popup.
				if (listener != null)
					listener.onItemClick(pos);
			}
		});
		tracks.addView(row);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Animation for the next show: 1 grows from the left, 2 from the right, 3 from the centre;
	 * any other value keeps the platform's popup animation.
	 */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	/**
	 * Shows the list below the anchor, or above it when there is no room below.
	 */
	public void show(View anchor) {
		// animStyle defaults to 0, so without setAnimStyle this passes -1.
		window.setAnimationStyle(animStyle == 1 ? R.style.Animations_PopDownMenu_Left
				: animStyle == 2 ? R.style.Animations_PopDownMenu_Right
				: animStyle == 3 ? R.style.Animations_PopDownMenu_Center : -1);
		window.showAsDropDown(anchor);
	}
}
