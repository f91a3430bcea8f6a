/*
 * Maps taps on a floor-plan view to table names and changes the table list held by
 * ATableController. On ACTION_UP, onTouch passes the primary pointer's position to getTableName,
 * which tests it against fixed rectangles built by initTableMap. A hit stores the name in
 * OrderController and loads that table's data. The table button instead clears the section and
 * loads all tables, and the settings button opens a quick-action popup from
 * LogoutSettingController. The constructor runs buildContent, so both buttons have this class as
 * listener from the start.
 */
package com.welverex.android.tablet_generic.uis;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.ATableController;
import com.welverex.android.tablet_generic.controller.OrderController;

import java.util.HashMap;
import java.util.Iterator;

public class FloorController extends Controller implements View.OnClickListener,
		View.OnTouchListener {
	private Button btnTable;
	private ImageButton btnSetting;

	/**
	 * WITH and HEIGH are the width and height of every table's hit rectangle; each t_ array below
	 * holds only that rectangle's top-left corner.
	 */
	int WITH = 50;
	int HEIGH = 36;
	
	/**
	 * Each array is {x, y} in the same coordinates that MotionEvent.getX and getY report for the
	 * touched view; initTableMap keys each array by a string equal to its field name.
	 */
	int[] t_1 = { 176, 239 };
	int[] t_2 = {89,  238 };
	int[] t_3 = {10,  244 };
	int[] t_4 = {7,   178};
	int[] t_5 = {10,  104};
	int[] t_6 = {95, 106};
	int[] t_7 = {173, 104};
	int[] t_15 = {250, 109};
	int[] t_16 = {352, 106};
	int[] t_17 = {459, 109};
	int[] t_18 = {535, 109};
	int[] t_19 = {530, 230};
	int[] t_11 = {350, 270};
	int[] t_12 = {298, 223};
	int[] t_13 = {352, 170};
	int[] t_14 = {404, 226};

	int[] t_22B = {135, 344};
	int[] t_22A = {133, 389};
	int[] t_21B = {135, 438};
	int[] t_21A = {135, 481};
	
	int[] t_31A = {247, 492};
	int[] t_31B = {247, 447};
	int[] t_32A = {247, 396};
	int[] t_32B = {246, 353};



	int[] t_41A = {379, 492};
	int[] t_41B = {378, 449};
	int[] t_42A = {378, 399};
	int[] t_428B = {378, 356};

	int[] t_51A = {503, 490};
	int[] t_51B = {506, 446};
	int[] t_52A = {504, 398};
	int[] t_52B = {506, 355};


	int[] t_61B = {130, 619};
	int[] t_61A = {130, 663};
	int[] t_81 = {132, 736};

	int[] t_62 = {233, 569};
	int[] t_63 = {316, 569};
	int[] t_64 = {401, 569};

	int[] t_71 = {229, 626};
	int[] t_72 = {284, 626};
	int[] t_73 = {352, 626};
	int[] t_74 = {409, 624};

	int[] t_82 = {215, 723};
	int[] t_83 = {315,724};
	int[] t_84 = {413,724};

	int[] t_65B = {499, 619};
	int[] t_65A = {499, 664};
	int[] t_85 = {495, 738};

	protected FloorController(View mainView) {
		super(mainView);
		this.mainView = mainView;
		buildContent();
	}

	@Override
	protected void buildContent() {
		btnSetting = mainView.findViewById(R.id.btn_options);
		btnTable = mainView.findViewById(R.id.button_Table);

		btnSetting.setOnClickListener(this);
		btnTable.setOnClickListener(this);
	}

	@Override
	public void back() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionIndex() == 0) {
			// Primary pointer only
			int x = (int) event.getX();
			int y = (int) event.getY();
			IGROAMApplication.log(getClass().getSimpleName(),
					"---------------------Touch X,Y=" + x + "," + y);
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				break;

			// Only lifting the finger picks a table, so down and move are ignored and a drag that
			// ends over a table still selects it.
			case MotionEvent.ACTION_UP:
				String tableName = getTableName(x, y);
				if (tableName != null) {
					OrderController.getInstance().table_name = tableName;
					ATableController tbContrl = ATableController.getInstance();
					// clear empties the old list itself before the field is pointed at the new
					// one, so any other holder of the previous list sees it empty.
					tbContrl.dataArr.clear();
					tbContrl.dataArr = ATableController.getTable(tableName);

					IGROAMApplication.log(getClass().getSimpleName(),"++++++++++++++++++Touch table=" + tableName);
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				break;
			}
		}

		// Returning true for every event, including ACTION_DOWN, keeps this listener receiving the
		// rest of the gesture, and with it the ACTION_UP that does the lookup.
		return true;

	}

	@Override
	public void onClick(View field) {
		if (field == btnTable) {
			gotoTable();
		} else if (field == btnSetting) {
			// A new LogoutSettingController is built on each press, and its popup is anchored to
			// the pressed button.
			LogoutSettingController lstt = new LogoutSettingController(IGROAMApplication
					.getInstance().currActivity);
			lstt.mQuickAction.show(field);
		}
	}

	private void gotoTable() {
		// Setting section to null and loading getAllTables puts the shared table list back to
		// every table, the reverse of a single-table tap.
		OrderController.getInstance().section = null;
		ATableController tbContrl = ATableController.getInstance();
		tbContrl.dataArr.clear();
		tbContrl.dataArr = ATableController.getAllTables();
	}

	/**
	 * Rebuilds the map on each call and returns the first key whose rectangle holds the point,
	 * with all four edges inclusive. For example, t_1 at {176, 239} covers x 176 to 226 and y 239
	 * to 275, so a tap at (200, 250) gives "t_1". It returns null when no rectangle holds the
	 * point.
	 */
	private String getTableName(int X, int Y) {
		HashMap<String, int[]> map = initTableMap();
		Iterator<String> keys = map.keySet().iterator();
		String s = null;
		while (keys.hasNext()) {
			s = keys.next();
			int[] pos = map.get(s);
			int P1 = pos[0];
			int P2 = pos[1];
			if (X >= P1 && X <= (WITH + P1) && Y >= P2 && Y <= (HEIGH + P2))
				return s;
		}
		return null;
	}

	/**
	 * The keys put here are the exact strings onTouch stores as the order's table_name and passes
	 * to ATableController.getTable.
	 */
	private HashMap<String, int[]> initTableMap() {
		HashMap<String, int[]> hashMapPos = new HashMap<String, int[]>();
		hashMapPos.put("t_1", t_1);
		hashMapPos.put("t_2", t_2);
		hashMapPos.put("t_3", t_3);
		hashMapPos.put("t_4", t_4);
		hashMapPos.put("t_5", t_5);
		hashMapPos.put("t_6", t_6);
		hashMapPos.put("t_7", t_7);
		hashMapPos.put("t_15", t_15);
		hashMapPos.put("t_16", t_16);
		hashMapPos.put("t_17", t_17);
		hashMapPos.put("t_18", t_18);
		hashMapPos.put("t_19", t_19);
		hashMapPos.put("t_11", t_11);
		hashMapPos.put("t_12", t_12);
		hashMapPos.put("t_13", t_13);
		hashMapPos.put("t_14", t_14);
		hashMapPos.put("t_22B", t_22B);
		hashMapPos.put("t_22A", t_22A);
		hashMapPos.put("t_21B", t_21B);
		hashMapPos.put("t_21A", t_21A);
		hashMapPos.put("t_31A", t_31A);
		hashMapPos.put("t_31B", t_31B);
		hashMapPos.put("t_32A", t_32A);
		hashMapPos.put("t_32B", t_32B);
		hashMapPos.put("t_41A", t_41A);
		hashMapPos.put("t_41B", t_41B);
		hashMapPos.put("t_42A", t_42A);
		hashMapPos.put("t_428B", t_428B);
		hashMapPos.put("t_51A", t_51A);
		hashMapPos.put("t_51B", t_51B);
		hashMapPos.put("t_52A", t_52A);
		hashMapPos.put("t_52B", t_52B);
		hashMapPos.put("t_31B", t_31B);
		hashMapPos.put("t_61B", t_61B);
		hashMapPos.put("t_61A", t_61A);
		hashMapPos.put("t_81", t_81);
		hashMapPos.put("t_62", t_62);
		hashMapPos.put("t_63", t_63);
		hashMapPos.put("t_64", t_64);
		hashMapPos.put("t_71", t_71);
		hashMapPos.put("t_72", t_72);
		hashMapPos.put("t_73", t_73);
		hashMapPos.put("t_74", t_74);
		hashMapPos.put("t_82", t_82);
		hashMapPos.put("t_83", t_83);
		hashMapPos.put("t_84", t_84);
		hashMapPos.put("t_65B", t_65B);
		hashMapPos.put("t_65A", t_65A);
		hashMapPos.put("t_85", t_85);
		return hashMapPos;
	}
}
