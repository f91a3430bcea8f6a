/*
 * Renders global modifiers as buttons with a quantity badge and records taps on them. Each view
 * defaults an empty background to yellow. Text is white on the purple, blue_beer, red and green
 * backgrounds and black on any other. The badge shows only for ModifierController's active
 * modifier. A tap is ignored unless the activity has an active check. Otherwise the modifier goes
 * to GlobalModifierViewController, the selection index and open-order flag are reset, its qty goes
 * up by one, and the activity redraws items and modifiers.
 */
package com.welverex.android.tablet_generic.uis.newhyde;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.ModifierController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.ModifierObj;
import com.welverex.android.tablet_generic.uis.GlobalModifierViewController;
import com.welverex.android.tablet_generic.uis.NewCheckController;

import java.util.ArrayList;

public class NewHydeGlobalModAdapter extends BaseAdapter {
	private Context context;
	ArrayList<IGROAMObj> listGlobalMods;
	public NewHydeGlobalModAdapter(Context context, ArrayList<IGROAMObj> listGlobalMods) {
		this.context = context;
		this.listGlobalMods = listGlobalMods;
	}

	@Override
	public int getCount() {
		return listGlobalMods.size();
	}

	@Override
	public Object getItem(int position) {
		return listGlobalMods.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	  // A new view is inflated on every call; convertView is not reused.
	  View itemView = LayoutInflater.from(context).inflate(R.layout.a_item, parent, false);
		Button btn = itemView.findViewById(R.id.button_itemGround);
		final ModifierObj mObj = (ModifierObj) getItem(position);
		TextView qtyText = itemView.findViewById(R.id.text_Qty);
		if(mObj.background == null || mObj.background.length() == 0){
		  mObj.background = "drawable/yellow";
		}
		 btn.setBackgroundResource(context.getResources().getIdentifier(mObj.background,null,context.getPackageName()));
		 btn.setText(String.format("%1s", mObj.name));
		if(mObj.background.equalsIgnoreCase("drawable/purple") ||
				mObj.background.equalsIgnoreCase("drawable/blue_beer") || 
				mObj.background.equalsIgnoreCase("drawable/red") || 
				mObj.background.equalsIgnoreCase("drawable/green")){
			btn.setTextColor(Color.WHITE);
		} else {
			btn.setTextColor(Color.BLACK);
		}
		
		if(ModifierController.getInstance().activeObj != null && ModifierController.getInstance().activeObj.modifier_id.equalsIgnoreCase(mObj.modifier_id)){
		  qtyText.setVisibility(View.VISIBLE);
		  qtyText.setText(mObj.qty+"");
		} else {
		  // Rendering resets the count, so only the active modifier keeps a nonzero qty between
		  // redraws.
		  mObj.qty = 0;
		  qtyText.setVisibility(View.GONE);
		  IGROAMApplication.log(getClass().getSimpleName(), "ACTIVE ITEM IS NULL");
		}
		View.OnClickListener cListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    IGROAMApplication.log("",
                        "You clicked global mods:"+mObj.name);
			    if (!IGROAMTabletActivity_HYDE.getInstance().isActiveCheck()) {
			        return;
                }

				GlobalModifierViewController c = GlobalModifierViewController.getInstance();
				c.selected(mObj);
				NewCheckController.selectIdx = -1;
				OrderController.getInstance().is_opened = false;
				// Incremented after selected has seen the old count. Two taps starting from 0 show
				// a badge of 2, as long as this modifier is still the active one when the views
				// are redrawn.
				mObj.qty ++;

				IGROAMTabletActivity_HYDE.getInstance().refreshItemNGMods();
			}
		};
		btn.setOnClickListener(cListener);
		return itemView ;
	}
}
