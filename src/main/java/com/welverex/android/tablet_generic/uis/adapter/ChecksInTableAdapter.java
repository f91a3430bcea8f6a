/*
 * Lists the checks of one table as a_check_in_table rows, each showing the display id and a
 * shortened table name. The id is drawn red for "stagging" status and highlighted when its order
 * id matches the active order in OrderController, ignoring case. Clicking either the id or the
 * rest of the row makes that order active and reloads it through TableChecksViewController. A
 * click on the id also refreshes that controller's adapter.
 */
package com.welverex.android.tablet_generic.uis.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.uis.TableChecksViewController;
import com.welverex.android.tablet_generic.uis.adapter.viewobject.CheckViewHolder;

import java.util.ArrayList;

public class ChecksInTableAdapter extends BaseAdapter
{
	/**
	 * Each element is cast to OrderObj in getView.
	 */
	private ArrayList<IGROAMObj> listOrders;
	private Context context;
	public ChecksInTableAdapter(Context context, ArrayList<IGROAMObj> list)
	{
		this.context = context;
		this.listOrders = list;
	}

	@Override
	public int getCount() {
		return listOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return listOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A fresh view is inflated every time; convertView is not reused
				View view = LayoutInflater.from(context).inflate(R.layout.a_check_in_table, parent, false);
				
				final OrderObj item = (OrderObj)getItem(position);
				CheckViewHolder holder = (CheckViewHolder) view.getTag();
				if(holder == null)
				{
					holder = new CheckViewHolder();
					holder.item_name = view.findViewById(R.id.btnCheckID);
					holder.table_name = view.findViewById(R.id.textTable);
					view.setTag(holder);
				}
				
				if(item != null)
				{				
					try
					{
						holder.item_name.setText(String.format("#%1s", item.getOrder_idForDisplay()));
						
						IGROAMApplication.log(Item_Adapter.class.getSimpleName(), "ORDER ID: #" + item.getOrder_idForDisplay() + ", STATUS:=" + item.status);
						if(item.status.equalsIgnoreCase("stagging"))
							holder.item_name.setTextColor(Color.RED);
						
						String tableName = item.table;
						// Names longer than ten characters are cut to their first eight plus
						// "...". For example, "Window Table 4" (14 characters) becomes "Window
						// T...".
						if(tableName.length()>10)
							tableName = tableName.substring(0,8)+"...";
						holder.table_name.setText(String.format(" %1s",tableName));
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				// Any exception from this comparison, such as a null order id, is swallowed, and
				// the row stays unhighlighted.
				try {
				if(OrderController.getInstance().activeObj!=null && OrderController.getInstance().activeObj.getOrder_id().equalsIgnoreCase( item.getOrder_id()) )
					holder.item_name.setBackgroundResource(R.drawable.table_box1_selected);
				}
				catch(Exception e){}
				
				holder.item_name.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						IGROAMApplication.log(getClass().getName(), "Clicked check:" + item.order_id);
						OrderController.getInstance().setActiveObj(item);
						TableChecksViewController.getInstance().loadActiveCheck();

						// Only this listener refreshes the controller's adapter; the whole-row
						// listener below does not call it itself.
						TableChecksViewController.getInstance().adapter.notifyDataSetChanged();
						
					}
				});
				
				// This is a separate listener for taps on the row outside the id button.
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						IGROAMApplication.log(getClass().getName(), "Clicked check:" + item.order_id);
						OrderController.getInstance().setActiveObj(item);
						TableChecksViewController.getInstance().loadActiveCheck();
					}
				});
				
				
				return view;
	}

}
