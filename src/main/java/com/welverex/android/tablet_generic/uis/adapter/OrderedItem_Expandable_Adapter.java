/*
 * Feeds an expandable list with the items of the active order held by the OrderController
 * singleton. Group rows are the order's displayable items, and child rows are the modifiers
 * recorded under an order item's orderitem_id. Item_Adapter builds every row view. getGroupCount
 * reloads the groups list from the active order, so the list passed to the constructor is replaced
 * on the first count that finds an order. Errors while reading modifiers are caught and give a
 * blank child row or a count of 0.
 */
package com.welverex.android.tablet_generic.uis.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.ModifierItemObj;
import com.welverex.android.tablet_generic.data.ModifierObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.uis.Controller;
import com.welverex.android.tablet_generic.uis.IGROAMTabletActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderedItem_Expandable_Adapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Public, and replaced by getGroupCount. It is never null after construction, because a null
	 * argument becomes an empty list.
	 */
	public List<IGROAMObj> groups;
	/**
	 * Used only to tag the child-count log line. The two-argument constructor leaves it null.
	 */
	private Controller controller;
	
    public OrderedItem_Expandable_Adapter(Context context, List<IGROAMObj> groups) {
        this.context = context;
        this.groups = groups;
        if (this.groups==null)
			this.groups = new ArrayList<IGROAMObj>();
    }
    
    public OrderedItem_Expandable_Adapter(Controller controller, Context context, List<IGROAMObj> groups) {
        this.context = context;
        this.groups = groups;
        if (this.groups==null)
			this.groups = new ArrayList<IGROAMObj>();
    	this.controller = controller;
    }
    
	/**
	 * Reads the modifiers of the group's order item from the active order and returns the one at
	 * childPosition, or null when that list is empty. Any exception, such as no active order or a
	 * group that is not an OrderItemObj, is printed and also gives null.
	 */
	public IGROAMObj getChild(int groupPosition, int childPosition) {
		OrderController orderCtrl = OrderController.getInstance();
	    OrderItemObj order_item = (OrderItemObj) getGroup(groupPosition);
	    IGROAMObj objIGR = null;
	    try {
	    ArrayList<Object> modsList = orderCtrl.activeObj.getModifiers(order_item.orderitem_id);
	    if (modsList.size()>0) 
		    objIGR = (IGROAMObj) modsList.get(childPosition);
		} catch (Exception e){
			e.printStackTrace();
		}
	    return objIGR;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child's id is its position within its group.
		return childPosition;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {

		IGROAMObj group = getGroup(groupPosition);
		int child_count = 0;
		OrderController orderCtrl = OrderController.getInstance();
		
		// Only order items have children; any other kind of group reports 0.
		if (group instanceof OrderItemObj) {
		   OrderItemObj order_item = (OrderItemObj) getGroup(groupPosition);
		   try {
		     // If reading the modifiers fails, for example because there is no active order, the
		     // method returns 0.
		     child_count = orderCtrl.activeObj.getModifiers(order_item.orderitem_id).size() ;
		   } catch (Exception e) {
			   return child_count;
		   }
		   
		   if (controller != null) 
		       IGROAMApplication.log(getClass().getSimpleName() + ": " + controller.getClass().getSimpleName() + ": " + context.getClass().getSimpleName(), "CHILD COUNT: " + child_count + " OF " + order_item.item_price);
		}
		
		return child_count;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		// A blank TextView is the fallback when the child is null or building its view throws.
		View result = (new TextView(context));
		((TextView)result).setText("");
		try { 
			IGROAMObj item = getChild(groupPosition, childPosition);
			IGROAMApplication.log(this.getClass().getSimpleName(), "************Item=========" + item);
			if (item !=null) {
	            // ModifierObj children use the modifier layout, and any other child is cast to
	            // ModifierItemObj.
	            result =  ((item instanceof ModifierObj) ? 
					Item_Adapter.getModifierItemView(null, groupPosition, context, (ModifierObj) item, convertView, parent, false):
		            Item_Adapter.getOrderedModifierItemView(groupPosition, context, (ModifierItemObj) item, convertView, parent, false)
	            );
			}
		} catch (Exception e){
		    e.printStackTrace();	
		}
		return result;
	}
	
	@Override
	public IGROAMObj getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}
	
	@Override
	public int getGroupCount() {
		// Returns 0 when there is no active order, or when the current activity is the tablet
		// activity but it is not showing check details. Otherwise it reloads the groups and
		// returns their size.
		if (((IGROAMApplication.getInstance().getCurrActivity() instanceof IGROAMTabletActivity) &&
				IGROAMTabletActivity.getInstance() != null &&
				IGROAMTabletActivity.getInstance().isViewCheckDetails()==false) || 
				OrderController.getInstance().activeObj == null)
		    return 0;
		else {
			// Read again on every count, so the groups always follow the active order.
		    groups = OrderController.getInstance().activeObj.getDisplayableItems();
			return groups.size();
		}
	}	
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		IGROAMObj item =  getGroup(groupPosition);
		View orderItemView;

		if (item instanceof OrderItemObj) {  // check if it's order_item or modifier tree
	        orderItemView = Item_Adapter.getOrderItemView(groupPosition, context, (OrderItemObj) item, convertView, parent, isExpanded);
		} else if (item instanceof ModifierItemObj) {
			orderItemView = Item_Adapter.getOrderedModifierItemView(groupPosition, context, (ModifierItemObj) item, convertView, parent, isExpanded);			
			// A modifier item tied to an order item, with an orderitem_id other than -1, has its
			// group row hidden. Only modifier items with -1 stay visible as groups.
			if (((ModifierItemObj)item).orderitem_id != -1) {
			   orderItemView.setVisibility(View.GONE);
			   IGROAMApplication.log(getClass().getSimpleName(),"CLASS LAYOUT: " + orderItemView.getLayoutParams() + ": " + groupPosition);
			}
		} else { // is a modifier
			// Any other group is cast to ModifierObj.
			orderItemView = Item_Adapter.getModifierItemView(null, groupPosition, context, (ModifierObj) item, convertView, parent, isExpanded);
		}
		
		return orderItemView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child item is selectable
		return true;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}	
		
}
