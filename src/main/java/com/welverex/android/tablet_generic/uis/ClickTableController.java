/*
 * Handles a tap on a table. A table with no check goes straight to starting a new one. A table
 * with checks gets a dialog listing them, with a button that starts a new check. Starting a check
 * puts a fresh OrderObj in OrderController, sets the active table by name, rebuilds the
 * check-details content and switches to the check-types view. After either path, the table-checks
 * view is refreshed when its controller has an instance.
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
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.TableController;
import com.welverex.android.tablet_generic.data.ATableObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.uis.adapter.CheckListAdapter;

import java.util.List;

public class ClickTableController {

	/**
	 * Holds the most recent table dialog so the create-check listener can dismiss it before
	 * starting the new check.
	 */
	public static AlertDialog dlg;

	public static void clickOnTable(Context context, final ATableObj tableObj) {

		if (!tableObj.isHaveCheck()) {
			createNewCheck(tableObj);
		} else {
			showOkDialog(context, tableObj);
		}

		// Runs after both branches, so the table-checks view is refreshed whether a check was
		// started or the dialog was shown.
		if (TableChecksViewController.getInstance() != null) {
			TableChecksViewController.getInstance().refreshTable();
		}

	}

	public static void createNewCheck(ATableObj tableObj) {
		// The new empty order and the active table are set before buildContent runs and before the
		// view switch.
		OrderController.getInstance().setActiveObj(new OrderObj());
		TableController.getInstance().setActiveTable(tableObj.tableName);
		// Any exception from rebuilding the check details is swallowed, so the switch to the
		// check-types view below still happens.
		try {
			CheckDetailsController.getInstance().buildContent();
		} catch (Exception e) {
		}
		IGROAMApplication.getInstance().displayView(Constant.IDX_CHECK_TYPES);

	}

	public static AlertDialog showOkDialog(Context context, final ATableObj tableObj) {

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
				createNewCheck(tableObj);
				
			}
		});

		final ListView listViewChecks = optionView.findViewById(R.id.listChecks);

		List<OrderObj> listOrders = tableObj.getChecks();
		BaseAdapter adapterGrid = new CheckListAdapter(context, listOrders);
		listViewChecks.setAdapter(adapterGrid);
		adapterGrid.notifyDataSetChanged();

		dlg.show();
		return dlg;

	}

}
