/*
 * Represents one modifier applied to an order, stored in the modifieritem table and tied to an
 * order number, an order item and a modifier id. New instances come from initWithItem, which turns
 * a ModifierObj choice into a staged entry for the order that OrderController currently holds, or
 * from copy. Stored rows come back through fromStatement. For writes, getInsertParameteredSQL or
 * getUpdatedParameteredSQL builds the SQL and bindData fills its placeholders in the same column
 * order, while toNSDictionnary offers the same columns as ContentValues. new_quantity is 0 on
 * every creation path shown.
 */
package com.welverex.android.tablet_generic.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.controller.OrderController;

import java.util.Hashtable;

public class ModifierItemObj extends IGROAMObj {
	public static String TBL = "modifieritem";

	public ModifierItemObj() {
	}

	public String createInsertSQL() {
		return TBL_INSERT_SQL;
	};

	public String createDeleteSQL() {
		return String.format(TBL_DELETE_BY_ID_SQL, getTable(), modifier_id,
				order_number);
	};

	public String createSelectSQL(String ID) {
		return String.format(TBL_SELECT_BY_ORDER_ID_SQL, order_number);
	};

	public static String createDeleteAllInOrderSQL(String order_number) {
		return String.format(TBL_DELETE_ALL_IN_ORDER_SQL, order_number);
	}

	@Override
	public String getSafeString(Cursor statement, int atIdx) {
		String cStr = statement.getString(atIdx);
		if (cStr == null)
			cStr = "";
		return cStr;
	}

	@Override
	public String getSafeNumberString(Cursor statement, int atIdx) {
		int cStr = statement.getInt(atIdx);
		return "" + cStr;
	}

	/**
	 * Starts the quantity at 1 and the kitchen-print indicator at "no", and takes the order number
	 * from OrderController's active order. If any step throws, the stack trace is printed and null
	 * is returned.
	 */
	public static ModifierItemObj initWithItem(ModifierObj item) {
		ModifierItemObj obj;
		try {
			obj = new ModifierItemObj();

			obj.modifier_id = item.modifier_id;
			obj.choicegroup_id = item.choicegroup_id;
			obj.modifier_quantity = 1;
			obj.modifier_kitchen_print_indicator = "no";

			OrderController oCtrl = OrderController.getInstance();
			obj.order_number = oCtrl.activeObj.order_id;	
			
			obj.status = "stagging";
			obj.new_quantity = 0;			
		} catch (Exception ex) {
			ex.printStackTrace();
			obj = null;
		}

		return obj;
	}
	
	/**
	 * Copies the modifier id, choice group and quantity, but stages the copy afresh for the
	 * currently active order. The indicator becomes "no", the status "stagging", and orderitem_id
	 * is left at its default of 0.
	 */
	public ModifierItemObj copy(){
		
		ModifierItemObj obj;
		try {
			obj = new ModifierItemObj();

			obj.modifier_id = this.modifier_id;
			obj.choicegroup_id = this.choicegroup_id;
			obj.modifier_quantity = this.modifier_quantity;
			obj.modifier_kitchen_print_indicator = "no";

			OrderController oCtrl = OrderController.getInstance();
			obj.order_number = oCtrl.activeObj.order_id;	
			
			obj.status = "stagging";
			obj.new_quantity = 0;			
		} catch (Exception ex) {
			ex.printStackTrace();
			obj = null;
		}

		return obj;		
	}

	/**
	 * Reads columns by position 0 to 5 and does not read choicegroup_id. Numeric columns pass
	 * through getSafeNumberString and back through parseInt. Failures are logged and yield null.
	 */
	public ModifierItemObj fromStatement(Cursor statement) {
		ModifierItemObj obj;
		try {
			obj = new ModifierItemObj();

			obj.modifier_id = getSafeString(statement, 0);
			obj.modifier_quantity = Integer
					.parseInt(getSafeNumberString(statement, 1));
			obj.modifier_kitchen_print_indicator = getSafeString(statement, 2);
			obj.order_number = getSafeString(statement, 3);

			obj.orderitem_id = Integer
					.parseInt(getSafeNumberString(statement, 4));

			obj.status = getSafeString(statement, 5);
			obj.new_quantity = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			IGROAMApplication.log(ItemObj.class.getSimpleName(),
					String.format("******** ERROR: %s", ex.getMessage()));
			obj = null;
		}

		return obj;
	}

	/**
	 * Fills only the id, quantity and print indicator. A missing or non-numeric modifier-quantity
	 * makes parseInt throw, and this method does not catch it.
	 */
	public ModifierItemObj fromNSDictionary(Hashtable<String, String> xmlData) {

		ModifierItemObj modifierItem = new ModifierItemObj();
		modifierItem.modifier_id = xmlData.get("modifier-id");
		modifierItem.modifier_quantity = Integer.parseInt(xmlData
				.get("modifier-quantity"));
		modifierItem.modifier_kitchen_print_indicator = xmlData
				.get("modifier-kitchen-print-indicator");

		return modifierItem;
	}

	public String createDeleteAllSQL() {
		return "DELETE FROM " + TBL;
	}

	public static String createSelectAllSQL(String order_number) {
		return String.format(TBL_SELECT_BY_ORDER_ID_SQL, order_number);
	}

	/**
	 * Keys are the table's column names. choicegroup_id and new_quantity are not included.
	 */
	public ContentValues toNSDictionnary() {
		ContentValues nsData = new ContentValues();

		nsData.put("modifier_id", modifier_id);
		nsData.put("modifier_quantity", modifier_quantity);
		nsData.put("modifier_kitchen_print_indicator",
				modifier_kitchen_print_indicator);
		nsData.put("order_number", order_number);
		nsData.put("status", status);
		nsData.put("orderitem_id", orderitem_id);

		return nsData;
	}

	public String getInsertParameteredSQL() {
		String result = "INSERT INTO " + TBL + "(";

		result = appendField("modifier_id", false, result);
		result = appendField("modifier_quantity", false, result);
		result = appendField("modifier_kitchen_print_indicator", false, result);
		result = appendField("order_number", false, result);
		result = appendField("status", false, result);
		result = appendField("orderitem_id", true, result);

		result += ") VALUES (";
		// SIZE is 6, one placeholder for each column listed above.
		result = appendQuote(result, SIZE);
		result += ")";

		IGROAMApplication.log(getClass().getSimpleName(), "INSERT PR SQL: "
				+ result);
		return result;
	}

	public String getUpdatedParameteredSQL(String p_key) {
		String result = "UPDATE " + TBL + " SET ";

		result = appendField("modifier_id=?", false, result);
		result = appendField("modifier_quantity=?", false, result);
		result = appendField("modifier_kitchen_print_indicator=?", false,
				result);
		result = appendField("order_number=?", false, result);
		result = appendField("status=?", false, result);
		result = appendField("orderitem_id=?", true, result);

		if (p_key != null)
			result += " WHERE " + p_key + "=?";

		IGROAMApplication.log(getClass().getSimpleName(), "UPDATE PR SQL: "
				+ result);
		return result;
	}

	public SQLiteStatement bindData(SQLiteStatement stmt, String p_key) {

		int bindNdx = 1;
		bindString(bindNdx++, modifier_id, stmt);
		// Integer fields are bound with bindLong and text fields with bindString, in the column
		// order of the SQL builders.
		stmt.bindLong(bindNdx++, modifier_quantity);
		bindString(bindNdx++, modifier_kitchen_print_indicator, stmt);
		bindString(bindNdx++, order_number, stmt);
		bindString(bindNdx++, status, stmt);
		stmt.bindLong(bindNdx++, orderitem_id);

		// The key placeholder is number 7, after the six SET placeholders, and it receives
		// modifier_id.
		if (p_key != null)
			bindString(SIZE + 1, modifier_id, stmt);

		return stmt;
	}

	@Override
	public String getTable() {
		return TBL;
	}

	int SIZE = 6;
	public static String TBL_INSERT_SQL = "INSERT INTO "
			+ TBL
			+ "(modifier_id, modifier_quantity, modifier_kitchen_print_indicator,order_number,status,orderitem_id) VALUES(?,?,?,?,?,?)";
	public static String TBL_SELECT_BY_ORDER_ID_SQL = "SELECT * FROM " + TBL
			+ " WHERE order_number=?";
	public static String TBL_SELECT_BY_ITEM_ID_SQL = "SELECT * FROM " + TBL
			+ " WHERE order_id=? AND item_id=?";
	public static String TBL_DELETE_ALL_SQL = "DELETE FROM " + TBL;
	public static String TBL_DELETE_ALL_IN_ORDER_SQL = "DELETE FROM " + TBL
			+ " WHERE order_number=?";
	/**
	 * Three placeholders, filled in this order: order item, order number and modifier id.
	 */
	public static String TBL_DELETE_BY_ID_SQL = "DELETE FROM " + TBL
			+ " WHERE orderitem_id=? AND order_number=? AND modifier_id=?";

	public String modifier_id;
	public String choicegroup_id;
	public int modifier_quantity;
	public String modifier_kitchen_print_indicator;
	public String order_number;
	public int orderitem_id;
	/**
	 * Set to "stagging" for entries created in memory by initWithItem and copy.
	 */
	public String status;
	public int new_quantity;
}
