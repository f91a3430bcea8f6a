/*
 * Shows a table's seats, each with its name. When a seat holds an order, the row also shows that
 * order's display ID on a highlighted background. Tapping the seat name hands the SeatObj to
 * SectionActivity.startSeat.
 */
package com.welverex.android.tablet_generic.uis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.SeatObj;
import com.welverex.android.tablet_generic.uis.SectionActivity;

import java.util.List;

public class SeatAdapter extends BaseAdapter {

	private Context context;
	private List<IGROAMObj> listSeats;

	public SeatAdapter(Context context, List<IGROAMObj> listSeats) {
		this.context = context;
		this.listSeats = listSeats;
	}
	
	@Override
	public int getCount() {
		return listSeats.size();
	}

	@Override
	public Object getItem(int pos) {
		return listSeats.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated for every position, so the check background set below never
		// carries over to another seat.
		View view = LayoutInflater.from(context).inflate(R.layout.seat, parent, false);
		TextView textCheckID = view.findViewById(R.id.textCheckID);
		TextView textSeat = view.findViewById(R.id.textSeat);
		final SeatObj seatObj = (SeatObj) getItem(position);
		textSeat.setText(seatObj.name);
	    if (seatObj.order !=null) {
	        textCheckID.setText(seatObj.order.getOrder_idForDisplay());
	        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.seat_has_check));
	    } else {
	        // A seat without an order gets a blank check ID and keeps the layout's own background.
	        textCheckID.setText(" ");
	    }
		
		// Only the seat-name text responds to taps, not the whole row.
		textSeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				SectionActivity.getInstance().startSeat(seatObj);
			}});
		
		return view;
	}

}
