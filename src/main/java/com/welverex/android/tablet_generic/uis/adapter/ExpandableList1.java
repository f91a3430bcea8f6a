/*
 * Hosts an ExpandableListActivity whose groups are the items of OrderController's active order,
 * each drawn according to its type. OrderItemObj rows show quantity, menu item text and seat.
 * ModifierItemObj rows show quantity and modifier text, and those tied to an order item are
 * collapsed to zero size. Any other group is cast to ModifierObj and shown as plain text. A long
 * press reports in a toast which group or child was pressed.
 */
package com.welverex.android.tablet_generic.uis.adapter;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.ModifierController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.ItemObj;
import com.welverex.android.tablet_generic.data.ModifierItemObj;
import com.welverex.android.tablet_generic.data.ModifierObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.uis.CheckDetailsActivity;
import com.welverex.android.tablet_generic.uis.CheckDetailsController;
import com.welverex.android.tablet_generic.uis.adapter.viewobject.ModViewHolder2;
import com.welverex.android.tablet_generic.uis.adapter.viewobject.OrderItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ExpandableList1 extends ExpandableListActivity {

	ExpandableListAdapter mAdapter;
	ArrayList<IGROAMObj> items;
	OrderController orderCtrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The active order must already be set on the controller before this activity is created,
		// because getItems is called on it directly.
		orderCtrl = OrderController.getInstance();
		items = orderCtrl.activeObj.getItems();
		mAdapter = new MyExpandableListAdapter(this,items );
		// Set up our adapter
		setListAdapter(mAdapter);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		menu.setHeaderTitle("Sample menu");

		// Adds a single entry with id 0 to group 0 at order 0.
		menu.add(0, 0, 0, "R.string.expandable_list_sample_action");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean handled = false;
		// packedPosition encodes both the row type and its group and child indices;
		// ExpandableListView's static helpers unpack each part.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
				.getMenuInfo();

		// The pressed row view is cast to TextView, the type that getGenericView produces.
		String title = ((TextView) info.targetView).getText().toString(), answer = null;
		int type = ExpandableListView
				.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			int groupPosition = ExpandableListView
					.getPackedPositionGroup(info.packedPosition);
			int childPosition = ExpandableListView
					.getPackedPositionChild(info.packedPosition);

			// For example, a long press on the third child of group 1 gives "title: Child 2
			// clicked in group 1".
			answer = title + ": Child " + childPosition + " clicked in group "
					+ groupPosition;

			handled = true;
		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			int groupPosition = ExpandableListView
					.getPackedPositionGroup(info.packedPosition);

			answer = title + ": Group " + groupPosition + " clicked";

			handled = true;
		}

		// Any other position type returns false, so the menu selection is left to other handlers.
		if (handled) {
			Toast.makeText(this, answer, Toast.LENGTH_SHORT).show();
		}

		return handled;
	}

	/**
	 * Adapter showing the items of the active order as groups: ordered items,
	 * ordered modifiers and modifiers.
	 * 
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		
		/**
		 * Keeps the group list and fetches the three controller singletons once. This inner
		 * orderCtrl field hides the activity's field of the same name.
		 */
		public MyExpandableListAdapter(Context context, List<IGROAMObj> groups) {
			
			this.context = context;
			this.groups = groups;
			miCtrl = MenuItemController.getInstance();
			modCtrl = ModifierController.getInstance();
			orderCtrl = OrderController.getInstance();

		}
		
        public Object getChild(int groupPosition, int childPosition) {
            return "Shit bugs";
        }

        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are child indices, so they are unique only within a group.
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return 5;
        }

        /**
         * Builds a full-width row TextView 64 pixels tall, with text left-aligned, vertically
         * centred and indented 36 pixels.
         */
        public TextView getGenericView() {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, 64);

            TextView textView = new TextView(ExpandableList1.this);
            textView.setLayoutParams(lp);
            // Center the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Set the text starting position
            textView.setPadding(36, 0, 0, 0);
            return textView;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            TextView textView = getGenericView();
            textView.setText("Test chilren");
            return textView;
        }

        public IGROAMObj getGroup(int groupPosition) {
            // A position outside the groups list throws from List.get.
            return groups.get(groupPosition);
        }

        public int getGroupCount() {
            return groups.size();
        }

        public long getGroupId(int groupPosition) {
            // Group ids are group positions, and hasStableIds below reports them as stable.
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
        	
        	IGROAMObj item = getGroup(groupPosition);
        	View viewRt;
        	TextView tv = getGenericView();
        	
        	// The instanceof order matters: only groups that are neither OrderItemObj nor
        	// ModifierItemObj reach the ModifierObj cast, which throws for any other type.
        	if(item instanceof OrderItemObj)
        		viewRt = getOrderItemView(groupPosition, context, (OrderItemObj)item, convertView, parent, isExpanded);
        	else if(item instanceof ModifierItemObj){
        		viewRt = getOrderedModifierItemView(groupPosition, context, (ModifierItemObj)item, convertView, parent, isExpanded);
        		// Modifiers attached to an order item are collapsed to zero size
        		if (((ModifierItemObj)item).orderitem_id != -1){
        			viewRt.setVisibility(View.GONE);
        			IGROAMApplication.log(getClass().getSimpleName(), "CLASS LAYOUT: " + viewRt.getLayoutParams() +": " + groupPosition);
        			viewRt.setLayoutParams(new AbsListView.LayoutParams(0, 0));
        		}
        	}
        	else 
        	{
	        	ModifierObj modObj = (ModifierObj)item;     		
	         	tv.setText(modObj.modifier_button_text);     		 
	         	
	            viewRt = tv;
        	}
            return viewRt;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public boolean hasStableIds() {
            return true;
        }

		/**
		 * These are read on every group call, so changes to groups need notifyDataSetChanged to
		 * show.
		 */
		public List<IGROAMObj> groups;
		private Context context;
		MenuItemController miCtrl;
		ModifierController modCtrl;
		OrderController orderCtrl;

		/**
		 * Each call inflates a new ordered_item row whose text comes from looking up item_id in
		 * MenuItemController.
		 */
		public View getOrderItemView(int idx,Context context,OrderItemObj item, View convertView, ViewGroup parent, boolean isExpanded) {
			

			LayoutInflater mInflater = LayoutInflater.from(context);
			View view = mInflater.inflate(R.layout.ordered_item, parent, false);
					
			
			OrderItemViewHolder holder = (OrderItemViewHolder) view.getTag();
			View.OnClickListener cListener = new View.OnClickListener() {
				
				public void onClick(View v) 
				{
					ViewUtils.showOkDialog(context, "Make a stuff funtion here");
				}
			};
			if(holder == null)
			{
				holder = new OrderItemViewHolder();
				holder.item_name = view.findViewById(R.id.item_name);
				view.setOnClickListener(cListener);
				view.setTag(holder);
			}
			
			if(item != null)
			{				
				try
				{
					MenuItemController miCtrl = MenuItemController.getInstance();
					ItemObj the_item = miCtrl.getItem(item.item_id);
					// A width of %1s prints each value unchanged. Quantity 2, text "Burger" and
					// seat "3" give "2 Burger - Seat: 3"; a null or empty seat gives "2 Burger".
					if(item.seat_number!=null && !item.seat_number.equalsIgnoreCase(""))
						holder.item_name.setText(String.format("%1s %1s - Seat: %1s",item.item_quantity,the_item.item_button_text,item.seat_number));
					else
					holder.item_name.setText(String.format("%1s %1s",item.item_quantity,the_item.item_button_text));
				}
				catch (Exception e) 
				{
					// Any failure in the lookup or formatting is printed, and the row keeps its
					// layout text.
					e.printStackTrace();
				}
			}					
			
			
			return view;
			
		}
		
		/**
		 * Clicking the row calls CheckDetailsController.showMCtxMenus. The click does nothing when
		 * context is not a CheckDetailsActivity, and throws ClassCastException if that activity's
		 * controller is not a CheckDetailsController.
		 */
		public View getOrderedModifierItemView(int idx,Context context,ModifierItemObj item, View convertView, ViewGroup parent,
				boolean isExpanded){
			
			IGROAMApplication.log("Item_Adapter::getOrderedModifierItemView", "------Fucking Item in Order----------------");
			LayoutInflater mInflater = LayoutInflater.from(context);
			// As with order items, every call inflates a new ordered_modifier_item row and builds
			// its holder.
			View view = mInflater.inflate(R.layout.ordered_modifier_item, parent, false);
					
					
					ModViewHolder2 holder = (ModViewHolder2) view.getTag();
					View.OnClickListener cListener = new View.OnClickListener() {
						
						public void onClick(View v) 
						{
							if (context instanceof CheckDetailsActivity)
								((CheckDetailsController)((CheckDetailsActivity)context).controller).showMCtxMenus( item, idx );
						}
					};
					if(holder == null)
					{
						holder = new ModViewHolder2();
						holder.modifier_name = view.findViewById(R.id.item_name);			
						view.setOnClickListener( cListener );
						view.setTag(holder);
					}
					
					
					
					if(item != null)
					{				
						try
						{
							ModifierController miCtrl = ModifierController.getInstance();
							// The text comes from ModifierController by modifier_id; quantity 1
							// with "No onions" gives "1 No onions".
							ModifierObj the_item = miCtrl.getItem(item.modifier_id);
							holder.modifier_name.setText(String.format("%1s %1s",item.modifier_quantity,the_item.modifier_button_text));
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}					
					
					return view;
		}

    }	
}
