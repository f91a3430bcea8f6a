/*
 * Shows a dialog for editing the quantity, seat and special instruction of one order item that is
 * not yet sent. All three fields are editable only when the item's status is stagging. OK or the
 * keyboard Done action write the values back to the item, then refresh the check controller that
 * matches the calling context. Reorder passes the item to the matching activity's reorder. Both
 * entry points call status.equalsIgnoreCase, so status must not be null.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.http.ViewUtils;

public class SpecialInstructionController
{	
	/**
	 * Static and replaced by every dialog, so the Activity overload can reach the new dialog's
	 * instruction field after it is built, to pop up the keyboard.
	 */
	static EditText textSpecialInstruction;
	static MenuItemController menuCtrl;
	public static void showDialogOptions(Activity mainActivity,final OrderItemObj itemObj)
	{
		if(!itemObj.status.equalsIgnoreCase("sent"))
		{
			showSpecInsQtySeat(mainActivity, R.string.options, itemObj);
			// The field is set in every showSpecInsQtySeat call, so it is non-null here once any
			// dialog has been built.
			if(textSpecialInstruction != null)
				ViewUtils.getPopupKeyboard(mainActivity, textSpecialInstruction);
		}
	}
	
	public static void showDialogOptions(final View mainView,final OrderItemObj itemObj)
	{
		if(!itemObj.status.equalsIgnoreCase("sent"))
		{
			showSpecInsQtySeat(mainView.getContext(), R.string.options, itemObj);
		}
	}
	private static AlertDialog showSpecInsQtySeat(final Context context, final int questionResId, final OrderItemObj itemObj)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		final LayoutInflater factory = LayoutInflater.from(context);
		final View optionView = factory.inflate(R.layout.special_instruction_seat_qty, null);
		final AlertDialog dlg = builder.setMessage(questionResId).create();
		dlg.setView(optionView);
		menuCtrl = MenuItemController.getInstance();
		final EditText textQty = optionView.findViewById(R.id.editText_Qty);
		final EditText textSeat = optionView.findViewById(R.id.editText_Seat);
		
		textSpecialInstruction= optionView.findViewById(R.id.editText_SpecialInstruction);
		
		// The current quantity is shown only as a hint. The quantity text starts empty, and typing
		// replaces it.
		textQty.setHint(""+itemObj.item_quantity);
		textSeat.setText(""+itemObj.seat_number);
		String spec;
		if (itemObj.special_instruction == null) {
			spec = "";
		} else {
			spec = itemObj.special_instruction;
		}
		textSpecialInstruction.setText(""+spec);
		
		final InputMethodManager imm;
		
		// The manager from showKeyPad is kept so that every closing path can hide the soft
		// keyboard.
		imm	= ViewUtils.showKeyPad(context);
		
		textSpecialInstruction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the instruction field expands it to three lines.
				textSpecialInstruction.setLines(3);
			}
		});
	
		textSpecialInstruction.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				boolean handled = false;
				// qty is read before an empty field is filled with 1, and this happens on any
				// editor action. On Done with an empty field, Integer.valueOf("") throws, the
				// invalid-quantity dialog appears, the old quantity stays, and seat and
				// instruction are still saved.
				String qty = textQty.getText().toString();
				if (qty == null|| qty.equalsIgnoreCase("")) {
					textQty.setText("1");
				}
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String seat = textSeat.getText().toString();
					String spec_instr = textSpecialInstruction.getText().toString();
					try {
						int parsedQty = Integer.valueOf(qty);
						// A value below 1 is rejected before it is stored on the item.
						if (parsedQty < 1) {
							ViewUtils.showOkDialog(context, context.getString(R.string.spe_ins_invalid_qty));
							return handled;
						}
						itemObj.item_quantity = parsedQty;
					} catch (java.lang.Exception exx) {
						ViewUtils.showOkDialog(context, context.getString(R.string.spe_ins_invalid_qty));
					}
					itemObj.seat_number = seat;
					itemObj.special_instruction = spec_instr;
					//Update to controller
					if(context instanceof IGROAMTabletActivity){
						if (ViewCheckControllor.getInstance() != null) {
							ViewCheckControllor.getInstance().refresh();
						}
					}else{
						if (CheckDetailsController.getInstance() != null) {
							CheckDetailsController.getInstance().refresh();
						}
					}
					dlg.dismiss();
					imm.hideSoftInputFromWindow(textSpecialInstruction.getWindowToken(), 0);
					handled = true;
				}
				
				return handled;
			}
		});
		if(itemObj.status.equalsIgnoreCase("stagging"))
		{
			textQty.setEnabled(true);
			textSeat.setEnabled(true);
			textSpecialInstruction.setEnabled(true);
		}
		else
		{
			// Items in any status other than stagging are read-only. Their hint and cursors are
			// hidden, but OK still writes the unchanged field values back.
			textQty.setEnabled(false);
			textSeat.setEnabled(false);
			textSpecialInstruction.setEnabled(false);
			
			textSpecialInstruction.setHint("");
			textQty.setCursorVisible(false);
			textSeat.setCursorVisible(false);
			textSpecialInstruction.setCursorVisible(false);
		}
		
		/* On click listener for positive button */
		DialogInterface.OnClickListener OK_Listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String qty = textQty.getText().toString();
				String qtyHint = textQty.getHint().toString();
				
				String seat = textSeat.getText().toString();
				String spec_instr = textSpecialInstruction.getText()
				.toString();
				try
				{
					int parsedQty = Integer.valueOf(qty);
					// An empty hint is rejected even when the typed quantity is valid; the parsed
					// value is stored on the item only when accepted.
					if (parsedQty < 1 || qtyHint.equalsIgnoreCase(""))
					{
						ViewUtils.showOkDialog(context, context.getString(R.string.spe_ins_invalid_qty));
						return;
					}
					itemObj.item_quantity = parsedQty;
				}
				catch (java.lang.Exception exx)
				{
					// an unparsable quantity keeps the previous one
				}
				itemObj.seat_number = seat;
				itemObj.special_instruction = spec_instr;
				
				
				//Update to controller
				if(context instanceof IGROAMTabletActivity){
					if (ViewCheckControllor.getInstance() != null) {
						ViewCheckControllor.getInstance().refresh();
					}
				}else{
					if (CheckDetailsController.getInstance() != null) {
						CheckDetailsController.getInstance().refresh();
					}
				}
				imm.hideSoftInputFromWindow(textSpecialInstruction.getWindowToken(), 0);
				dlg.dismiss();
			}
		};

		/* On click listener for negative button */
		DialogInterface.OnClickListener Cancel_Listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				imm.hideSoftInputFromWindow(textSpecialInstruction.getWindowToken(), 0);
				dlg.dismiss();
			}
		};
		/* On click listener for Reorder button */
		DialogInterface.OnClickListener Reoder_Listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				imm.hideSoftInputFromWindow(textSpecialInstruction.getWindowToken(), 0);
				dlg.dismiss();
				// Only IGROAMTabletActivity and TableChecksActivity contexts start a reorder. Any
				// other context just closes the dialog.
				if(context instanceof IGROAMTabletActivity){
					IGROAMTabletActivity.getInstance().reorder(itemObj);
				}
				
				if(context instanceof TableChecksActivity){
					TableChecksActivity.getInstance().reorder(itemObj);
				}
				
			}
		};

		dlg.setButton(context.getResources().getString(R.string.ok), OK_Listener);
		dlg.setButton2(context.getResources().getString(R.string.cancel), Cancel_Listener);
		dlg.setButton3(context.getResources().getString(R.string.reorder), Reoder_Listener);
		dlg.show();

		return dlg;
	}
}
