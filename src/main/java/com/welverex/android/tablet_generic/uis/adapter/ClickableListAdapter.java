/*
 * Only a row inflated fresh gets a new holder, which is stored as its tag. Every getView call then
 * points holder.data at the current item and binds it. The listeners keep the holder rather than a
 * position, so after a row is recycled they see its new data.
 */
package com.welverex.android.tablet_generic.uis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welverex.android.tablet_generic.data.IGROAMObj;

import java.util.List;

/**
 * List adapter whose rows are inflated from one layout and keep a ViewHolder as their tag.
 * Subclasses find the row's views once in createHolder (and attach the listeners below, which hand
 * the row's holder to the click), and fill them in bindHolder; holder.data is the row's object.
 */
public abstract class ClickableListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int viewId;
	private final List<IGROAMObj> objects;

	public ClickableListAdapter(Context context, int viewId, List<IGROAMObj> objects) {
		this.inflater = LayoutInflater.from(context);
		this.viewId = viewId;
		this.objects = objects;
	}

	public int getCount() {
		return objects.size();
	}

	public Object getItem(int position) {
		return objects.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// Inflated against the parent for its layout params but not attached, since the list
			// adds the row itself.
			view = inflater.inflate(viewId, parent, false);
			holder = createHolder(view);
			view.setTag(holder);
		} else {
			// A recycled row's tag must be a holder made by createHolder for this adapter.
			holder = (ViewHolder) view.getTag();
		}
		// data is set before bindHolder, so the subclass binds the current row's object.
		holder.data = getItem(position);
		bindHolder(holder);
		return view;
	}

	protected abstract ViewHolder createHolder(View v);

	protected abstract void bindHolder(ViewHolder h);

	public static class ViewHolder {
		public Object data;
	}

	/**
	 * This class declares View.OnTouchListener without defining onTouch, so each subclass must
	 * supply it.
	 */
	public static abstract class OnClickListener implements View.OnClickListener, View.OnTouchListener {
		private final ViewHolder holder;

		public OnClickListener(ViewHolder holder) {
			this.holder = holder;
		}

		public void onClick(View v) {
			onClick(v, holder);
		}

		public abstract void onClick(View v, ViewHolder viewHolder);
	}

	public static abstract class OnLongClickListener implements View.OnLongClickListener {
		private final ViewHolder holder;

		public OnLongClickListener(ViewHolder holder) {
			this.holder = holder;
		}

		public boolean onLongClick(View v) {
			onLongClick(v, holder);
			// Returning true consumes the long press, so no click is delivered after it.
			return true;
		}

		public abstract void onLongClick(View v, ViewHolder viewHolder);
	}
}
