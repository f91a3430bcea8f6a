/*
 * Lists the menus held by MenuController in a single-choice list and commits a pick. Tapping a row
 * or pressing Done copies the chosen index to MenuController.activeIdx and resets the active
 * indices of MenuItemController and ChoiceGroupController to -1. The controller can be hosted by
 * an Activity, whose content view is searched for its views, or by any View such as a dialog. BACK
 * and HOME return to the table list without committing, and selectIdx starts from MenuController's
 * current active index.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.ChoiceGroupController;
import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.data.TenderObj;
import com.welverex.android.tablet_generic.uis.adapter.Item_Adapter;

public class MenuListController extends Controller implements View.OnClickListener,
		AdapterView.OnItemClickListener, KeyListener, AdapterView.OnItemSelectedListener {

	/**
	 * Set to the most recently constructed controller and returned by getInstance().
	 */
	public static  MenuListController instance;
	SessionController sess;
	MenuController menuCtrl;
	/**
	 * The pending choice. It starts at MenuController.activeIdx and changes on selection or tap,
	 * and it is copied back only in done().
	 */
	int selectIdx;
	OrderController orderCtrl;
	int typeloading;
	String theXML;
	Button btnDone;
	ListView listView;
	TenderObj tender;
	
	public MenuListController(Activity mainActivity) {
		super(null);
		this.mainActivity = mainActivity;
		this.dialogView = mainActivity.findViewById(android.R.id.content);
		this.instance = this;
		sess = SessionController.getInstance();
		this.menuCtrl = MenuController.getInstance();
		this.selectIdx=menuCtrl.activeIdx;
		this.orderCtrl = OrderController.getInstance();
		buildContent();
	}
	
	
	/**
	 * For a controller hosted by a plain view such as a dialog. All lookups go through that view,
	 * and this constructor does not set mainActivity.
	 */
	public MenuListController(View mainActivity) {
		super(null);
		this.dialogView = mainActivity;
		this.instance = this;
		sess = SessionController.getInstance();
		this.menuCtrl = MenuController.getInstance();
		this.selectIdx=menuCtrl.activeIdx;
		this.orderCtrl = OrderController.getInstance();
		buildContent();
	}

	public static MenuListController getInstance() {
		return instance;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
		selectIdx = pos;
    	
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	
	
	@Override
	protected void buildContent() {
		//display dialog select source menu
		this.listView = this.dialogView.findViewById(R.id.menus_listView);
		// Loads the menus before the adapter is built, so the list shows the current dataArr.
		this.menuCtrl.load();

		ListAdapter adapter = new Item_Adapter(this.dialogView.getContext(), menuCtrl.dataArr);
		this.listView.setAdapter(adapter);
		
		this.listView.setOnItemClickListener(this);
		this.listView.setOnItemSelectedListener(this);
		// Rows take focus themselves, so selection and click events reach the list rather than
		// child views.
		this.listView.setItemsCanFocus(false);
		this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	// Restores the highlighted row to the pending choice.
    	this.listView.setSelection(this.selectIdx);
		this.btnDone =this.dialogView.findViewById(R.id.btn_Done);
		this.btnDone.setOnClickListener(this);
		this.listView.setSelection(this.selectIdx);
	}

	@Override
	public void back() {
		IGROAMApplication.getInstance().displayView(Constant.IDX_TABLE_LIST_SCREEN);
	}
	
	/**
	 * Only updates the controllers and logs; it changes no view and closes nothing.
	 */
	public void done() {
		MenuController tController=MenuController.getInstance();
		tController.activeIdx = this.selectIdx;
		MenuItemController menu = MenuItemController.getInstance();
		menu.activeIdx = -1;
		
		ChoiceGroupController choice = ChoiceGroupController.getInstance();
		choice.activeIdx = -1;
		
		IGROAMApplication.log("MenuListItem::done", "selectIdx=" + this.selectIdx + ";     tController.activeIdx"+tController.activeIdx);
		IGROAMApplication.log("MenuListItem::done", " Original: display New Check - Constant.IDX_NEW_CHECK" );
		
		IGROAMApplication.log("MenuListItem::done", " New: dismis dialog in IGROAMGalaxyActivity - Constant.LOAD_DIALOG_SELECT_MENU");
	}

	@Override
	public void onClick(View field) {
		if (field == this.btnDone)
			done();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Tapping row 2, for example, commits at once and sets MenuController.activeIdx to 2.
		this.selectIdx = pos;
		done();
	}

	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
		boolean rs = false;
		if (keyCode==KeyEvent.KEYCODE_DPAD_CENTER) {
			// DPAD_CENTER is consumed without any action.
			rs = true;
		}
		// BACK and HOME return to view IDX_TABLE_LIST_SCREEN without committing the selection.
		if (keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME) {
			rs = true;
			back();
		}
		return rs;
	}

	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {
		return;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_NULL;
	}

	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener( )
	{
		@Override
		public void onClick( DialogInterface arg0, int arg1 )
		{
			// Closes the host activity; used only with the Activity constructor, which sets
			// mainActivity.
			mainActivity.finish();
		}
	};
}
