/*
 * Handles a tap on a floor section. It looks up the section's orders. With no orders, it makes the
 * section active and switches to the section screen. Otherwise it shows a dialog that lists those
 * orders, with a button that does the same switch. The static dlg keeps the latest dialog so that
 * the button's listener can dismiss it.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.SectionController;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.data.SectionObj;
import com.welverex.android.tablet_generic.uis.adapter.CheckListAdapter;

import java.util.List;

public class ClickSectionController {

	/**
	 * Replaced on each showOkDialog call that builds a dialog. The create-check listener dismisses
	 * whatever dialog this field holds at click time.
	 */
	public static AlertDialog dlg;

	public static void clickOnSection(Context context, SectionObj obj) {
		showOkDialog(context, obj);
	}

	public static AlertDialog showOkDialog(Context context, final SectionObj sectionObj) {

		List<OrderObj> listOrders = SectionController.getInstance().getOrdersOfsection(sectionObj);

		// With no orders, no dialog is built and null is returned, so callers cannot count on
		// getting a dialog back.
		if (listOrders.size() == 0) {
			goSeats(sectionObj);
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		View optionView = inflater.inflate(R.layout.dialog_checks_of_table, null);

		dlg = builder.create();
		dlg.setView(optionView);

		Button buttonCreateCheck = optionView.findViewById(R.id.buttonCreateCheck);

		buttonCreateCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				goSeats(sectionObj);
			}
		});

		final ListView listViewChecks = optionView.findViewById(R.id.listChecks);
		BaseAdapter adapterGrid = new CheckListAdapter(context, listOrders);
		listViewChecks.setAdapter(adapterGrid);
		adapterGrid.notifyDataSetChanged();

		dlg.show();
		return dlg;

	}

	public static void goSeats(SectionObj sectionObj) {
		// The section is stored as the shared controller's active one before the view switch.
		SectionController.getInstance().activeObj = sectionObj;
		IGROAMApplication.getInstance().displayView(Constant.IDX_SECTION_SCREEN);
	}

}
