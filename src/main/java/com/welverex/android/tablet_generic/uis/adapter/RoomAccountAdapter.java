/*
 * Lists room accounts by guest name, with one text row for each RoomAccountObj. Accounts whose
 * charge_allowed is "no", in any case, are shown grey and disabled. All other accounts keep the
 * default style.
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
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.RoomAccountObj;
import com.welverex.android.tablet_generic.uis.adapter.viewobject.SimpleViewHolder;

import java.util.List;

public class RoomAccountAdapter extends BaseAdapter {
	
	    private Context context;
	    private List<IGROAMObj> listRoomAccount;

	    public RoomAccountAdapter(Context context,
			List<IGROAMObj> listRoomAccount) {
		this.context = context;
		this.listRoomAccount = listRoomAccount;
	}
	    
	@Override
	public int getCount() {
		return listRoomAccount.size();
	}

	@Override
	public Object getItem(int location) {	
		return listRoomAccount.get(location);
	}

	@Override
	public long getItemId(int idx) {
	
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		 // A new row is inflated on each call and convertView is ignored, so the holder check
		 // below builds a holder for the fresh view.
		 View view = LayoutInflater.from(context).inflate(R.layout.simple_item, parent, false);

	         SimpleViewHolder holder = (SimpleViewHolder) view.getTag();

	         if (holder == null) {
	             holder = new SimpleViewHolder();
	             holder.item_name = view.findViewById(R.id.item_name);
	             view.setTag(holder);
	         }
	         
	         RoomAccountObj roomObj = (RoomAccountObj) getItem(position);
	         IGROAMApplication.log(this.getClass().getSimpleName(), "Room Name:" + roomObj.guest_name  + "  Allow Charged=" + roomObj.charge_allowed); 
	         // charge_allowed must not be null, and "NO" or "No" count the same as "no".
	         if (roomObj.charge_allowed.equalsIgnoreCase("no")) {
	        	 try { 
	        	    // %1s formats the guest name as a string with a minimum width of 1, so the
	        	    // text is just the name, and a null name shows "null".
	        	    holder.item_name.setText(String.format("%1s", roomObj.guest_name));
	        	    // Disabling and greying the text marks an account that cannot take a charge.
	        	    // Both branches set the same text.
	        	    holder.item_name.setEnabled(false);
	        	    holder.item_name.setTextColor(Color.GRAY);
	        	 } catch (Exception e) {
	        		 e.printStackTrace();
	        	 }
	         }else
	             holder.item_name.setText(String.format("%1s", roomObj.guest_name));

	         return view;
	}

}
