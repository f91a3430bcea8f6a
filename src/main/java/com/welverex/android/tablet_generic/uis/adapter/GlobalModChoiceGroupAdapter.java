/*
 * Shows one button per choice group and drives a second grid, GlobalModifierViewController's
 * gridModifierInChoiceGroup, which lists the modifiers of the group last clicked. The constructor
 * gives that grid an empty Item_Adapter. Each click replaces it with a new Item_Adapter over the
 * clicked group's modifiers.
 */
package com.welverex.android.tablet_generic.uis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.data.ChoiceGroupObj;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.uis.GlobalModifierViewController;

import java.util.ArrayList;
import java.util.List;

public class GlobalModChoiceGroupAdapter extends BaseAdapter
{
	private List<IGROAMObj> list;
	private Context context;
	/**
	 * Holds whichever adapter was last set on the modifier grid; a click replaces it instead of
	 * updating it.
	 */
	BaseAdapter globalModsInChoiceGroup;
	public GlobalModChoiceGroupAdapter(Context c, List<IGROAMObj> choice_groups)
	{
		context = c;
		list = choice_groups;
		globalModsInChoiceGroup = new Item_Adapter(context,new ArrayList<IGROAMObj>());
		// The controller's grid must already exist when this adapter is built, since it is reached
		// through the singleton here.
		GlobalModifierViewController.getInstance().gridModifierInChoiceGroup.setAdapter( globalModsInChoiceGroup );
	}
	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public Object getItem(int index) 
	{
		return list.get(index);
	}

	@Override
	public long getItemId(int index) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		// A fresh view is inflated every time; convertView is not reused

		View viewInf = LayoutInflater.from(context).inflate(R.layout.a_choice_group, parent, false);
		
		final Button btnChoiceGroup = viewInf.findViewById(R.id.button_choiceGroupGround);
		// Each element is cast to ChoiceGroupObj, so the list must hold only that type.
		final ChoiceGroupObj cgObj = (ChoiceGroupObj)list.get(position);
		btnChoiceGroup.setText(cgObj.button_text);
		btnChoiceGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IGROAMApplication.log(getClass().getSimpleName(), "-----You clicked the global choice group-----");
				// A new adapter is created on every click, so clicking the same group twice
				// rebuilds the grid from cgObj.modifiers again.
				globalModsInChoiceGroup = new Item_Adapter(context, cgObj.modifiers);
				GlobalModifierViewController.getInstance().gridModifierInChoiceGroup.setAdapter( globalModsInChoiceGroup );
			}		
		});
		
		return viewInf;
	}
}
