/*
 * Turns a mixed list of point-of-sale records into rows for list and grid views. The record types
 * are checks, menu items, screen items, menus, choice groups, ordered items, modifiers and check
 * types. getView picks a static builder by the runtime type of each element. Every builder
 * inflates a new layout, keeps its widgets in a holder stored as the view's tag, fills them, and
 * sets click handlers that call singleton controllers. Those controllers hold the shared state:
 * active order, active screen item or modifier, and selected indexes. Handlers choose between
 * ViewCheckControllor and CheckDetailsController, or the reorder target, from whether the context
 * is IGROAMTabletActivity or TableChecksActivity.
 */
package com.welverex.android.tablet_generic.uis.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.ChoiceGroupController;
import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.ModifierController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.data.CheckTypeObj;
import com.welverex.android.tablet_generic.data.ChoiceGroupObj;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.ItemObj;
import com.welverex.android.tablet_generic.data.MenuObj;
import com.welverex.android.tablet_generic.data.ModifierItemObj;
import com.welverex.android.tablet_generic.data.ModifierObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.data.ScreenItemObj;
import com.welverex.android.tablet_generic.uis.CheckDetailsController;
import com.welverex.android.tablet_generic.uis.CheckListController;
import com.welverex.android.tablet_generic.uis.GlobalModifierViewController;
import com.welverex.android.tablet_generic.uis.IGROAMTabletActivity;
import com.welverex.android.tablet_generic.uis.MenuSelectController;
import com.welverex.android.tablet_generic.uis.NewCheckController;
import com.welverex.android.tablet_generic.uis.ScreenViewController;
import com.welverex.android.tablet_generic.uis.TableChecksActivity;
import com.welverex.android.tablet_generic.uis.ViewCheckControllor;
import com.welverex.android.tablet_generic.uis.adapter.viewobject.CheckViewHolder;
import com.welverex.android.tablet_generic.uis.adapter.viewobject.ChoiceViewHolder;
import com.welverex.android.tablet_generic.uis.adapter.viewobject.ItemViewHolder;
import com.welverex.android.tablet_generic.uis.adapter.viewobject.MenusViewHolder;
import com.welverex.android.tablet_generic.uis.adapter.viewobject.ModViewHolder;
import com.welverex.android.tablet_generic.uis.adapter.viewobject.ModViewHolderInItem;
import com.welverex.android.tablet_generic.uis.adapter.viewobject.OrderItemViewHolder;
import com.welverex.android.tablet_generic.uis.adapter.viewobject.SimpleViewHolder;
import com.welverex.android.tablet_generic.uis.newhyde.HYDEMenuController;

import java.text.NumberFormat;
import java.util.ArrayList;

public class Item_Adapter extends BaseAdapter{
	
	/**
	 * Must be an Activity, because the constructor casts it to read the display metrics.
	 */
	private Context context;
	private ArrayList<IGROAMObj> list;
	/**
	 * Static, and set by every constructor call; updateAddedScreenItemByCount reads it, so an
	 * adapter must have been built before that method is used.
	 */
	private static OrderController orderCtrl;
	
	/**
	 * Keeps the caller's list by reference, so changes the caller makes show up on the next
	 * getCount or getView. Fills metrics from the default display of the activity.
	 */
	public Item_Adapter(Context ct, ArrayList<IGROAMObj> list){
		this.context = ct;
		this.list = list;
		metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		orderCtrl = OrderController.getInstance();
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		// A position at or past the end returns null instead of throwing.
		return position < list.size() ? list.get(position) : null;
	}

	public long getItemId(int position) {
		// Uses the element's hashCode as its id, or -1 past the end, so ids follow whatever
		// hashCode the record class defines.
		return position < list.size() ? list.get(position).hashCode() : -1;
	}

	/**
	 * The first matching instanceof test picks the builder. The show or expand flags are always
	 * passed as false, so choice groups show their hide button.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		IGROAMObj item = list.get(position);
		if(item instanceof OrderObj){
			return getCheckView(position, context, (OrderObj) item, convertView, parent);			
		}else if(item instanceof ItemObj){
			return getItemView(position, context, (ItemObj) item, convertView, parent);
		}else if(item instanceof ScreenItemObj){
			return getSItemView(position, context, (ScreenItemObj) item, convertView, parent);
		}else if(item instanceof MenuObj){
			return getMenusItemView(position, context, (MenuObj) item, convertView, parent);
		}else if(item instanceof ChoiceGroupObj){
			return getChoiceItemView(position, context, (ChoiceGroupObj) item, convertView, parent, false);
		}else if(item instanceof OrderItemObj){
			return getOrderItemView(position, context, (OrderItemObj) item, convertView, parent, false);
		}else if(item instanceof ModifierItemObj){
			return getOrderedModifierItemView(position, context, (ModifierItemObj) item, convertView, parent, false);
		}else if(item instanceof ModifierObj){
			return getModifierItemView(null, position, context, (ModifierObj) item, convertView, parent, false);
		}else if(item instanceof CheckTypeObj){
			// Check types are drawn with the generic text row and not with getCheckTypeView.
			return getSimpleItemView(position, context, (CheckTypeObj) item, convertView, parent);
		}else {
			return getSimpleItemView(position, context, item, convertView, parent);
		}
	}
	
	/**
	 * Shows item.toString() in a single text field. Any type that getView does not recognise falls
	 * through to here.
	 */
	public static View getSimpleItemView( final int idx, final Context context, final Object item, View convertView, ViewGroup parent) {
		final LayoutInflater mInflater = LayoutInflater.from(context);
		// convertView is never reused: each call inflates a new view, so the tag lookup below
		// finds a holder only if the layout itself supplies one.
		final View view = mInflater.inflate(R.layout.simple_item, parent, false);

		SimpleViewHolder holder = (SimpleViewHolder) view.getTag();
		if (holder == null) {
			holder = new SimpleViewHolder();
			
			holder.item_name = view.findViewById(R.id.item_name);
			view.setTag(holder);
		}
		
		if (item != null) {
			try {
				// "%1s" sets a minimum width of one, so any non-empty text is printed unchanged.
				holder.item_name.setText(String.format("%1s", item.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return view;
	}
	
	DisplayMetrics metrics;
	/**
	 * show decides which of the two toggle buttons is visible. For example, show=true displays
	 * show_btn and removes hide_btn from layout, and false does the reverse.
	 */
	public static View getChoiceItemView(final int idx, final Context context, ChoiceGroupObj item, final View convertView, final ViewGroup parent, boolean show ) {
		final LayoutInflater mInflater = LayoutInflater.from(context);
		final View view = mInflater.inflate(R.layout.choice_group_item, parent, false);

		ChoiceViewHolder holder = (ChoiceViewHolder) view.getTag();
		if (holder == null) {
			holder = new ChoiceViewHolder();
			
			
			holder.item_name = view.findViewById(R.id.item_name);
			holder.show_btn = view.findViewById(R.id.show_btn);
			holder.hide_btn = view.findViewById(R.id.hide_btn);
			view.setTag(holder);
		}
		
		if (item != null) {
			try {
				holder.item_name.setText(String.format("%1s", item.button_text));
				if (show) {
					holder.show_btn.setVisibility(View.VISIBLE);
					holder.hide_btn.setVisibility(View.GONE);
				}else{
					holder.show_btn.setVisibility(View.GONE);
					holder.hide_btn.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return view;
	}
	
	
	/**
	 * Builds a row for a modifier already on an order. The layout depends on status: "sent" rows
	 * get a read-only layout, and all others get add and remove buttons. Returns null when item is
	 * null or inflation fails, so callers must accept a null view.
	 */
	public static View getOrderedModifierItemView( int idx, final Context context, final ModifierItemObj item, View convertView, ViewGroup parent, boolean isExpanded) {
		final LayoutInflater mInflater = LayoutInflater.from(context);
	
		View view = null;
		if (item != null) {
			try {
				if(item.status.equalsIgnoreCase("sent")){
					view = mInflater.inflate(R.layout.ordered_modifier_item_sent, parent, false);
				}else{
					view = mInflater.inflate(R.layout.ordered_modifier_item, parent, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(view == null){
				return null;
			}
			
			ModViewHolderInItem holder = (ModViewHolderInItem) view.getTag();
			// Returns false, so a long press is not consumed and normal long-click handling goes
			// on.
			View.OnLongClickListener lListener = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					return false;
				}
			};

			
			if (holder == null) {
				holder = new ModViewHolderInItem();
				holder.modifier_name = view.findViewById(R.id.item_name);
				holder.item_qty = view.findViewById(R.id.item_qty);
				
				// Only unsent modifiers get quantity buttons wired. The sent layout is never asked
				// for add_btn or remove_btn.
				if(!item.status.equalsIgnoreCase("sent")){
					holder.add_btn = (ImageButton)view.findViewById(R.id.add_btn);
					holder.remove_btn = (ImageButton)view.findViewById(R.id.remove_btn);
					
					// In the table-checks screen the buttons are hidden but their listeners are
					// still attached below.
					if(context instanceof TableChecksActivity){
						holder.add_btn.setVisibility(View.GONE);
						holder.remove_btn.setVisibility(View.GONE);
					}
					
					holder.add_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The increment is left to the controller of the current screen. Only
							// the tablet activity clears the active selections first.
							if(context instanceof IGROAMTabletActivity){
								resetActiveScreenItemNActiveMods();
								ViewCheckControllor.getInstance().incMod(item);
							}else{
								CheckDetailsController.getInstance().incMod(item);
							}
						}
					});
					holder.remove_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The quantity is lowered on the record itself before the controller
							// is told. Example: a quantity of 1 becomes 0 and the modifier is
							// removed outright, while 3 becomes 2 and the list only refreshes.
							item.modifier_quantity--;
							
							resetActiveScreenItemNActiveMods();
							if(context instanceof IGROAMTabletActivity){
								if(item.modifier_quantity == 0){
									ViewCheckControllor.getInstance().removeModItemDirectly(item);
								}else{
									ViewCheckControllor.getInstance().refresh();
								}
							}else{
								if(item.modifier_quantity == 0){
									CheckDetailsController.getInstance().removeModItemDirectly(item);
								}else{
									CheckDetailsController.getInstance().refresh();
								}
							}
							
						}
					});
				}
				
				view.setOnLongClickListener(lListener);
				view.setTag(holder);
			}
			
			if (item != null) {
				try {
					ModifierController miCtrl = ModifierController.getInstance();
					// The label comes from the modifier catalogue looked up by modifier_id. When
					// no catalogue entry exists, the name is blank but the quantity still shows.
					ModifierObj the_item = miCtrl.getItem(item.modifier_id);
					
					String modifier_button_text = "";
					if(the_item!=null){
						modifier_button_text = the_item.modifier_button_text;
					}
					
					holder.item_qty.setText(String.format("%1s", item.modifier_quantity));
					holder.modifier_name.setText(String.format("%1s", modifier_button_text));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return view;
	}
	
	/**
	 * Builds a global-modifier button. cGroup, idx and isExpanded do not change the result.
	 */
	public static View getModifierItemView(final ChoiceGroupObj cGroup, final int idx, final Context context, final ModifierObj item, final View convertView, final ViewGroup parent, final boolean isExpanded) {
		final LayoutInflater mInflater = LayoutInflater.from(context);
		final View view = mInflater.inflate(R.layout.modifier_item, parent, false);

		ModViewHolder holder = (ModViewHolder) view.getTag();
		final View.OnClickListener cListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing unless the tablet activity reports an active check.
				if( IGROAMTabletActivity.getInstance().isActiveCheck() ){
					GlobalModifierViewController c = GlobalModifierViewController.getInstance();
					c.selected(item);
					
					ModViewHolder modHolder = ((ModViewHolder) view.getTag());
					// Counts the tap on the modifier record, clears NewCheckController's selection
					// and the order's is_opened flag, and then redraws the badge from the active
					// order.
					item.qty++;
					
					NewCheckController.selectIdx = -1;
					OrderController.getInstance().is_opened = false;
					updateAddedGlobalModifier(modHolder, item);
					
				}
			}
		};
		
		if (holder == null) {
			holder = new ModViewHolder();

			holder.item_qty = view.findViewById(R.id.text_Qty);
			holder.btn_background = view.findViewById(R.id.button_bg_modifier);
			
			// The same listener is set on both the root view and the button, so a tap on either
			// one adds the modifier.
			view.setOnClickListener(cListener);
			view.setTag(holder);
		}
		
		if (item != null) {
			try {
				holder.btn_background.setText(item.modifier_button_text);
				holder.btn_background.setOnClickListener(cListener);
				updateAddedGlobalModifier(holder, item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return view;
	}
	
	
	/**
	 * Shows how many times the modifier appears on the active order. indexOf looks up the
	 * modifier_id, and the entry at that index is cast to ModifierItemObj. With no active order,
	 * idx stays -1 and the badge is hidden.
	 */
	private static void updateAddedGlobalModifier(ModViewHolder holder, ModifierObj itemData) {
		OrderController orderCtrl = OrderController.getInstance();
		int idx = -1;
		if(orderCtrl.activeObj != null){
			idx = orderCtrl.activeObj.indexOf(itemData.modifier_id, -1);
		}
		if(idx>=0){
			final ModifierItemObj saved_item = (ModifierItemObj) orderCtrl.activeObj.getItems().get(idx);
			
			int count = OrderController.getInstance().activeObj.countMods(saved_item.modifier_id);
			
			IGROAMApplication.log("Count===", "modifier_id==="+saved_item.modifier_id+"   Count==="+count);
			// Example: a count of 3 shows "3", and a count of 0 hides the badge even though the
			// modifier was found.
			if(count > 0){
				holder.item_qty.setText(""+count);
				holder.item_qty.setVisibility(View.VISIBLE);
			}else{
				holder.item_qty.setVisibility(View.GONE);
			}
		}else{
			holder.item_qty.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a row for an ordered item. item must not be null, because its status is read before
	 * the null check further down.
	 */
	public static View getOrderItemView( final int idx, final Context context, final OrderItemObj item, final View convertView, final ViewGroup parent, final boolean isExpanded) {
		final LayoutInflater mInflater = LayoutInflater.from(context);
		final View view;
		// The table-checks screen always uses the plain layout whatever the status. Elsewhere,
		// "sent" items get their own layout.
		if(context instanceof TableChecksActivity){
			view = mInflater.inflate(R.layout.ordered_item_nographics, parent, false);
		}else{
			if(item.status.equalsIgnoreCase("sent")){
				view = mInflater.inflate(R.layout.ordered_item_sent, parent, false);
			}else{
				view = mInflater.inflate(R.layout.ordered_item, parent, false);
			}
		}
		OrderItemViewHolder holder = (OrderItemViewHolder) view.getTag();
		// For sent items a long press reorders in whichever activity is showing. Unsent items open
		// the long-press menu of the current check controller. Returns true to consume the press.
		View.OnLongClickListener lListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (item.status.equalsIgnoreCase("sent")) {
					
					if(context instanceof IGROAMTabletActivity)
						IGROAMTabletActivity.getInstance().reorder(item);
					
					Log.i(getClass().getSimpleName(), "ONCLICK: " + item.item_id);
					if(context instanceof TableChecksActivity)
						TableChecksActivity.getInstance().reorder(item);
					
				} else {
					if(context instanceof IGROAMTabletActivity){
						ViewCheckControllor.getInstance().showItemLongPressMenus(view, item);
					}else{
						CheckDetailsController.getInstance().showItemLongPressMenus(view, item);
					}
				}
				return true;
			}
		};

		// A tap reorders the item. Only the activity that matches the context acts on it.
		final View.OnClickListener cListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(context instanceof IGROAMTabletActivity)
					IGROAMTabletActivity.getInstance().reorder(item);
				
				Log.i(getClass().getSimpleName(), "ONCLICK: " + item.item_id);
				if(context instanceof TableChecksActivity)
					TableChecksActivity.getInstance().reorder(item);
			};
		};
		
		if (holder == null) {
			holder = new OrderItemViewHolder();
			
			holder.item_name = view.findViewById(R.id.item_name);
			holder.item_qty = view.findViewById(R.id.item_qty);
			holder.item_price = view.findViewById(R.id.item_price);
			holder.special_instruction = view.findViewById(R.id.textViewSpecialInst);
			
			// Quantity buttons exist only outside the table-checks screen, and only when the
			// inflated layout has an add_btn. remove_btn is expected whenever add_btn is present.
			if(!(context instanceof TableChecksActivity)){
				holder.add_btn = (ImageButton)view.findViewById(R.id.add_btn);
				holder.remove_btn = (ImageButton)view.findViewById(R.id.remove_btn);
				
				if(holder.add_btn != null){
					holder.add_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(context instanceof IGROAMTabletActivity){
								resetActiveScreenItemNActiveMods();
								ViewCheckControllor.getInstance().incOItem(item);
							}else{
								CheckDetailsController.getInstance().incOItem(item);
							}
						}
					});
					holder.remove_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							
							// Lowers the quantity before the controller sees it. Example: 2
							// becomes 1 and the list refreshes, while 1 becomes 0 and the item is
							// removed from the check.
							item.item_quantity--;
							
							resetActiveScreenItemNActiveMods();
							if(context instanceof IGROAMTabletActivity){
								
								if(item.item_quantity == 0){
									ViewCheckControllor.getInstance().removeItem(item);
								}else{
									ViewCheckControllor.getInstance().refresh();
								}
								
							}else{
								
								if(item.item_quantity == 0){
									CheckDetailsController.getInstance().removeItem(item);
								}else{
									CheckDetailsController.getInstance().refresh();
								}
							}
						}
					});
				}
			}
			// Sent items react to a tap (reorder), and unsent items react to a long press (edit
			// menu). Neither gets both.
			if (item.status.equalsIgnoreCase("sent")) {
				view.setOnClickListener(cListener);
			}else{
				view.setOnLongClickListener(lListener);
			}
			view.setTag(holder);
		}
		
		if (item != null) {
			try {
				MenuItemController miCtrl = MenuItemController.getInstance();
				// Looks up the menu item by item_id. Its display text and price come from this
				// catalogue entry combined with the ordered record.
				ItemObj the_item = miCtrl.getItem(item.item_id);
				
				holder.item_qty.setText(String.format("%1s", item.item_quantity));
				
				String display_name = item.name;
				
				
				
				// If building the display text throws, the name stored on the ordered record is
				// used instead and the failure is swallowed.
				try{
					display_name = the_item.getDisplayText(item, holder.item_price);
					
				}catch(Exception e){
					
				}
				
				
				holder.item_name.setText(display_name);
				if(holder.item_price != null){
					holder.item_price.setText(the_item.getPrice(item));
				}
				
				
				NumberFormat formatter = NumberFormat.getInstance();
				formatter.setMaximumFractionDigits(2);
				formatter.setMinimumFractionDigits(2);
				
				// The special-instruction line shows only when the text is non-null and non-empty;
				// otherwise it is removed from layout.
				if(item.special_instruction != null && !item.special_instruction.equalsIgnoreCase("")){
					holder.special_instruction.setText(item.getSpecial_instructionForDisplay());
					holder.special_instruction.setVisibility(View.VISIBLE);
				}else{
					holder.special_instruction.setVisibility(View.GONE);
				}
				
				
				// Expands group idx in the expandable list of the current check controller, so the
				// row's children are shown whenever the row is drawn.
				if (context instanceof IGROAMTabletActivity) {
					ViewCheckControllor.getInstance().listExpandView.expandGroup(idx);
				} else {
					CheckDetailsController.getInstance().listExpandView.expandGroup(idx);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return view;
	}

	/**
	 * Clears the active modifier, screen item in both menu controllers, and choice group. It runs
	 * before quantity changes so none of them stays marked active. The two menu-controller resets
	 * are guarded one by one, so a failure there still lets the choice-group reset run.
	 */
	public static void resetActiveScreenItemNActiveMods() {
		ModifierController.getInstance().activeObj = null;
		try {
			MenuController.getInstance().activeSItem = null;
		} catch (Exception e) {
		}
		try {
			HYDEMenuController.getInstance().activeSItem = null;
		} catch (Exception e) {
		}
		ChoiceGroupController.getInstance().activeObj = null;
	}

	/**
	 * Builds a check row. The highlighted layout is used when idx equals the check list's selected
	 * index.
	 */
	public static View getCheckView(int idx, final Context context, final OrderObj item, View convertView, ViewGroup parent) {
		final LayoutInflater mInflater = LayoutInflater.from(context);
		
		final View view;		
		if(CheckListController.getInstance().selectIdx == idx){
			view = mInflater.inflate(R.layout.check_item_selected, parent, false);
		}else{
			view = mInflater.inflate(R.layout.check_item, parent, false);
		}
		
		CheckViewHolder holder = (CheckViewHolder) view.getTag();
		if (holder == null) {
			holder = new CheckViewHolder();
			
			holder.item_name = view.findViewById(R.id.item_name);
			holder.table_name = view.findViewById(R.id.table_name);
			view.setTag(holder);
		}
		
		if (item != null) {
			try {
				// Shows the order number with a leading '#'.
				holder.item_name.setText(String.format("#%1s", item.getOrder_idForDisplay()));
				IGROAMApplication.log(Item_Adapter.class.getSimpleName(), "ORDER ID: #"+item.getOrder_idForDisplay() + ", STATUS:=" + item.status);
				
				// Checks still in "stagging" status get red order numbers. Matching ignores case.
				if(item.status.equalsIgnoreCase("stagging"))
				holder.item_name.setTextColor(Color.RED);
				
				holder.table_name.setText(String.format(" %1s", item.table));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return view;
	}
	
	/**
	 * Builds a menu-item button whose click listener does nothing. The long-click listener returns
	 * true, so long presses are consumed and go no further.
	 */
	public static View getItemView(final int idx, final Context context, final ItemObj item, View convertView, ViewGroup parent) {
		
		final LayoutInflater mInflater = LayoutInflater.from(context);
		final View view = mInflater.inflate(R.layout.a_item, parent, false);

		ItemViewHolder holder = (ItemViewHolder) view.getTag();
		View.OnClickListener cListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		};
		
		View.OnLongClickListener cListenerOnLongClick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		};
		
		if (holder == null) {
			holder = new ItemViewHolder();

			holder.btn_groundItem = view.findViewById(R.id.button_itemGround);
			
			view.setOnClickListener(cListener);
			view.setOnLongClickListener(cListenerOnLongClick);
			view.setTag(holder);
		}
		
		if (item != null) {
			try {
				holder.btn_groundItem.setText(String.format("%1s", item.item_button_text));
				holder.btn_groundItem.setOnClickListener(cListener);
				holder.btn_groundItem.setOnLongClickListener(cListenerOnLongClick);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return view;
	}
	
	/**
	 * Builds a screen-item button. A tap adds the item through ScreenViewController, and a long
	 * press opens its options. Both are keyed by the row index idx.
	 */
	public static View getSItemView(final int idx, final Context context, final ScreenItemObj item, View convertView, ViewGroup parent) {
		final LayoutInflater mInflater = LayoutInflater.from(context);
		final View view = mInflater.inflate(R.layout.a_item, parent, false);

		ItemViewHolder holder = (ItemViewHolder) view.getTag();
		final View.OnClickListener cListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try{
					if( IGROAMTabletActivity.getInstance().isActiveCheck() ){
						// The active screen item is set before doClick, so it is already in place
						// while doClick runs.
						MenuController.getInstance().activeSItem = item;
						IGROAMApplication.log(getClass().getSimpleName(), "CLICK: "+ item.button_text + "vs ID: " + item.item_id );
						
						// qty is counted only when doClick reports success. Example: a tap with no
						// active check, or one that doClick turns down, leaves qty unchanged.
						if(ScreenViewController.getInstance().doClick(idx, -1)){
							item.qty++;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
		View.OnLongClickListener lPressListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// Forwards the long press as an item-long-click at idx with no parent, view or id
				// (-1).
				ScreenViewController.getInstance().onItemLongClick(null, null, idx, -1);
				return true;
			}
		};
		
		if (holder == null) {
			holder = new ItemViewHolder();

			holder.btn_groundItem = view.findViewById(R.id.button_itemGround);
			holder.item_qty = view.findViewById(R.id.text_Qty);
			
			view.setOnClickListener(cListener);
			view.setOnLongClickListener(lPressListener);
			view.setTag(holder);
		}
		
		if (item != null) {
			try {
				
				// The badge starts hidden and shows only when the active order holds this item_id
				// in "stagging" status. Example: two staged copies show "2".
				holder.item_qty.setVisibility(View.GONE);
				if(OrderController.getInstance().activeObj != null){
					int qty = OrderController.getInstance().activeObj.countItems(item.item_id, "stagging");
					if(qty>0){
						holder.item_qty.setVisibility(View.VISIBLE);
						holder.item_qty.setText("" + qty);
					}
				}
				holder.btn_groundItem.setText(String.format("%1s", item.button_text));
				holder.btn_groundItem.setOnClickListener(cListener);
				holder.btn_groundItem.setOnLongClickListener(lPressListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return view;
	}
	
	/**
	 * Updates a screen-item badge from the active order. Unlike getSItemView, it counts the
	 * item_id in every status. When the count is above zero it sets the text but leaves the
	 * visibility as it is.
	 */
	public static void updateAddedScreenItemByCount(ItemViewHolder holder,ScreenItemObj sItemObj) {
		if(orderCtrl.hasNoActiveCheck()){
			holder.item_qty.setVisibility(View.GONE);
		}else{
			int count = OrderController.getInstance().activeObj.countItems(sItemObj.item_id);
			if(count > 0){
				holder.item_qty.setText(""+count);
			}else{
				holder.item_qty.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes menu the active one. activeIdx is set before refreshMenusGrid, so the redraw
	 * highlights this menu in getMenusItemView. The menu's items are loaded, and the grid
	 * selection and choice-group modifiers are cleared.
	 */
	public static void clickMenu(MenuObj menu, int idx) {
		MenuController.getInstance().activeObj = menu;
		MenuController.getInstance().activeIdx = idx;
		
		NewCheckController.getInstance().setActiveMenu(menu);
		GlobalModifierViewController.getInstance().refreshGlobalMods();
		
		NewCheckController.selectIdx = -1;
		MenuSelectController.getInstance().loadItemsInMenu();
		
		NewCheckController.getInstance().clearChoiceGroup_Modifiers();
		
		MenuSelectController.getInstance().refreshMenusGrid();
	}
	
	/**
	 * Creates a new holder on every call and does not store it as a tag. Only the text view's
	 * click switches menus.
	 */
	public static View getMenusItemView(final int idx, final Context context, final MenuObj item, View convertView, ViewGroup parent) {
		final View view = LayoutInflater.from(context).inflate(R.layout.a_menu_item, parent, false);
	
		MenusViewHolder holder = new MenusViewHolder();
		holder.text_menu_item = view.findViewById(R.id.text_menu_item);
		holder.text_menu_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickMenu(item, idx);
			}
		});

		
		if (item != null) {
			try {
				holder.text_menu_item.setText(String.format("%1s", item.screen_name));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Only the active menu gets the selected background; other rows keep the layout's default
		// one.
		if(MenuController.getInstance().activeIdx == idx)
			holder.text_menu_item.setBackgroundResource(R.drawable.menu_button_and_sel);
		
		return view;
	}
	
	/**
	 * Builds a check-type button. A tap forwards idx to the controller of the hosting activity.
	 * The context must be an IGROAMActivity whose controller implements
	 * AdapterView.OnItemClickListener, or the casts fail.
	 */
	public static View getCheckTypeView(final int idx, final Context context, final CheckTypeObj item, View convertView, ViewGroup parent) {
		final View view = LayoutInflater.from(context).inflate(R.layout.checktype_item, parent, false);
		
		CheckTypeViewHolder holder = (CheckTypeViewHolder) view.getTag();
		
		View.OnClickListener cListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AdapterView.OnItemClickListener) ((IGROAMActivity)context).controller).onItemClick(null, null, idx, -1);
			}
		};
		if (holder == null) {
			holder = new CheckTypeViewHolder();
			holder.checktype_btn = view.findViewById(R.id.check_btn);
			holder.checktype_btn.setOnClickListener(cListener);
			view.setTag(holder);
		}
		if (item != null) {
			try {
				holder.checktype_btn.setText(String.format("%1s", item.check_type_name));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return view;
	}
	
	/**
	 * Keeps the button of a check-type row so that a later call can find it through the view's
	 * tag.
	 */
	protected static class CheckTypeViewHolder {
		public Button checktype_btn;
	}
}
