/*
 * Lets the user pick a seat and open a new check or an existing order for it. When
 * SectionController has an active section, it shows that section's rows as buttons and a keypad.
 * The seat code is built as section name, then row name, then typed digits, and picking a row also
 * fills a grid with that row's seats. Without an active section, the keypad panel is hidden and
 * the grid lists every seat of every section. Each seat is matched to an open order by name,
 * ignoring case. The static activeRow keeps the chosen row across instances of this screen.
 */
package com.welverex.android.tablet_generic.uis;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SectionController;
import com.welverex.android.tablet_generic.controller.TableController;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.data.SeatObj;
import com.welverex.android.tablet_generic.data.SectionObj;
import com.welverex.android.tablet_generic.data.SectionRowObj;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.uis.adapter.SeatAdapter;

import java.util.ArrayList;
import java.util.List;

public class SectionActivity extends IGROAMActivity implements View.OnClickListener {

	private LinearLayout layoutRow, layoutInputSeat;
	private GridView gridSeatsOfRow;
	private Context context;
	private TextView textSectionTitle;
	private EditText textSeatNumber;
	private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0,
			btnDel, btnBackSpace, btnPools, btnNext;
	private DisplayMetrics displaymetrics;
	private int screenX = 0, screenY = 0;
	/**
	 * Static, so the chosen row survives re-creation of the activity; buildContent drops it when
	 * it no longer belongs to the active section.
	 */
	private static SectionRowObj activeRow;
	private SectionObj activeSec;
	private static SectionActivity instance;
	private OrderController orderContr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.section);
		context = this;
		instance = this;
		buildContent();
	}

	public static SectionActivity getInstance() {
		return instance;
	}

	/**
	 * Screen width is read first because loadRows divides it among the row buttons. Listeners are
	 * attached before the section state is restored.
	 */
	private void buildContent() {

		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenX = displaymetrics.widthPixels;
		screenY = displaymetrics.heightPixels;

		btnPools = findViewById(R.id.btnPools);
		btnNext = findViewById(R.id.btnNewCheck);

		textSectionTitle = findViewById(R.id.textSectionTitle);
		textSeatNumber = findViewById(R.id.textSeatNumber);

		layoutRow = findViewById(R.id.layoutRow);
		layoutInputSeat = findViewById(R.id.layoutInputSeat);

		// button
		btn1 = findViewById(R.id.button1);
		btn2 = findViewById(R.id.button2);
		btn3 = findViewById(R.id.button3);
		btn4 = findViewById(R.id.button4);
		btn5 = findViewById(R.id.button5);
		btn6 = findViewById(R.id.button6);
		btn7 = findViewById(R.id.button7);
		btn8 = findViewById(R.id.button8);
		btn9 = findViewById(R.id.button9);
		btn0 = findViewById(R.id.button0);
		btnDel = findViewById(R.id.buttonDel);
		btnBackSpace = findViewById(R.id.buttonBackSpace);

		gridSeatsOfRow = findViewById(R.id.gridSeatsOfRow);

		// event
		btnPools.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btn0.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnBackSpace.setOnClickListener(this);

		// controller
		orderContr = OrderController.getInstance();
		// With an active section, a kept row is rechecked against that section's rows. If it is
		// still valid, its section-plus-row prefix is written into the field and its seats are
		// loaded.
		if (SectionController.getInstance().activeObj != null) {
			if (activeRow != null && !SectionController.getInstance().activeObj.listRows.contains(activeRow)) {
				activeRow = null;
			}
			loadRows();
			if (activeRow != null) {
				textSeatNumber.setText(activeSec.name + activeRow.name);
				textSeatNumber.setSelection(textSeatNumber.getText().toString().length());
				// load seats of row
				loadAllSeatsInRow(activeRow);
			}
			layoutInputSeat.setVisibility(View.VISIBLE);
		} else {
			layoutInputSeat.setVisibility(View.GONE);
			loadAllSeats();
		}
	}

	/**
	 * Seat buttons use their own label as the seat code; without a chosen row, a dialog is shown
	 * and nothing happens.
	 */
	View.OnClickListener btnSeatClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isActiveRow()) {
				Button btnTablePres = (Button) v;
				String tableNamePres = btnTablePres.getText().toString();
				createNewCheck(tableNamePres);
			}
		}
	};

	/**
	 * Create new check
	 * 
	 * @param tableNamePres
	 */
	public static void createNewCheck(String tableNamePres) {
		// Text of two characters or fewer is rejected with a dialog. For example, "AB" is rejected
		// while "AB5" creates a new OrderObj, sets table "AB5" active and opens the check-types
		// view.
		if (tableNamePres.length() <= 2) {
			ViewUtils.showOkDialog(instance, "Please input the seat numder!");
		} else {
			OrderController.getInstance().setActiveObj(new OrderObj());
			TableController.getInstance().setActiveTable(tableNamePres);
			IGROAMApplication.getInstance().displayView(Constant.IDX_CHECK_TYPES);
		}
	}

	/**
	 * Sets the field to the section name plus the row label and loads that row's seats. loadRows
	 * then rebuilds every row button, so the lasting highlight comes from the rebuilt button's
	 * bg_row drawable.
	 */
	View.OnClickListener btnRowClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Button btnRowPres = (Button) v;
			btnRowPres.setBackgroundColor(Color.RED);
			String rowName = btnRowPres.getText().toString();
			textSeatNumber.setText(activeSec.name + rowName);
			textSeatNumber.setSelection(textSeatNumber.getText().toString().length());
			activeRow = getRowByName(rowName);
			if (activeRow != null) {
				loadAllSeatsInRow(activeRow);
			}
			loadRows();
		}
	};

	private boolean isActiveRow() {
		boolean active = true;
		if (activeRow == null) {
			ViewUtils.showOkDialog(context, "Please choose a Row first!");
			active = false;
		}
		return active;
	}

	/**
	 * Returns the first row whose name matches, ignoring case, or null when none does.
	 */
	private SectionRowObj getRowByName(String rowName) {
		for (int i = 0; i < activeSec.listRows.size(); i++) {
			SectionRowObj obj = (SectionRowObj) activeSec.listRows.get(i);
			if (obj.name.equalsIgnoreCase(rowName)) {
				return obj;
			}
		}
		return null;
	}

	/**
	 * Clears and recreates all row buttons from the active section, which also refreshes activeSec
	 * and the title. Each button gets an equal share of the screen width and a height of 60. For
	 * example, 1200 pixels and 4 rows give buttons 300 wide, and every button after the first has
	 * a 2-pixel left margin.
	 */
	private void loadRows() {
		layoutRow.removeAllViews();
		layoutRow.setBackgroundColor(Color.WHITE);
		activeSec = SectionController.getInstance().activeObj;
		textSectionTitle.setText("SECTION " + activeSec.name);
		List<IGROAMObj> listRow = activeSec.listRows;
		for (int i = 0; i < listRow.size(); i++) {
			SectionRowObj rowObj = (SectionRowObj) listRow.get(i);
			Button row = new Button(this);
			row.setOnClickListener(btnRowClickListener);
			row.setText(rowObj.name + "");
			row.setTextSize(34);
			row.setTextColor(Color.WHITE);

			// The button whose name matches activeRow, ignoring case, gets the bg_row background;
			// the others get menu_button_black.
			if (activeRow != null && activeRow.name.equalsIgnoreCase(rowObj.name)) {
				row.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_row));
			} else {
				row.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_button_black));
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenX / listRow.size(), 60);
			if (i > 0) {
				params.leftMargin = 2;
			}
			row.setLayoutParams(params);
			layoutRow.addView(row);
		}
		layoutRow.refreshDrawableState();
	}

	@Override
	public void onClick(View field) {
		if (field == btnPools) {
			IGROAMApplication.getInstance().displayView(Constant.IDX_FLOOR_SCREEN);
		} else if (field == btnNext) {
			String tableNamePres = textSeatNumber.getText().toString();
			createNewCheck(tableNamePres);
		} else if (field == btn1) {
			updateSeatNumber(btn1);
		} else if (field == btn2) {
			updateSeatNumber(btn2);
		} else if (field == btn3) {
			updateSeatNumber(btn3);
		} else if (field == btn4) {
			updateSeatNumber(btn4);
		} else if (field == btn5) {
			updateSeatNumber(btn5);
		} else if (field == btn6) {
			updateSeatNumber(btn6);
		} else if (field == btn7) {
			updateSeatNumber(btn7);
		} else if (field == btn8) {
			updateSeatNumber(btn8);
		} else if (field == btn9) {
			updateSeatNumber(btn9);
		} else if (field == btn0) {
			updateSeatNumber(btn0);
		} else if (field == btnDel) {
			resetSeatNumber();
		} else if (field == btnBackSpace) {
			backSpacePress();
		}
	}

	/**
	 * Back space click
	 */
	private void backSpacePress() {
		// Text longer than two characters loses its last character, and anything shorter is
		// cleared entirely. For example, "AB3" becomes "AB", and "AB" becomes "", which also drops
		// the chosen row and redraws the rows.
		String text = textSeatNumber.getText().toString();
		if (text.length() > 2)
			text = text.substring(0, text.length() - 1);
		else
			text = "";
		textSeatNumber.setText(text);
		textSeatNumber.setSelection(textSeatNumber.getText().toString().length());
		if (text.length() == 0) {
			activeRow = null;
			loadRows();
		}
	}

	/**
	 * reset seat number
	 */
	private void resetSeatNumber() {
		textSeatNumber.setText("");
		activeRow = null;
		loadRows();
	}

	private void updateSeatNumber(Button btnClicked) {
		// Digits are only appended once a row is chosen; otherwise isActiveRow shows its dialog.
		if (isActiveRow()) {
			String temp = textSeatNumber.getText().toString();
			temp = temp + btnClicked.getText().toString();
			textSeatNumber.setText(temp);
			textSeatNumber.setSelection(textSeatNumber.getText().toString().length());
		}
	}

	/**
	 * Get all seats in row
	 * 
	 * @return
	 */
	private ArrayList<IGROAMObj> getSeatsOfRow(SectionRowObj rowObj) {
		// Builds seatQty seats named section + row + a 1-based number, each paired with any open
		// order of that name. For example, section "A", row "B" and seatQty 3 give "AB1", "AB2"
		// and "AB3".
		int seatSize = rowObj.seatQty;
		ArrayList<IGROAMObj> listSeats = new ArrayList<IGROAMObj>();
		for (int j = 0; j < seatSize; j++) {
			SeatObj sObj = new SeatObj();
			String tableName = activeSec.name + rowObj.name + (j + 1);
			sObj.name = tableName;
			sObj.order = getOrderByTableName(tableName);
			listSeats.add(sObj);
		}
		return listSeats;
	}
	
	/**
	 * Concatenates the seats of every section in SectionController's order, using the same naming
	 * as getSeatsOfRow.
	 */
	private ArrayList<IGROAMObj> getAllSeats() {
		ArrayList<IGROAMObj> listSeats = new ArrayList<IGROAMObj>();
		List<IGROAMObj> listSection = SectionController.getInstance().dataArr;
		for (int i = 0; i < listSection.size(); i++) {
			SectionObj sectObj = (SectionObj) listSection.get(i);
			List<IGROAMObj> listSeatsX = getSeatsOfSection(sectObj);
			listSeats.addAll(listSeatsX);
		}
		return listSeats;
	}

	private ArrayList<IGROAMObj> getSeatsOfSection(SectionObj sectObj) {
		ArrayList<IGROAMObj> listSeats = new ArrayList<IGROAMObj>();
		List<IGROAMObj> listRow = sectObj.listRows;
		for (int i = 0; i < listRow.size(); i++) {
			SectionRowObj rowObj = (SectionRowObj) listRow.get(i);
			for (int j = 0; j < rowObj.seatQty; j++) {
				SeatObj sObj = new SeatObj();
				String tableName = sectObj.name + rowObj.name + (j + 1);
				sObj.name = tableName;
				sObj.order = getOrderByTableName(tableName);
				listSeats.add(sObj);
			}
		}
		return listSeats;
	}

	/**
	 * Get Order of table
	 * 
	 * @param table
	 * @return
	 */
	private OrderObj getOrderByTableName(String table) {
		// A linear scan of the order controller's data; the first order whose table matches,
		// ignoring case, is returned, or null when none does.
		for (int i = 0; i < orderContr.dataArr.size(); i++) {
			OrderObj obj = (OrderObj) orderContr.dataArr.get(i);
			if (obj.table.equalsIgnoreCase(table)) {
				return obj;
			}
		}
		return null;
	}

	/**
	 * Retrieve full name of seat [Section + Row + Seat]
	 * 
	 * @param seatObj
	 * @return
	 */
	public String getFullNameOfSeat(SeatObj seatObj) {
		// Without a chosen row the seat name is returned as is. With one, the active section and
		// row names are put in front of it.
		return (activeRow == null ? seatObj.name : (activeSec.name + activeRow.name + seatObj.name));
	}

	public void startSeat(SeatObj seatObj) {
		// A seat without an order starts a new check under its name, which also goes through the
		// length rule in createNewCheck. A seat with an order makes that order active and opens
		// the table screen.
		if (seatObj.order == null) { // new check
			createNewCheck(seatObj.name);
		} else {
			OrderController.getInstance().activeObj = seatObj.order;
			IGROAMApplication.getInstance().displayView(Constant.IDX_TABLE_SCREEN);
		}
	}

	/**
	 * Swaps in a fresh SeatAdapter each time rather than updating the current one.
	 */
	private void loadAllSeatsInRow(SectionRowObj rowObj) {
		List<IGROAMObj> listSeats = getSeatsOfRow(rowObj);
		SeatAdapter seatAdapter = new SeatAdapter(this, listSeats);
		gridSeatsOfRow.setAdapter(seatAdapter);
	}
	
	private void loadAllSeats() {
		List<IGROAMObj> listSeats = getAllSeats();
		SeatAdapter seatAdapter = new SeatAdapter(this, listSeats);
		gridSeatsOfRow.setAdapter(seatAdapter);
	}
}
