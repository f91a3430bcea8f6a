/*
 * The list is typed as IGROAMObj, but every group is cast to ChoiceGroupObj and every modifier to
 * ModifierObj, so any other element throws ClassCastException when shown. Ids are plain positions,
 * and hasStableIds is false. Rows are built by Item_Adapter's static helpers; each child row gets
 * a new click listener every time it is bound, capturing that row's group and modifier.
 */
package com.welverex.android.tablet_generic.uis.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.welverex.android.tablet_generic.data.ChoiceGroupObj;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.ModifierObj;
import com.welverex.android.tablet_generic.uis.ChoiceListController;

import java.util.ArrayList;

/**
 * Choice groups as groups and each group's modifiers as children. Tapping a modifier hands the
 * group and modifier to ChoiceListController.selected, which adds or removes it on the active
 * order.
 */
public class Choice_Group_Expandable_Adapter extends BaseExpandableListAdapter {
	private final Context context;
	private final ArrayList<IGROAMObj> choices;

	public Choice_Group_Expandable_Adapter(Context context, ArrayList<IGROAMObj> choices) {
		this.context = context;
		this.choices = choices;
	}

	public int getGroupCount() {
		return choices.size();
	}

	public ChoiceGroupObj getGroup(int groupPosition) {
		return (ChoiceGroupObj) choices.get(groupPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public int getChildrenCount(int groupPosition) {
		// Each call goes through getGroup, so the cast above runs again for every count and child.
		return getGroup(groupPosition).modifiers.size();
	}

	public ModifierObj getChild(int groupPosition, int childPosition) {
		return (ModifierObj) getGroup(groupPosition).modifiers.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// isExpanded is passed on, so the group row can draw its expanded state.
		return Item_Adapter.getChoiceItemView(groupPosition, context, getGroup(groupPosition), convertView, parent, isExpanded);
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final ChoiceGroupObj group = getGroup(groupPosition);
		final ModifierObj modifier = getChild(groupPosition, childPosition);
		View view = Item_Adapter.getSimpleItemView(childPosition, context, modifier.modifier_button_text, convertView, parent);
		// The listener is replaced on every bind, so a recycled row acts on the pair it now shows,
		// not the one it showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The controller's static instance must be set before a tap; otherwise the call
				// throws NullPointerException.
				ChoiceListController.instance.selected(group, modifier);
			}
		});
		return view;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
