/*
 * Shows one button for each modifier, with a quantity badge, and reads the current order from the
 * OrderController singleton. For each row it checks whether the active order already holds that
 * modifier and shows the saved quantity. A tap passes the modifier to ItemListController.selected,
 * but only while the tablet activity reports an active check, and then refreshes the badge from
 * the returned item. When there is no active order, the button gets no click listener.
 */
package com.welverex.android.tablet_generic.uis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.ModifierItemObj;
import com.welverex.android.tablet_generic.data.ModifierObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.uis.IGROAMTabletActivity;
import com.welverex.android.tablet_generic.uis.ItemListController;
import com.welverex.android.tablet_generic.uis.NewCheckController;

import java.util.List;

public class ItemModifierViewAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Holds ModifierObj entries, since getItemId and getView cast each entry to ModifierObj.
	 */
	private List<IGROAMObj> list;
	
	public ItemModifierViewAdapter(Context context,List<IGROAMObj> listObjs) {
		this.context = context;
		this.list = listObjs;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The numeric modifier_id is the row id, so "12" gives 12. Long.parseLong throws
		// NumberFormatException for an ID that is not numeric.
		ModifierObj modObj = (ModifierObj)list.get(index);
		return Long.parseLong(modObj.modifier_id);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// set layout
		View viewInf = LayoutInflater.from(this.context).inflate(R.layout.a_modifier,parent,false);
		Button btnMods = viewInf.findViewById(R.id.button_modifier);
		final TextView textQty = viewInf.findViewById(R.id.text_Qty);
		
		final ModifierObj modifierObj = (ModifierObj) list.get(position);
		// -1 is the second argument to indexOf and stays -1 when there is no active order, which
		// leaves saved_item null.
		int idx = -1;
		ModifierItemObj saved_item = null;
		final OrderController orderCtrl = OrderController.getInstance();
		OrderObj activeObj = orderCtrl.activeObj; 
		
		btnMods.setText(modifierObj.modifier_button_text);
		
		if (activeObj !=null) {
			// A non-negative result indexes getItems(), and that entry is taken as the
			// ModifierItemObj saved for this modifier.
			idx = activeObj.indexOf(modifierObj.modifier_id, idx);
			if (idx >= 0 ) {
				saved_item = (ModifierItemObj) activeObj.getItems().get(idx);
			}
			
			btnMods.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IGROAMApplication.log(this.getClass().getSimpleName(), "Click mod ID="+ modifierObj.modifier_id);
					if (IGROAMTabletActivity.getInstance().isActiveCheck()) {
					   IGROAMApplication.log(this.getClass().getSimpleName(), "ADD mod ID="+ modifierObj.modifier_id);
					   // can ADD MODIFIER
					   ModifierItemObj addedObj =  ItemListController.getInstance().selected(modifierObj);
					   
					   // After a successful add, the NewCheckController selection is reset to -1
					   // and the order is marked not opened, and then the badge shows the new
					   // quantity.
					   if (addedObj != null) {
							NewCheckController.selectIdx = -1;
							OrderController.getInstance().is_opened = false;
							
							if (addedObj!=null) {
		                         showSelected(textQty,addedObj) ;
	                        }
		                    
					   }
				    }
				}});
		}
		  
		// Runs for every row, with or without an active order, so the badge starts hidden when
		// nothing is saved.
		showSelected(textQty,saved_item) ;
		
		return viewInf;
	}

	/**
	 * Hides the badge for a null item or a quantity of 0 or less. Otherwise it shows the quantity,
	 * so a quantity of 3 shows "3".
	 */
	private void showSelected(final TextView textQty, final ModifierItemObj modifierObj) {
		
		if (modifierObj==null){
		   textQty.setVisibility(View.GONE); 	
		} else {
		  String qtyStr = "" + modifierObj.modifier_quantity;
		  textQty.setText(qtyStr);
		  if (modifierObj.modifier_quantity>0){
			  textQty.setVisibility(View.VISIBLE);
		  } else
		      textQty.setVisibility(View.GONE); 	
		}
	}
		
}
