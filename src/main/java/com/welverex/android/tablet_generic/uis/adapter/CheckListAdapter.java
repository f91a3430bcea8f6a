/*
 * Fills one check_item row per OrderObj with its display id, table, open time, server and total.
 * The id is coloured red when the order status equals "stagging", ignoring case. Clicking a row
 * dismisses any open ClickTableController dialog and makes the order the active object in
 * OrderController. It then either switches the application to the table screen, when hosted by
 * FloorActivity, or reloads the active check in TableChecksViewController.
 */
package com.welverex.android.tablet_generic.uis.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.uis.ClickTableController;
import com.welverex.android.tablet_generic.uis.FloorActivity;
import com.welverex.android.tablet_generic.uis.TableChecksViewController;
import com.welverex.android.tablet_generic.uis.adapter.viewobject.CheckViewHolder;

import java.util.List;

/**
 * 
 * Check List adapter to display a list of checks with
 *      check id on top,
 *      table,
 *      open time,
 *      server and total.
 *
 */
public class CheckListAdapter extends BaseAdapter {
	
	/**
	 * The caller's list is kept as given, so later changes to it appear only after
	 * notifyDataSetChanged.
	 */
	private List<OrderObj> listOrders;
	private Context context;
	
	public CheckListAdapter(Context context, List<OrderObj> list)
	{
		this.context = context;
		this.listOrders = list;
	}

	@Override
	public int getCount() 
	{
		return listOrders.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return listOrders.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A fresh view is inflated every time; convertView is not reused
				View view = LayoutInflater.from(context).inflate(R.layout.check_item, parent, false);
				
				final OrderObj item = (OrderObj)getItem(position);
				
				// The view was inflated just above, so unless the layout supplies a tag the holder
				// is built here and stored as the tag; it saves repeated findViewById lookups only
				// within this call.
				CheckViewHolder holder = (CheckViewHolder) view.getTag();
				if(holder == null)
				{
					holder = new CheckViewHolder();
					holder.item_name = view.findViewById(R.id.item_name);			
					holder.table_name = view.findViewById(R.id.table_name);
					holder.check_open_time = view.findViewById(R.id.check_open_time);
					holder.check_server = view.findViewById(R.id.check_server);
					holder.check_amount = view.findViewById(R.id.check_amount);
					// Hidden until the amount is filled in below
					holder.check_amount.setVisibility(View.GONE);
					view.setTag(holder);
				}
				
				if(item != null)
				{				
					// Any exception while filling the fields, such as a null status or table, is
					// printed, and the row is left partly filled instead of breaking the list.
					try
					{
						holder.item_name.setText(String.format("#%1s", item.getOrder_idForDisplay()));
						
						IGROAMApplication.log(Item_Adapter.class.getSimpleName(), "ORDER ID: #" + item.getOrder_idForDisplay() + ", STATUS:=" + item.status);
						if(item.status.equalsIgnoreCase("stagging"))
							holder.item_name.setTextColor(Color.RED);
						IGROAMApplication.log(Item_Adapter.class.getSimpleName(), "ORDER ID: #" + item.getOrder_idForDisplay()+ ", SET, TIME, EMPLOYEE:=" + item.open_time);
						
						holder.table_name.setText(String.format("Table: %1s",item.table));
						holder.check_open_time.setText(String.format("Open: %1s",item.open_time));
						holder.check_server.setText(String.format("Server: %1s", item.employee_name));
						
						// The amount is treated as hundredths: 1250 is shown as the formatter's
						// rendering of 12.5.
						double amount = item.getTempAmount();
						
						// Both branches make the total visible. The zero branch formats 0
						// directly, which is the same value the division would give.
						if(amount==0) 
						{
							holder.check_amount.setVisibility(View.VISIBLE);
							holder.check_amount.setText("Total: " + ViewUtils.getNumberFormater().format(0));
						}
						else 
						{
							holder.check_amount.setVisibility(View.VISIBLE);
							holder.check_amount.setText("Total: " + ViewUtils.getNumberFormater().format(amount/100.0));
						}	
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						if (ClickTableController.dlg != null) ClickTableController.dlg.dismiss();
						// item is captured when the row is built, so the click acts on the order
						// shown in that row.
						IGROAMApplication.log(getClass().getName(), "Clicked check:" + item.order_id );
						OrderController.getInstance().setActiveObj(item);
						// On the floor screen, the application is asked to display view IDX_TABLE_SCREEN.
						// Anywhere else, the table-checks screen reloads the active check in
						// place.
						if(context instanceof FloorActivity)
							IGROAMApplication.getInstance().displayView(Constant.IDX_TABLE_SCREEN);
						else
							TableChecksViewController.getInstance().loadActiveCheck();
					}
				});
				
				return view;
	}

}
