/*
 * Shows one button per check type, with a tick button visible only on the row whose index equals
 * CheckTypesViewController.selectIdx. Clicking a type marks it selected and clears the selected
 * flag of the previously chosen type when that index is in range. The click then records the new
 * index in the controller and calls the controller's next().
 */
package com.welverex.android.tablet_generic.uis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.data.CheckTypeObj;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.uis.CheckTypesViewController;

import java.util.List;

public class CheckTypeAdapter extends BaseAdapter
{
	private List<IGROAMObj> list;
	private Context context;
	/**
	 * The singleton is fetched once in the constructor; its selectIdx and adapterGrid are shared
	 * state that this adapter both reads and writes.
	 */
	CheckTypesViewController checktypeCtr;
	public CheckTypeAdapter(Context c, List<IGROAMObj> listObjs)
	{
		context = c;
		list = listObjs;
		checktypeCtr = CheckTypesViewController.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) 
	{
		// A fresh view is inflated every time; convertView is not reused

		View viewInf = LayoutInflater.from(context).inflate(R.layout.check_type_item, parent, false);
		
		final Button btnCheckType = viewInf.findViewById(R.id.check_type_button);
		final Button btnChecked = viewInf.findViewById(R.id.checked_button);
		final CheckTypeObj ct = (CheckTypeObj)list.get(position);
		btnCheckType.setText(ct.check_type_name);
		
		// Each row is rebuilt, so the tick is set in both branches from selectIdx alone; the
		// CheckTypeObj selected flag plays no part in drawing.
		if(checktypeCtr.selectIdx == position){
				btnChecked.setVisibility(View.VISIBLE);
		}
		else{
				btnChecked.setVisibility(View.GONE);
		}
		
		btnCheckType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				btnChecked.setVisibility(View.VISIBLE);
				
				ct.selected = true;
				// The range check keeps list.get away from an unset or stale index such as -1. For
				// example, with selectIdx 2 and a click on row 0, item 2 is cleared only if
				// getCount() is above 2.
				if( (checktypeCtr.selectIdx != position) && (checktypeCtr.selectIdx >= 0 && checktypeCtr.selectIdx < getCount()) )
				{	
					// Deselect the previously selected check type
					CheckTypeObj ct1 = (CheckTypeObj)list.get(checktypeCtr.selectIdx);
					ct1.selected = false;
					// Asks the controller's adapterGrid to redraw, which is how the old tick gets
					// hidden.
					checktypeCtr.adapterGrid.notifyDataSetChanged();
				}		
				checktypeCtr.selectIdx = position;
				
			// selectIdx is already updated when next() runs, so the controller can read the chosen
			// index.
			CheckTypesViewController.getInstance().next();
			
			}		
		});
		
		return viewInf;
	}
}
