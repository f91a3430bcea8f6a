/*
 * Builds one button per table, labelled with the table name, and adds a "1 check" or "N checks"
 * label when the table holds checks. The highlighted row comes from the shared
 * TableChecksViewController singleton's selectedIndex. A button click overwrites selectedIndex and
 * then hands the table to ClickTableController.clickOnTable, so the highlight only moves once the
 * rows are rebuilt.
 */
package com.welverex.android.tablet_generic.uis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.data.ATableObj;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.uis.ClickTableController;
import com.welverex.android.tablet_generic.uis.TableChecksViewController;

import java.util.List;

public class ATableViewAdapter extends BaseAdapter
{
	private Context context;
	
	/**
	 * Each element is cast to ATableObj in getView, so a list holding any other IGROAMObj type
	 * fails with ClassCastException when that row is drawn.
	 */
	private List<IGROAMObj> listTables;
	
	public ATableViewAdapter(Context c, List<IGROAMObj> listTable)
	{
		context = c;
		listTables = listTable;
	}

	@Override
	public int getCount() 
	{
		return listTables.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return listTables.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// A fresh view is inflated every time; convertView is not reused

		View viewInf = LayoutInflater.from(context).inflate(R.layout.a_table_item, parent, false);
		
		Button btnTable = viewInf.findViewById(R.id.btnTable);
		TextView checkNumber = viewInf.findViewById(R.id.textView_checkNumber);
		
		final ATableObj tableObj = (ATableObj)getItem(position);
		btnTable.setText(tableObj.tableName);
		List<OrderObj> listChecksInTable = tableObj.getChecks();
		// With no checks the label keeps whatever visibility the layout gives it. Three checks
		// show "3 checks", and exactly one shows "1 check".
		if(listChecksInTable.size()>0){
			checkNumber.setVisibility(View.VISIBLE);
			if(listChecksInTable.size()==1)
				checkNumber.setText(listChecksInTable.size()+" check");
			else
				checkNumber.setText(listChecksInTable.size()+" checks");
		}	
		
		// Only the selected position gets the selected drawable; every other row keeps the layout
		// default because each view is newly inflated.
		if(TableChecksViewController.getInstance().selectedIndex == position)
			btnTable.setBackgroundResource(R.drawable.table_box1_selected);
		
		btnTable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// position is captured when the view is built, so it is the row's index in
				// listTables at that moment.
				TableChecksViewController.getInstance().selectedIndex = position;
				ClickTableController.clickOnTable(context, tableObj);
			}		
		});
		
		return viewInf;
	}

}
