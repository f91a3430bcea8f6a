/*
 * Lists menu screens through ClickableListAdapter, which builds holders with createHolder and
 * fills them with bindHolder. Each row's text shows the MenuObj's screen_name. Touches on the text
 * are consumed without any action, and a long press toggles a leading '*' on the item's
 * button_text and shows the new text.
 */
package com.welverex.android.tablet_generic.uis.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.MenuObj;
import com.welverex.android.tablet_generic.data.ScreenItemObj;
import com.welverex.android.tablet_generic.uis.adapter.viewobject.ItemViewHolder_MenusItems;

import java.util.List;

public class MenuItemsAdapter extends ClickableListAdapter {

	/**
	 * The same list that is handed to the superclass.
	 */
	List<IGROAMObj> items = null;
	int positionItem = -1;
	
	public MenuItemsAdapter(Context context, int viewid, List<IGROAMObj> items) {
		super(context,viewid,items);
		this.items = items;
	}

	protected ViewHolder createHolder(View v) {
		TextView text = v.findViewById(R.id.text_menu_item);
		ClickableListAdapter.ViewHolder mvh = new ItemViewHolder_MenusItems(text);
		
		// onTouch returns true, which marks each touch on the text as consumed, and onClick does
		// nothing.
		text.setOnClickListener(new OnClickListener(mvh) {
			@Override
			public void onClick(View v,ViewHolder viewHolder) {
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {			
				return true;
			}									
		});
		// long click toggles the leading '*' marker on the button text
		text.setOnLongClickListener(new OnLongClickListener(mvh){
			@Override
			public void onLongClick(View v, ViewHolder viewHolder) {
				ItemViewHolder_MenusItems mvh = (ItemViewHolder_MenusItems)viewHolder;
				// Here the holder's data is cast to ScreenItemObj, while bindHolder casts the same
				// data to MenuObj.
				ScreenItemObj mo = (ScreenItemObj) mvh.data;
				String s = mo.button_text;
				// charAt(0) needs non-empty text. "Soup" becomes "*Soup", and a second long press
				// turns it back into "Soup".
				if (s.charAt(0)=='*')
					mo.button_text = s.substring(1);
				else
					mo.button_text = "*" + s;
				mvh.text.setText(mo.button_text);
			}
		});
		
		return mvh;
			
	}

	protected void bindHolder(ViewHolder h) {
        ItemViewHolder_MenusItems mvh = (ItemViewHolder_MenusItems)h;
        MenuObj menuItem = (MenuObj) mvh.data; 
                
        // The row shows screen_name, not the button_text that a long press edits.
        mvh.text.setText(menuItem.screen_name);		
	}
	
}
