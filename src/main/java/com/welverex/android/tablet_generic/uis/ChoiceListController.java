/*
 * Shows NewCheckController's choices in an expandable list and turns a picked modifier into an
 * order change. selected() adds, removes or re-edits a modifier on the order held by
 * mainCtrl.orderCtrl. It records the choice on mainCtrl's choiceCtrl and modCtrl, then opens a
 * three-button dialog handled by mainCtrl.alert_yeslistener. NewCheckController's instance must
 * already exist, since the list and its initial selection are read from it.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.data.ChoiceGroupObj;
import com.welverex.android.tablet_generic.data.ModifierItemObj;
import com.welverex.android.tablet_generic.data.ModifierObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.uis.adapter.Choice_Group_Expandable_Adapter;

public class ChoiceListController extends Controller implements View.OnClickListener, KeyListener {

	NewCheckController mainCtrl;	
	public Choice_Group_Expandable_Adapter adapter;
	ExpandableListView listView;
	public static ChoiceListController instance;

	public ChoiceListController(Activity act) {
		super(null);
		mainActivity = act;
		instance = this;
		mainCtrl = NewCheckController.getInstance();
		buildContent();
	}

	@Override
	protected void buildContent() {
		
		//Fetch the list view 
		listView = mainActivity
				.findViewById(android.R.id.list);

		//Build the adapter 
		adapter = new Choice_Group_Expandable_Adapter(mainActivity, mainCtrl.choices);

		//Set to be expandable list Adapter
		listView.setAdapter(adapter);

		// Focusable rows are turned off and single choice is set, so the list, not the row's inner
		// views, receives taps.
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Restores the last choice position kept on NewCheckController; a negative value means
		// there is none.
		if (mainCtrl.selectChoiceIdx >= 0) {
			listView.setSelection(mainCtrl.selectChoiceIdx);
		}
		
	}

	@Override
	public void back() {}

	@Override
	public void onClick(View field) {}
	
	/**
	 * Toggles a modifier on the active order. If it is absent, it is added with quantity 1 (alert
	 * type ALERT_ADD_D_MORE). If it is present and unsent, it is removed. If it is present and
	 * sent, it is kept and the user chooses Done, Change QTY or Add Another (alert type
	 * ALERT_ADD_EDIT_MORE).
	 */
	public void selected (ChoiceGroupObj cGroup, ModifierObj modifier) {
		OrderObj order = this.mainCtrl.orderCtrl.activeObj;
		
		//Check item is in order; remove it unless already sent
		int idx = order.indexOf(modifier.modifier_id, -1);
		if (idx >= 0) {
			ModifierItemObj saved_item = (ModifierItemObj) order.getItems().get(idx);
			// The status is compared case-insensitively, so "SENT" also counts as sent.
			if (saved_item.status.equalsIgnoreCase("sent")) {
				// The sent modifier is kept and becomes m_activeObj, and type_alert tells the
				// shared dialog listener this is an edit of sent items rather than a new add.
				mainCtrl.type_alert = Constant.ALERT_ADD_EDIT_MORE;
				mainCtrl.choiceCtrl.activeObj = cGroup;
				mainCtrl.choiceCtrl.addMore = -1;
				mainCtrl.modCtrl.m_activeObj = saved_item;
				mainCtrl.modCtrl.activeObj = null;
				
				adapter.notifyDataSetChanged();
				String[] buttons = { "Done", "Change QTY", "Add Another" };
				// Reports how many of this modifier have already gone to the kitchen, using the
				// saved item's quantity.
				String msg = String.format("THERE WERE %1s OF THIS MODIFIER HAVE SENT TO KITCHEN", mainCtrl.modCtrl.m_activeObj.modifier_quantity);
				ViewUtils.showDialogs(mainActivity, msg, buttons, mainCtrl.alert_yeslistener);		
			} else { 
				// An unsent modifier is removed outright, so tapping it again undoes the add and
				// shows no dialog.
				order.getItems().remove(idx);
				adapter.notifyDataSetChanged();
			}
			
		} else { //Add item	
			ModifierItemObj md_item = ModifierItemObj.initWithItem(modifier);
			// A new modifier starts at quantity 1, so the message below reads "ADDED 1".
			md_item.modifier_quantity = 1;
			order.addDModifier(mainActivity, md_item);
					
			mainCtrl.type_alert = Constant.ALERT_ADD_D_MORE;
			mainCtrl.choiceCtrl.activeObj = cGroup;
			mainCtrl.choiceCtrl.addMore = -1;
			mainCtrl.modCtrl.m_activeObj = md_item;
			mainCtrl.modCtrl.activeObj = null;
			adapter.notifyDataSetChanged();
			String[] buttons = { "Done", "Change QTY", "Add Another" };
			String msg = String.format("ADDED %d", mainCtrl.modCtrl.m_activeObj.modifier_quantity);
			ViewUtils.showDialogs(mainActivity, msg, buttons, mainCtrl.alert_yeslistener);				
		}		
	}	
	
	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {
		
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_NULL;
	}

	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode,
			KeyEvent event) {
		// Back and Home close the controller and DPAD_CENTER is consumed without action; every
		// other key is left to the framework.
		boolean flag = true;
		
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:  
		case KeyEvent.KEYCODE_HOME: 
			close();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
	        break;
		default:
			flag = false;
			break;
		}
		return flag;
	}

	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
		boolean flag = false;
		
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_DPAD_CENTER:
	        flag = true;
	        break;
		}
		return flag;
	}
}
