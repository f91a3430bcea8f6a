/*
 * Maps rows of the "item" table to menu items built either from a cursor row or from a table of
 * hyphenated keys. Writes go through the base insert and update with six bound columns. The
 * choice-group list is stored as one comma-joined string and split back when read. Display text
 * joins the button text, a price scaled down by 100 and an optional seat. getModifiers collects
 * and caches the modifiers of every listed choice group through ChoiceGroupController.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.view.View;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.controller.ChoiceGroupController;
import com.welverex.android.tablet_generic.http.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class ItemObj extends IGROAMObj {
	public static String TBL = "item";

	public String item_id;
	public String item_description;
	public String item_button_text;
	public String item_product_class;
	/**
	 * Shown divided by 100, so 250 becomes 2.5 before formatting.
	 */
	public int item_base_price;
	/**
	 * Choice-group ids, kept in order; stored as "3,7" for ["3","7"].
	 */
	public List<String> choice_groups = new ArrayList<String>();
	/**
	 * Cache filled by getModifiers.
	 */
	public ArrayList<Object> modifier_list = new ArrayList<Object>();

	public static final String TBL_ITEM_INSERT_SQL = "INSERT INTO " + TBL
			+ "(ID,"
			+ "item_description,item_button_text,item_base_price,item_product_class,choice_groups) VALUES(?,?,?,?,?,?)";
	public static final String TBL_ITEM_SELECT_ALL_SQL = "SELECT * FROM " + TBL + " ORDER BY item_button_text ASC";
	public static final String TBL_ITEM_SELECT_BY_ID_SQL = "SELECT * FROM "
			+ TBL + " WHERE ID=?" + " ORDER BY item_button_text ASC";
	public static final String TBL_ITEM_DELETE_SQL = "DELETE FROM "
			+ TBL + " WHERE ID=?";
		

	public ItemObj() { 
	}
	
	/**
	 * Number of bound columns; it must match the fields in the insert and update SQL. Updates bind
	 * the key at SIZE + 1, which is 7.
	 */
	int SIZE = 6;

	public String createInsertSQL() {
		return TBL_ITEM_INSERT_SQL;
	}
	
	public String createDeleteSQL() {
		return String.format(TBL_ITEM_DELETE_SQL, item_id);
	}
	
	public String createSelectSQL(String ID) {
		return String.format(TBL_ITEM_SELECT_BY_ID_SQL, ID);
	}
	
	/**
	 * A negative price yields ""; otherwise the base is multiplied by the line quantity before
	 * dividing, e.g. 250 times 3 gives 750, shown as 7.5 and prefixed with " $".
	 */
	public String getPrice(OrderItemObj item) {
		String price = "";
		if (item_base_price >= 0) {
			price = ViewUtils.getNumberFormater().format((item_base_price * item.item_quantity) / 100.0);
			price = " $" + price;
		}
		return price;
	}
	
	/**
	 * The price goes into the text only when price_view is null. Because %1s pads to at least one
	 * character, an empty price still adds one space. Any exception falls back to the order line's
	 * name.
	 */
	public String getDisplayText(OrderItemObj item, View price_view) {
		String text = "";
		try
		{
			String price = "";;
			if (price_view == null) {
				price = getPrice(item);
			}
			if (item.seat_number != null && !item.seat_number.equalsIgnoreCase("")) {
				text = String.format("%1s%1s - Seat: %1s", item_button_text, price, item.seat_number);
			}
			else {
				text = String.format("%1s%1s", item_button_text, price);
			}
		}
		catch(Exception e)
		{
			text = "" + item.name;
		}
		return text;
		
	}
	
	/**
	 * Reads fixed column positions 0 to 5: id, description, button text, price, product class,
	 * choice groups. Any failure is logged and yields null, so callers must check for null.
	 */
	@Override
	public ItemObj fromStatement(Cursor statement){
		ItemObj lObj = null;
		try
		{
		    lObj = new ItemObj();
		    lObj.item_id = this.getSafeString(statement, 0);
			lObj.item_description = this.getSafeString(statement, 1);
	        lObj.item_button_text = this.getSafeString(statement, 2);
	        lObj.item_base_price = Integer.parseInt(this.getSafeNumberString(statement, 3));
	        lObj.item_product_class = this.getSafeString(statement, 4);
	        lObj.choice_groups.clear();
	        // An empty column splits into one empty string, which the loop below removes, leaving
	        // an empty list.
	        lObj.choice_groups.addAll(Arrays.asList(this.getSafeString(statement, 5).split(",")));
	        // drop empty entries left by the comma split
	        for (int idx = 0; idx < lObj.choice_groups.size();) {
	        	// The index advances only when nothing is removed, so adjacent empty entries are
	        	// all caught.
	        	if (lObj.choice_groups.get(idx).length() == 0)
	        		lObj.choice_groups.remove(idx);
	        	else
	        		++idx;
	        }
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			IGROAMApplication.log(ItemObj.class.getSimpleName(), String.format("******** ERROR: %s", e.getMessage()));
			lObj = null;
		}
		return lObj;
	}

	/**
	 * Leaves choice_groups empty. A missing or non-numeric item-base-price makes parseInt throw,
	 * and this method does not catch it.
	 */
	public ItemObj fromNSDictionary(Hashtable<String, String> xmlData){
		ItemObj lObj = null;
		lObj = new ItemObj();
		lObj.item_id = xmlData.get("item-id");
		lObj.item_description = xmlData.get("item-description");
		lObj.item_button_text = xmlData.get("item-button-text");
		lObj.item_product_class = xmlData.get("item-product-class");
		lObj.item_base_price = Integer.parseInt(xmlData.get("item-base-price"));
        return lObj;
	}
	
	@Override
	public String createDeleteAllSQL() {
		return "DELETE FROM " + TBL;
	}
	@Override
	public String createSelectAllSQL() {
		return TBL_ITEM_SELECT_ALL_SQL;
	}

	/**
	 * Produces "INSERT INTO
	 * item(ID,item_description,item_button_text,item_product_class,item_base_price,choice_groups)
	 * VALUES (?,?,?,?,?,?)"; bindData must bind in this order.
	 */
	@Override
	public String getInsertParameteredSQL() {
		String s = "INSERT INTO " + TBL + "(";
		s = this.appendField("ID", false, s);
		s = this.appendField("item_description", false, s);
		s = this.appendField("item_button_text", false, s);
		s = this.appendField("item_product_class", false, s);
		s = this.appendField("item_base_price", false, s);
		s = this.appendField("choice_groups", true, s);
		s = s + ") VALUES (";
		s = this.appendQuote(s, SIZE);
		s = s + ")";
		IGROAMApplication.log(this.getClass().getSimpleName(), "INSERT PR SQL: " + s);
		return s;
	}

	/**
	 * ID=? rewrites the key with the same id. The WHERE is added only for a non-null p_key, and
	 * its parameter is bound to item_id, so p_key must name the column that holds item_id.
	 */
	@Override
	public String getUpdatedParameteredSQL(String p_key) {
		String s = "UPDATE " + TBL + " SET ";
		s = this.appendField("ID=?", false, s);
		s = this.appendField("item_description=?", false, s);
		s = this.appendField("item_button_text=?", false, s);
		s = this.appendField("item_product_class=?", false, s);
		s = this.appendField("item_base_price=?", false, s);
		s = this.appendField("choice_groups=?", true, s);
		
		if (p_key != null)
			s = s + " WHERE " + p_key + "=?";

		IGROAMApplication.log(this.getClass().getSimpleName(), "UPDATE PR SQL: " + s);
		return s;
	}

	/**
	 * Skips the insert when a row with the same ID already exists, so an existing row keeps its
	 * old values unless update is called.
	 */
	@Override
	public void insert(SQLiteDatabase db) {
		Cursor c = this.getData(db, "ID=?", new String[] {this.item_id});
		if (c.getCount() == 0) {
			c.close();
			super.insert(db);
		}else {
			c.close();
		}
	}

	/**
	 * Joins choice_groups with commas, in the form fromStatement splits back. The price is bound
	 * as a number and every other field as text.
	 */
	@Override
	public SQLiteStatement bindData(SQLiteStatement stmt, String p_key) {
		StringBuffer choicesStr = new StringBuffer();
		String choice_id;
		for (int i = 0; i < this.choice_groups.size(); i++){
			choice_id = this.choice_groups.get(i);
			if (i > 0) {
				choicesStr = choicesStr.append("," +choice_id );
			}else{
				choicesStr = choicesStr.append(choice_id);
			}
		}
		
	    this.bindString(1, this.item_id, stmt);
		this.bindString(2, this.item_description, stmt);
		this.bindString(3, this.item_button_text, stmt);
		this.bindString(4, this.item_product_class, stmt);
		stmt.bindLong(5, this.item_base_price);
		this.bindString(6, choicesStr.toString(), stmt);
		
		if (p_key != null)
			this.bindString(SIZE + 1, this.item_id, stmt);
		return stmt;
	}

	@Override
	public String getTable() {
		return TBL;
	}
	
	/**
	 * Builds the list only while the cache is null or empty, going through choice_groups in order.
	 * Once filled, it is not rebuilt when choice_groups changes.
	 */
	public ArrayList<Object> getModifiers() {
		if (modifier_list == null || modifier_list.size() == 0) {
			modifier_list = new ArrayList<Object>();
			ChoiceGroupController choiceCtrl = ChoiceGroupController.getInstance();
			String choice_id;
			for (int idx = 0; idx < this.choice_groups.size(); idx++) {
				choice_id = this.choice_groups.get(idx);
				ChoiceGroupObj choice = choiceCtrl.getItem(choice_id);
				this.modifier_list.addAll(choice.modifiers);
			}
		}
		
		return modifier_list;
	}
	
	/**
	 * Matches case-insensitively and returns the first match, or -1 when the id is absent.
	 */
	public int indexOfChoice(String choice_id) {
		for (int idx = 0; idx < this.choice_groups.size(); idx++) {
			String item = this.choice_groups.get(idx);
			if (item.equalsIgnoreCase(choice_id)) {
				return idx;
			}
		}
		return -1;
	}
	
	/**
	 * Orders by button text, ignoring case; comparing with a record that is not an ItemObj throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(IGROAMObj another) {
		return this.item_button_text.compareToIgnoreCase(((ItemObj)another).item_button_text);
	}
}
