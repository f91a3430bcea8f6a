/*
 * Shows a dialog to edit the active order's table, people count and team ID. Each group is hidden
 * when the session config or the floor mode turns it off. When OK is pressed, the entered values
 * are written back. The three flags record which groups are visible, so that setValues checks and
 * stores only those. Fields can be edited only while the active order is temporary. The team ID is
 * also copied into the session config and saved.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.TableController;
import com.welverex.android.tablet_generic.http.ViewUtils;

public class DialogCheckSetting {

	SessionController sess;
	OrderController orderCtrl;
	EditText txtTableNumber;
	EditText txtPeopleNumber;
	EditText txtTeamID;

	/**
	 * The defaults are overwritten on every showEmailDialog call, so setValues always sees the
	 * visibility set by the latest dialog.
	 */
	private boolean isTEAM = true;
	private boolean isPeople = true;
	private boolean isTABLE = true;

	public AlertDialog showEmailDialog(final Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		sess = SessionController.getInstance();
		orderCtrl = OrderController.getInstance();

		LayoutInflater factory = LayoutInflater.from(context);
		View optionView = factory.inflate(R.layout.dialog_table_people_team, null);

		final AlertDialog dlgEmail = builder.create();

		dlgEmail.setView(optionView);
		txtPeopleNumber = optionView.findViewById(R.id.txt_people);
		txtTableNumber = optionView.findViewById(R.id.txt_table);
		txtTeamID = optionView.findViewById(R.id.txt_teamid);

		LinearLayout layout_gr_people = optionView.findViewById(R.id.layout_gr_people);
		LinearLayout layout_gr_teamid = optionView.findViewById(R.id.layout_gr_teamid);
		LinearLayout layout_gr_table = optionView.findViewById(R.id.layout_gr_table);

		// String concatenation turns each value into text, so a null field would show as the word
		// null.
		txtPeopleNumber.setText("" + orderCtrl.activeObj.people_number);
		txtTableNumber.setText("" + orderCtrl.activeObj.table);
		txtTeamID.setText("" + orderCtrl.activeObj.team_id);

		// Only the text False, in any letter case, hides the group; any other value shows it.
		if (sess.config.PEOPLE.equalsIgnoreCase("False")) {
			layout_gr_people.setVisibility(View.GONE);
			isPeople = false;
		} else {
			layout_gr_people.setVisibility(View.VISIBLE);
			isPeople = true;
		}
		// The team-ID group follows the same False rule, using its own config key.
		if (sess.config.TEAM_ID.equalsIgnoreCase("False")) {
			layout_gr_teamid.setVisibility(View.GONE);
			isTEAM = false;
		} else {
			layout_gr_teamid.setVisibility(View.VISIBLE);
			isTEAM = true;
		}

		// The table group depends on floor mode, not on a config key: it shows only when the
		// session is on a floor.
		if (sess.isFloor()) {
			layout_gr_table.setVisibility(View.VISIBLE);
			isTABLE = true;
		} else {
			layout_gr_table.setVisibility(View.GONE);
			isTABLE = false;
		}

		// A temporary order's fields can be edited; any other order's fields are disabled and lose
		// their cursor, so they are read only.
		if (orderCtrl.activeObj.isTemp()) {
			txtPeopleNumber.setEnabled(true);
			txtPeopleNumber.setCursorVisible(true);
			txtTableNumber.setEnabled(true);
			txtTableNumber.setCursorVisible(true);
			txtTeamID.setEnabled(true);
			txtTeamID.setCursorVisible(true);
		} else {
			txtPeopleNumber.setEnabled(false);
			txtPeopleNumber.setCursorVisible(false);
			txtTableNumber.setEnabled(false);
			txtTableNumber.setCursorVisible(false);
			txtTeamID.setEnabled(false);
			txtTeamID.setCursorVisible(false);

		}

		DialogInterface.OnClickListener OK_Listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The values are written before the dialog is dismissed.
				setValues(context);
				dlgEmail.dismiss();
			}
		};

		DialogInterface.OnClickListener Cancel_Listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Dismiss dialog
				dlgEmail.dismiss();
			}
		};

		// setButton and setButton2 attach the positive and negative buttons, with the labels taken
		// from string resources.
		dlgEmail.setButton(context.getResources().getString(R.string.ok), OK_Listener);
		dlgEmail.setButton2(context.getResources().getString(R.string.cancel), Cancel_Listener);

		dlgEmail.show();

		return dlgEmail;
	}

	/**
	 * Checks the visible groups in order: table, then people, then team. It stops at the first
	 * empty one, shows a message and returns false, and values already stored stay stored.
	 * Example: table "12" with people left empty sets the active table to "12", shows Please input
	 * PEOPLE, returns false and leaves the team untouched.
	 */
	private boolean setValues(final Context context) {
		if (isTABLE) {
			if (txtTableNumber.getText() == null || txtTableNumber.getText().toString().length() <= 0) {
				ViewUtils.showOkDialog(context, "Please input TABLE");
				return false;
			} else {
				TableController.getInstance().setActiveTable(txtTableNumber.getText().toString());
			}
		}

		if (isPeople) {
			if (txtPeopleNumber.getText() == null || txtPeopleNumber.getText().toString().length() <= 0) {
				ViewUtils.showOkDialog(context, "Please input PEOPLE");
				return false;
			} else {
				// The text is parsed as a whole number, so "4" sets people_number to 4.
				orderCtrl.activeObj.people_number = Integer.parseInt(txtPeopleNumber.getText().toString());
			}
		}
		if (isTEAM) {
			if (txtTeamID.getText() == null || txtTeamID.getText().toString().length() <= 0) {
				ViewUtils.showOkDialog(context, "Please input TEAM ID");
				return false;

			} else {
				orderCtrl.activeObj.team_id = txtTeamID.getText().toString();
				// The team ID also goes into the session config and is saved, so it lasts beyond
				// this order.
				sess.config.TEAM_ID_STR = txtTeamID.getText().toString();
				sess.saveConfig();
			}
		}
		return true;
	}

}
