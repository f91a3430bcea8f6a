/*
 * Models one order (check) on a point-of-sale tablet: header fields, a payment, and a single list
 * holding both order items and the modifier items attached to them. Items are added through
 * addItem and doAddItem, which take ids from next_id and mark the order "stagging"; modifiers
 * attach to MenuItemController's activeOrderItemObj by copying its orderitem_id, so that shared
 * controller state steers most add, remove and lookup calls. Orders are written to the local
 * SQLite "orders" table through getInsertParameteredSQL or getUpdatedParameteredSQL, each paired
 * with bindData under the same key. They are read back by column position in fromStatement, or
 * built from XML attributes in fromNSDictionary.
 */
package com.welverex.android.tablet_generic.data;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.ModifierController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.TenderController;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.uis.PrefStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * New order and modifier entries are always inserted at index 0 of items, so the list runs newest
 * first; a modifier belongs to the order item whose orderitem_id it carries.
 */
public class OrderObj extends IGROAMObj {
	public static String TBL = "orders";
	public String table;
	public String employee_id;
	public String guest_count;
	public String receipt_text;
	public int order_amount;
	public int people_number;
	public int next_id;
	public String profitcenter_id;
	/**
	 * When both orders are new, compareTo parses this with Long.parseLong, so it must hold digits
	 * by then.
	 */
	public String temp_id = "";
	/**
	 * Key used to address the row in updates and deletes while the order has no order_id yet, as
	 * chosen by getPrimanyKey.
	 */
	public String temp_id_str;
	public boolean signed;
	
	
	/**
	 * Thirteen-column insert returned by createInsertSQL; getInsertParameteredSQL builds a
	 * separate seventeen-column form, and the null-key branch of bindData binds that one.
	 */
	public static String TBL_INSERT_SQL = "INSERT INTO "+ TBL +"(order_id, table_name, employee_id,checktype, guest_count, profitcenter_id,status,receipt_text, payment_id, people_number, employee_name, open_time, amount) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Loads the orders shown as active, meaning open or staged ones, with the highest order_id
	 * first.
	 */
	public static String TBL_SELECT_ALL_SQL = "SELECT * FROM "+ TBL +" WHERE status='open' or status='stagging' ORDER BY order_id DESC";
	
	/**
	 * Counts orders in one status; the status must be bound to the single placeholder.
	 */
	public static String TBL_ORDER_SELECT_STAG_ALL_SQL = "SELECT count(order_id) FROM "+ TBL +" WHERE status=? ORDER BY order_id DESC";
	public static String TBL_SELECT_TEMP_SQL = "SELECT * FROM "+ TBL +" WHERE status='temp'";
	public static String TBL_SELECT_BY_ID_SQL = "SELECT * FROM "+ TBL +" WHERE order_id=?";
	
	public static String TBL_DELETE_ALL_SQL = "DELETE FROM "+ TBL;
	public static String TBL_DELETE_BY_ID_SQL = "DELETE FROM "+ TBL +" WHERE order_id=?";
	public static String TBL_DELETE_TEMP_SQL = "DELETE FROM "+ TBL +" WHERE status='temp'";
	public static String TBL_ORDER_TEMP_DELETE_BY_ID_SQL = "DELETE FROM "+ TBL +" WHERE temp_id_str=?";
	
	
	
	public String order_id;
	public String status;
	public String  team_id = "";
	public PaymentObj payment;
	/**
	 * Holds ModifierObj entries, which every pending-modifier lookup casts to, kept apart from
	 * items and summed per choice group.
	 */
	public ArrayList<Object> pending_modifiers =  new ArrayList<Object>();
	public String checktype;
	public int subTotal = 0;
	public String special_instruction;
	public String order_completion_allowed;
	public String employee_name;
	public String early_payment_allowed;
	public String early_payment_amount;
	/**
	 * Set by every mutator below; isHaveChange combines it with item statuses.
	 */
	private boolean isChange;
	public boolean isOpen = false;
	public String open_time;
	public String amount;
	/**
	 * Needs a logged-in session user, because employee_name is read from
	 * SessionController.loginUser. fromStatement and fromNSDictionary also go through this
	 * constructor before they overwrite fields.
	 */
	public OrderObj(){
		//initiate the object 
		this.items = new ArrayList<IGROAMObj>();
		this.pending_modifiers =  new ArrayList<Object>();
		this.payment = new PaymentObj();
		this.order_id = "";
		this.status = "open";
		this.employee_name = SessionController.getInstance().loginUser.name;
		this.isChange = false;
		next_id = 0;
		table = "";
		
		// "HH" is a 24-hour field next to an AM/PM marker, so 2:05 in the afternoon is stored as
		// "14:05 PM".
		SimpleDateFormat sdf = new SimpleDateFormat(
				"HH:mm a", Locale.US);

		this.open_time = sdf.format(new Date());
		
		
	}

	/**
	 * Counts modifier entries as well, so an order holding only an unattached modifier is not
	 * empty.
	 */
	public boolean isEmptyCheck(){
		return this.items.size() == 0;
	}
	
	public String createInsertSQL() {
		return TBL_INSERT_SQL;
	}
	/**
	 * Must equal the number of appendField calls in getInsertParameteredSQL and the highest bind
	 * index in bindData's null-key branch; that count is 17.
	 */
	int SIZE = 17;
	/**
	 * The column order here is the binding contract: index 1 is order_id, 9 is payment_id, 12 is
	 * next_id and 17 is amount, exactly as bindData binds them when p_key is null. The final
	 * appendField call passes true to mark the last column.
	 */
	@Override
	public String getInsertParameteredSQL(){
		String result = "INSERT INTO " + TBL + "(";
		result = this.appendField("order_id", false, result);
		result = this.appendField("table_name", false, result);
		result = this.appendField("employee_id", false, result);
		result = this.appendField("profitcenter_id", false, result);
		result = this.appendField("guest_count", false, result);
		result = this.appendField("checktype", false, result);
		result = this.appendField("status", false, result);
		result = this.appendField("receipt_text", false, result);
		result = this.appendField("payment_id", false, result);
		result = this.appendField("order_amount", false, result);
		result = this.appendField("people_number", false, result);
		result = this.appendField("next_id", false, result);
		result = this.appendField("temp_id", false, result);
		result = this.appendField("temp_id_str", false, result);
		result = this.appendField("employee_name", false, result);
		result = this.appendField("open_time", false, result);
		result = this.appendField("amount", true, result);
		
		result = result +") VALUES (";
		result = this.appendQuote(result, SIZE);
		result = result +")";
		
		IGROAMApplication.log(getClass().getSimpleName(), "INSERT PR SQL: "+ result);
		return result;
	}
	
	
	/**
	 * Each key selects which SET columns are written. The key itself then becomes the WHERE
	 * column, so bindData must be called with the same key to fill the placeholders in order. For
	 * "temp_id_str" that gives order_id and status, then temp_id_str: three placeholders. A key
	 * other than the three listed adds no SET fields.
	 */
	@Override
	public String getUpdatedParameteredSQL(String p_key){
		String result = "UPDATE " + TBL + " SET ";
		if(p_key.equalsIgnoreCase("order_id")){
			result = this.appendField("status=?", false, result);
			result = this.appendField("temp_id=?", true, result);
		}
		
		if(p_key.equalsIgnoreCase("temp_id")){
			result = this.appendField("order_id=?", false, result);
			result = this.appendField("employee_name=?", false, result);
			result = this.appendField("open_time=?", false, result);
			result = this.appendField("amount=?", false, result);
			result = this.appendField("status=?", true, result);
		}
		
		if(p_key.equalsIgnoreCase("temp_id_str")){
			result = this.appendField("order_id=?", false, result);
			result = this.appendField("status=?", true, result);
		}
		
		
		
		if(p_key != null)
		result = result +" WHERE "+ p_key +"=?";
		
		
		IGROAMApplication.log(getClass().getSimpleName(), "UPDATE PR SQL: "+ result);
		return result;
	}
	
	
	/**
	 * A new order, one with a blank order_id, is addressed by temp_id_str; a saved one by
	 * order_id. Pass the result to both update and bindData.
	 */
	public String getPrimanyKey(){
		if(this.isNew()) return "temp_id_str";
		return "order_id";
		
	}
	
	
	/**
	 * The indexes match the placeholders from getUpdatedParameteredSQL for the same key, with the
	 * WHERE value bound last. For "order_id", status is bound to 1, temp_id to 2 and order_id to
	 * 3.
	 */
	@Override
	public SQLiteStatement bindData(SQLiteStatement stmt,String p_key) {
		if(p_key != null){
			if(p_key.equalsIgnoreCase("order_id")){
				this.bindString(1, this.status, stmt);
				this.bindString(2, this.temp_id, stmt);
				this.bindString(3, this.order_id, stmt);
			}
			
			if(p_key.equalsIgnoreCase("temp_id")){
				this.bindString(1, this.order_id, stmt);
				this.bindString(2, this.employee_name, stmt);
				this.bindString(3, this.open_time, stmt);
				// The amount is stored as text built from a double, so a computed total of 1600 is
				// written as "1600.0".
				this.bindString(4, this.getTempAmount()+"", stmt);
				this.bindString(5, this.status, stmt);
				this.bindString(6, this.temp_id, stmt);
			}
			
			if(p_key.equalsIgnoreCase("temp_id_str")){
				this.bindString(1, this.order_id, stmt);
				this.bindString(2, this.status, stmt);
				this.bindString(3, this.temp_id_str, stmt);
			}
			
		}else{
			this.bindString(1, this.order_id, stmt);
			this.bindString(2, this.table, stmt);
			this.bindString(3, this.employee_id, stmt);
			this.bindString(4, this.profitcenter_id, stmt);
			this.bindString(5, this.guest_count, stmt);
			this.bindString(6, this.checktype, stmt);
			this.bindString(7, this.status, stmt);
			this.bindString(8, this.receipt_text, stmt);
			this.bindString(9, this.payment.ID, stmt);
			// Integer fields are bound with numeric binders (double, double, long), not as strings
			// like the rest.
			stmt.bindDouble(10, (double)this.order_amount);
			stmt.bindDouble(11, (double)this.people_number);
			stmt.bindLong(12, this.next_id);
			this.bindString(13, this.temp_id, stmt);
			this.bindString(14, this.temp_id_str, stmt);
			this.bindString(15, this.employee_name, stmt);
			this.bindString(16, this.open_time, stmt);
			this.bindString(17, "" + this.getTempAmount(), stmt);
		}
		return stmt;
	}
	
	
	/**
	 * Compiles, binds and runs one statement; the same p_key drives both SQL and binding so the
	 * placeholder counts agree. SQLite errors propagate to the caller.
	 */
	@Override
	public void update(SQLiteDatabase writable, String p_key) {
			String p_sql = this.getUpdatedParameteredSQL(p_key);
			SQLiteStatement stmt = writable.compileStatement(p_sql);
			stmt = this.bindData(stmt,p_key);
			stmt.execute();
			stmt.close();
	}
	
	/**
	 * Mixed list of OrderItemObj and ModifierItemObj; scans test each entry's type before casting.
	 */
	private ArrayList<IGROAMObj> items=new ArrayList<IGROAMObj>();
	public ArrayList<IGROAMObj> getItems() {
		return items;
	}
	
	/**
	 * Sums modifier_quantity over every modifier entry with this modifier_id, across all order
	 * items of the order.
	 */
	public int countMods(String mod_id){
		int count = 0;
		
		for(int idx=0; idx < this.items.size(); idx++){
			Object obj = items.get(idx);
			if(obj instanceof ModifierItemObj){
				ModifierItemObj m_item = (ModifierItemObj) this.items.get(idx);
				if(m_item.modifier_id.equalsIgnoreCase(mod_id))
					count += m_item.modifier_quantity;
			}
		}
		return count;
	}
	
	
	/**
	 * Adds item_quantity only where both the item id and the status match, case-insensitively.
	 * With entries for item "12" of quantities 2 (staged) and 1 (closed), countItems("12",
	 * "stagging") returns 2.
	 */
	public int countItems(String item_id, String i_status){
		int count = 0;
		OrderItemObj o_item;
		for(int idx=0; idx < this.items.size(); idx++){
				IGROAMObj m_item = this.items.get(idx);
				if(m_item instanceof OrderItemObj){
					o_item = (OrderItemObj) m_item;
					if(o_item.item_id.equalsIgnoreCase(item_id))
					if(o_item.status.equalsIgnoreCase(i_status)) 
						count += o_item.item_quantity;
				}
		}
			
		return count;
	}
	
	/**
	 * Like the status version, but adds the quantity of every entry with the id, whatever its
	 * status.
	 */
	public int countItems(String item_id){
		int count = 0;
		OrderItemObj o_item;
		for(int idx=0; idx < this.items.size(); idx++){
			IGROAMObj m_item =  this.items.get(idx);
			if(m_item instanceof OrderItemObj){
				o_item = (OrderItemObj) m_item;
				if(o_item.item_id.equalsIgnoreCase(item_id)) 
					count += o_item.item_quantity;
			}
		}
			
		return count;
	}
	
	
	/**
	 * The status of orders built here is never null: the constructor sets "open" and fromStatement
	 * reads through getSafeString, which maps null to an empty string.
	 */
	public boolean isClosed(){
		if(this.status.equalsIgnoreCase("closed")) return true;
		return false;
	}
	
	public boolean isStagging(){
		if(this.status.equalsIgnoreCase("stagging")) return true;
		return false;
	}
	
	
	@Override
	public String getTable() {
		return TBL;
	}
	
	/**
	 * The new OrderItemObj serves only to get the item id. The scan runs from the end of the list,
	 * which is the oldest end because entries are inserted at the front, so the oldest matching
	 * entry is returned, or null if there is none.
	 */
	public OrderItemObj getActiveOrderItemObj(ItemObj item){
		OrderItemObj oItem = OrderItemObj.initWithItem(item);
		for(int i = items.size() - 1; i >= 0; i--){
			IGROAMObj tempObj = items.get(i);
			if(tempObj instanceof OrderItemObj){
				OrderItemObj obj = (OrderItemObj) tempObj;
				if(obj.item_id.equalsIgnoreCase(oItem.item_id))
					return obj;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Scans from the front, so this returns the newest entry for the item, the reverse of
	 * getActiveOrderItemObj.
	 */
	public OrderItemObj getLastestActiveOrderItemObj(ItemObj item){
		OrderItemObj oItem = OrderItemObj.initWithItem(item);
		for(int i = 0; i < items.size(); i++){
			IGROAMObj tempObj = items.get(i);
			if(tempObj instanceof OrderItemObj){
				OrderItemObj obj = (OrderItemObj) tempObj;
				if(obj.item_id.equalsIgnoreCase(oItem.item_id))
					return obj;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Works the id out lazily: only when next_id is 0 does it take the largest orderitem_id among
	 * order items and add one, so ids 3 and 7 give 8. Once set, the value is returned unchanged,
	 * and doAddItem advances it after each use.
	 */
	public int getNextID(){
		if(this.next_id == 0){
			for (int i = 0; i < this.items.size(); i++) {
				IGROAMObj item = items.get(i);
				if (item instanceof OrderItemObj)
					if (((OrderItemObj) item).orderitem_id > this.next_id)
						this.next_id = ((OrderItemObj) item).orderitem_id;
			}
			next_id ++;
		}
		return this.next_id;
	}
	
	
	/**
	 * True only right after addItem has bumped the active entry's quantity rather than creating an
	 * entry; addModifier uses it to split one unit back out.
	 */
	boolean IS_LAST_GROUP_ITEM = false;
	/**
	 * Merges repeats: if the item matches the active order item and that entry has no modifiers
	 * yet, its quantity grows instead of a new entry being added. Tapping the same item three
	 * times therefore gives one entry with quantity 3. Any other case adds a new entry.
	 */
	public void addItem(ItemObj item){
		this.IS_LAST_GROUP_ITEM = false;
		
		
		
		MenuItemController menuCtrl = MenuItemController.getInstance();
		if(menuCtrl.activeOrderItemObj != null){
			if(item.item_id.equalsIgnoreCase(menuCtrl.activeOrderItemObj.item_id)){
				ArrayList<Object>mod_arr = this.getModifiers(menuCtrl.activeOrderItemObj.orderitem_id);
				if(mod_arr.size() == 0){
					menuCtrl.activeOrderItemObj.item_quantity ++ ;
					this.IS_LAST_GROUP_ITEM = true;
					this.isChange = true;
					this.status = "stagging";
					return;
				}
			}
		}
		this.doAddItem(item);
	}
	
	
	/**
	 * Takes an id from getNextID and increments next_id so the next entry gets a fresh id. The new
	 * entry becomes the controller's active item before it is placed at the front of the list.
	 */
	private void doAddItem(ItemObj item){
		MenuItemController mCtrl = MenuItemController.getInstance();
		
		OrderItemObj oItem = OrderItemObj.initWithItem(item);
		oItem.item_quantity = 1;
		oItem.orderitem_id = this.getNextID();
		next_id ++;
		mCtrl.setActiveOrderItemObj(oItem);
		
		this.items.add(0, oItem);
		this.isChange = true;
		this.status = "stagging";
	}
	
	
	
	
	/**
	 * Does nothing when there is no active order item. If the last add merged into a grouped
	 * entry, one unit is taken off and re-added as its own entry, so the modifier applies to a
	 * single unit. Quantity 3 becomes 2, and a new entry of quantity 1 becomes active and receives
	 * the modifier.
	 */
	private void addModifier(ModifierItemObj item){
		MenuItemController mCtrl = MenuItemController.getInstance();
		if(mCtrl.activeOrderItemObj != null){
			if(this.IS_LAST_GROUP_ITEM){
				mCtrl.activeOrderItemObj.item_quantity --;
				this.IS_LAST_GROUP_ITEM = false;
				this.doAddItem(mCtrl.getItem(mCtrl.activeOrderItemObj.item_id));
			}
			
			// Re-read because doAddItem may have just replaced the active item; -1 marks a
			// modifier with no parent, which getDisplayableItems then shows as its own row.
			if(mCtrl.activeOrderItemObj != null)
				item.orderitem_id = mCtrl.activeOrderItemObj.orderitem_id;
			else
				item.orderitem_id = -1;
			this.items.add(0, item);
			
			this.isChange = true;
			this.status = "stagging";
		}
	}
	
	/**
	 * Without an active item, falls back to the first order item in the list with status
	 * "stagging", which is the newest such entry. If none is found, it clears the modifier
	 * controller's active object, shows a dialog and returns false.
	 */
	public boolean addDModifier(Context activity,ModifierItemObj item){
		MenuItemController mCtrl = MenuItemController.getInstance();
		if(mCtrl.activeOrderItemObj == null){
			for(int idx=0; idx < this.items.size(); idx++){
				Object obj = items.get(idx);
				if(obj instanceof OrderItemObj){
					OrderItemObj o_obj = (OrderItemObj) obj;
					if(o_obj.status.equalsIgnoreCase("stagging")) {
						mCtrl.activeOrderItemObj = o_obj;
						break;
					}
				}
			}
		}
		
		if(mCtrl.activeOrderItemObj != null) {
			this.addModifier(item);
			this.isChange = true;
			this.status = "stagging";
			return true;
		} else {
			ModifierController.getInstance().activeObj = null;
			ViewUtils.showOkDialog(activity, activity.getString(R.string.no_active_item));
			return false;
		}
	}
	
	/**
	 * Returns without touching status when the entry is not in the list. Otherwise it removes the
	 * entry, then sweeps the list twice for modifier entries carrying the removed entry's
	 * orderitem_id, and marks the order staged.
	 */
	public void removeItem(OrderItemObj order_item){
		int id = this.indexOf(order_item);
		if(id > -1){
			this.items.remove(id);
		} else return;
		for(int idx=0; idx < this.items.size(); idx++){
			Object obj = items.get(idx);
			if(obj instanceof ModifierItemObj){
				ModifierItemObj modi_item = (ModifierItemObj) obj;
				if(modi_item.orderitem_id == order_item.orderitem_id) {
					this.items.remove(idx);
					idx = 0;
				}
			}
		}
		
		for(int idx=0; idx < this.items.size(); idx++){
			Object obj = items.get(idx);
			if(obj instanceof ModifierItemObj){
				ModifierItemObj modi_item = (ModifierItemObj) obj;
				if(modi_item.orderitem_id == order_item.orderitem_id) {
					this.items.remove(idx);
					idx = 0;
				}
			}
		}
		this.isChange = true;
		this.status = "stagging";
	}
	
	/**
	 * Leaves out modifiers attached to an order item and keeps order items plus modifiers whose
	 * orderitem_id is -1.
	 */
	public ArrayList<IGROAMObj> getDisplayableItems(){
		ArrayList<IGROAMObj> r_items = new ArrayList<IGROAMObj>();
		for(int i = 0; i < items.size(); i++){
			IGROAMObj item = items.get(i);
			if(item instanceof ModifierItemObj){
				ModifierItemObj mobj = (ModifierItemObj) item;
				if(mobj.orderitem_id != -1) continue;
			}
			r_items.add(item);
		}
		return r_items;
	}
	
	/**
	 * Returns the modifier entries for one order item in list order, newest first. addItem relies
	 * on an empty result to allow merging.
	 */
	public ArrayList<Object> getModifiers(int orderitem_id){
		ArrayList<Object> list = new ArrayList<Object>();
		for(int idx=0; idx < this.items.size(); idx++){
			Object obj = items.get(idx);
			if(obj instanceof ModifierItemObj){
				ModifierItemObj modi_item = (ModifierItemObj) this.items.get(idx);
				if(modi_item.orderitem_id == orderitem_id) list.add(modi_item);
			}
		}
		return list;
	}
	
	
	/**
	 * Looks up each modifier's catalog ModifierObj to read its choice group, so
	 * ModifierController.getItem must return an object for every modifier in the list.
	 */
	public ArrayList<Object> getModifierOfChoices(int orderitem_id, String choice_id){
		ArrayList<Object> list = new ArrayList<Object>();
		ModifierObj modi;
		ModifierController modCtrl = ModifierController.getInstance();
		for(int idx=0; idx < this.items.size(); idx++){
			Object obj = items.get(idx);
			if(obj instanceof ModifierItemObj){
				ModifierItemObj modi_item = (ModifierItemObj) this.items.get(idx);
				modi = modCtrl.getItem(modi_item.modifier_id);
				if(modi_item.orderitem_id == orderitem_id){
					if(modi.choicegroup_id.equalsIgnoreCase(choice_id))
						list.add(modi_item);
				}
			}
		}
		return list;
	}
	
	/**
	 * Removes only the first matching modifier. When nothing matches, the change flag and status
	 * stay as they were, and -1 is logged.
	 */
	public void removeModifier(String modifier_id, int orderitem_id){
		int idx = indexOf_Mod(modifier_id,orderitem_id);
		if(idx > -1) {
			this.items.remove(idx);
			this.isChange = true;
			this.status = "stagging";
		}
		IGROAMApplication.log(getClass().getSimpleName(), "REMOVED MOD: " + idx);
			
	}
	
	/**
	 * Returns the index of the first modifier entry matching both ids, or -1.
	 */
	public int indexOf_Mod(String modifier_id, int orderitem_id){
		ModifierItemObj mItem;
		IGROAMApplication.log(getClass().getSimpleName(), "INDEX OF modifier: " + modifier_id + "/" + orderitem_id);
		for(int idx=0; idx < this.items.size(); idx++){
			Object obj = items.get(idx);
			if(obj instanceof ModifierItemObj){
				mItem = (ModifierItemObj) this.items.get(idx);
				if(mItem.orderitem_id == orderitem_id){
					if(mItem.modifier_id.equalsIgnoreCase(modifier_id))
						return idx;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Matching goes through OrderItemObj.equals, and only order item entries are compared.
	 */
	public int indexOf(OrderItemObj order_item){
		for(int idx=0; idx < this.items.size(); idx++){
			IGROAMObj item = items.get(idx);
			if(item instanceof OrderItemObj){
				if(item.equals(order_item)) return idx;
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns -1 when nothing matches. With no active item, only unattached modifiers
	 * (orderitem_id -1) are searched.
	 */
	public int indexOf(String modifier_id, int orderitem_id){
		MenuItemController mCtrl = MenuItemController.getInstance();
		IGROAMApplication.log(getClass().getSimpleName(), "INDEX OF modifier 1: " + mCtrl.activeOrderItemObj);
		// the active order item decides which modifiers are searched, not the passed id
		if(mCtrl.activeOrderItemObj == null) orderitem_id = -1;
		else orderitem_id = mCtrl.activeOrderItemObj.orderitem_id;
		IGROAMApplication.log(getClass().getSimpleName(), "INDEX OF modifier: " + modifier_id + "/" + orderitem_id);
		for(int idx=0; idx < this.items.size(); idx++){
			Object obj = items.get(idx);
			if(obj instanceof ModifierItemObj){
				ModifierItemObj mItem = (ModifierItemObj) this.items.get(idx);
				if(mItem.orderitem_id == orderitem_id){
					if(mItem.modifier_id.equalsIgnoreCase(modifier_id))
						return idx;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Tender and tip are summed as stored integers.
	 */
	public int getTenderAmount(){
		return this.payment.tender_amount + this.payment.tip_amount;
	}
	
	/**
	 * A saved order starts from its stored amount string, which counts as 0 if it does not parse;
	 * a new order starts from 0. Base price times quantity is added for each staged order item
	 * whose catalog item is found, and then the tip. Amount "1000", one staged item priced 250
	 * with quantity 2 and a tip of 100 give 1600. Modifier prices are not included.
	 */
	public double getTempAmount(){
		int p_amount = 0;
		if(!this.isNew())
			try{
				p_amount = Integer.parseInt(this.amount);
			}catch(Exception e){}
		
		
		for(int idx = 0; idx < this.items.size(); idx++){
			Object oItem = items.get(idx);
			if(oItem instanceof OrderItemObj){
				if(((OrderItemObj) oItem).status.equalsIgnoreCase("stagging")){
					ItemObj og_item =  MenuItemController.getInstance().getItem(((OrderItemObj) oItem).item_id);
					if(og_item != null)
						p_amount += og_item.item_base_price * (((OrderItemObj) oItem).item_quantity);
				}
			}
		}
		
		return this.payment.tip_amount + p_amount;
	}
	
	/**
	 * Sums qty over pending modifiers in the choice group, so pending quantities 1 and 2 in the
	 * same group give 3.
	 */
	public int getPendingModifierOfChoices(String choice_id){
		int sum = 0;
		ModifierObj modi_item;
		for(int idx=0; idx < this.pending_modifiers.size(); idx++){
			modi_item = (ModifierObj) this.pending_modifiers.get(idx);
			if(modi_item.choicegroup_id.equalsIgnoreCase(choice_id))
				sum += modi_item.qty;
		}
		
		return sum;
	}
	
	/**
	 * Returns the catalog ModifierObj's qty for the first modifier entry whose modifier_id
	 * matches, or 0 if none does.
	 */
	public int getModifierOfMod(String mod_id){
		ModifierObj modi_item;
		ModifierController mod_ctrl = ModifierController.getInstance();
		ModifierItemObj m_item;
		for(int idx=0; idx < this.items.size(); idx++){
			
			Object obj = items.get(idx);
			if(obj instanceof ModifierItemObj){
				m_item = (ModifierItemObj) this.items.get(idx);
				modi_item = mod_ctrl.getItem(m_item.modifier_id);
				if(modi_item.choicegroup_id.equalsIgnoreCase(modi_item.choicegroup_id))
					if(modi_item.modifier_id.equalsIgnoreCase(mod_id))
						return modi_item.qty;
			}
		}
		return 0;
	}
	
	/**
	 * Returns the qty of the first pending modifier matching both the modifier and the choice
	 * group, or 0.
	 */
	public int getPendingModifierOfMod(String mod_id, String choice_id){
		ModifierObj modi_item;
		for(int idx=0; idx < this.pending_modifiers.size(); idx++){
			modi_item = (ModifierObj) this.pending_modifiers.get(idx);
			if(modi_item.choicegroup_id.equalsIgnoreCase(choice_id))
				if(modi_item.modifier_id.equalsIgnoreCase(mod_id))
					return modi_item.qty;
		}
		return 0;
	}
	
	
	/**
	 * Index of the first pending modifier with this id, or -1.
	 */
	public int getPendingModifierIndex(String mod_id){
		ModifierObj modi_item;
		for(int idx=0; idx < this.pending_modifiers.size(); idx++){
			modi_item = (ModifierObj) this.pending_modifiers.get(idx);
			if(modi_item.modifier_id.equalsIgnoreCase(mod_id)) return idx;
		}
		return -1;
	}
	
	/**
	 * Index of the first pending modifier with this id, or -1; removePendingModifier uses it.
	 */
	public int indexOfPendingModifier(String modifier_id){
		ModifierObj mItem;
		for(int idx=0; idx < this.pending_modifiers.size(); idx++){
			mItem = (ModifierObj) this.pending_modifiers.get(idx);
			if(mItem.modifier_id.equalsIgnoreCase(modifier_id)) return idx;
		}
		return -1;
	}

	/**
	 * Marks the order changed and staged even when no pending modifier matched.
	 */
	public void removePendingModifier(String modifier_id){
		int idx = this.indexOfPendingModifier(modifier_id);
		if(idx > -1)
			this.pending_modifiers.remove(idx);
		this.isChange = true;
		this.status = "stagging";
	}
	
	
	/**
	 * Sorts newest first: the larger id returns -1. Orders "15" and "9" compare as -1, so 15 comes
	 * first. Two new orders compare temp_id numerically. A new order facing a saved one falls into
	 * the order_id branch, where its blank id returns -1. Objects that are not orders defer to the
	 * superclass.
	 */
	@Override
	public int compareTo(IGROAMObj another) {
		int i = -1;
		if(another instanceof OrderObj){
			OrderObj m_another = (OrderObj) another;
			if(this.isNew() && m_another.isNew()){
				i = Long.parseLong(this.temp_id) > Long.parseLong(m_another.temp_id)?-1:
					(Long.parseLong(this.temp_id)<Long.parseLong(m_another.temp_id)?1:0);
			}else{
				if(this.order_id == null || this.order_id.length() == 0) 
					return -1;
				if(m_another.order_id == null || m_another.order_id.length() == 0) 
					return 1;
				i = Long.parseLong(this.order_id) > Long.parseLong(m_another.order_id)?-1:
					(Long.parseLong(this.order_id)<Long.parseLong(m_another.order_id)?1:0);
			}
		}else
			i = super.compareTo(another);
		
		return i;
	}
	
	
	/**
	 * If either side is still temporary, display ids are compared, so "Temp_3" equals only another
	 * order whose temp_id is 3. Saved orders compare order_id case-insensitively.
	 */
	public boolean equals(Object o){
		if(o instanceof OrderObj){
			if(((OrderObj) o).isTemp()){
				return ((OrderObj) o).getOrder_idForDisplay().equalsIgnoreCase(this.getOrder_idForDisplay());
			}
			if(this.isTemp()){	
				return ((OrderObj) o).getOrder_idForDisplay().equalsIgnoreCase(this.getOrder_idForDisplay());
			}
			return ((OrderObj) o).order_id.equalsIgnoreCase(order_id);
		}
		return super.equals(o);
	}
	
	
	/**
	 * An order counts as new while its order_id is null or only whitespace.
	 */
	public boolean isNew(){
		if(this.order_id == null || this.order_id.trim().length() == 0)
			return true;
		return false;
	}
	
	/**
	 * Uses the same blank-order_id test as isNew.
	 */
	public boolean isTemp(){
		if(this.order_id == null || this.order_id.trim().length() == 0)
			return true;
		return false;
	}
	
	
	/**
	 * A new order reports its temp_id_str, the same value used as its update key.
	 */
	public String getOrder_id(){
		if(this.isNew()) return temp_id_str;
		return this.order_id;
	}
	
	/**
	 * For a new order with temp_id "3", this returns "Temp_3".
	 */
	public String getOrder_idForDisplay(){
		if(this.isNew()) return "Temp_" + temp_id;
		return this.order_id;
	}
	
	
	
	public static String createDeleteTEMPSQL(){
		return TBL_DELETE_TEMP_SQL;
	}
	
	@Override
	public String createDeleteAllSQL() {
		return TBL_DELETE_ALL_SQL;
	}

	public String createDeleteSQL(){
		return String.format(TBL_DELETE_BY_ID_SQL,this.order_id);
	}
	public String createTempDeleteSQL(){
		return String.format(TBL_ORDER_TEMP_DELETE_BY_ID_SQL, this.temp_id_str);
	}
	
	/**
	 * The returned count query still needs the status bound to its placeholder.
	 */
	public static String createSelectSTAGGINGSAllSQL(){
		return TBL_ORDER_SELECT_STAG_ALL_SQL;
	}
	
	
	public static String createSelectSQL(String ID){
		return String.format(TBL_SELECT_BY_ID_SQL,ID);
	}
	
	@Override
	public String createSelectAllSQL() {
		return TBL_SELECT_ALL_SQL;
	}
	
	public static String createSelectTEMPSQL() {
		return TBL_SELECT_TEMP_SQL;
	}
	
	/**
	 * Reads columns by position, so the table's column order must be order_id, table_name,
	 * employee_id, checktype, guest_count, profitcenter_id, status, receipt_text, payment_id, then
	 * the numeric and text fields through amount. Any exception, such as a failed parse, is logged
	 * and yields null, so callers must check for null.
	 */
	@Override
	public OrderObj fromStatement(Cursor statement) {
		OrderObj obj;
		try {
			obj = new OrderObj();
			obj.order_id = this.getSafeString(statement, 0);
			obj.table = this.getSafeString(statement, 1);
			obj.employee_id = this.getSafeString(statement, 2);
			obj.checktype = this.getSafeString(statement, 3);
			obj.guest_count = this.getSafeString(statement, 4);
			obj.profitcenter_id = this.getSafeString(statement, 5);
			obj.status = this.getSafeString(statement, 6);
			obj.receipt_text = this.getSafeString(statement, 7);
			
			obj.payment = new PaymentObj();
			obj.payment.ID = this.getSafeString(statement, 8);
			obj.order_amount = Integer.parseInt(this.getSafeNumberString(statement,9));
			obj.people_number = Integer.parseInt(this.getSafeNumberString(statement,10));
			obj.next_id = Integer.parseInt(this.getSafeNumberString(statement,11));
			obj.temp_id = this.getSafeString(statement,12);
			obj.temp_id_str = this.getSafeString(statement,13);
			
			obj.employee_name = this.getSafeString(statement, 14);
			obj.open_time = this.getSafeString(statement, 15);
			obj.amount = this.getSafeString(statement,16);
			
		} catch (Exception exception) {
			exception.printStackTrace();
			IGROAMApplication.log(OrderObj.class.getSimpleName(),	String.format("******** ERROR: %s", exception.getMessage()));
			obj = null;
		}
		return obj;
	}

	
	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}
	
	/**
	 * A new order always counts as changed. Otherwise any entry with status "stagging" or
	 * "created" returns true, and only when there is none does the stored flag decide. Every entry
	 * that is not a modifier is cast to OrderItemObj.
	 */
	public boolean isHaveChange(){
		boolean isChanged = isChange;
		if(this.order_id == null || this.order_id.trim().length() == 0 ||
				this.order_id.trim().equalsIgnoreCase("")){
			isChanged = true;
		} else{
			Object obj;
			for(int i = 0; i < this.items.size(); i++){
				obj = this.items.get(i);
				if(obj instanceof ModifierItemObj){
					ModifierItemObj sItem = (ModifierItemObj) this.items.get(i);
					if(sItem.status.equalsIgnoreCase("stagging") || 
							sItem.status.equalsIgnoreCase("created")){
						return true;
					}
				}else{
					OrderItemObj sItem = (OrderItemObj) this.items.get(i);
					if(sItem.status.equalsIgnoreCase("stagging") || 
							sItem.status.equalsIgnoreCase("created")){
						return true;
					}
				}
			}
		}
		return isChanged;
	}
	
	/**
	 * Allowed only for cash tenders, and then only as far as the email preference allows. As a
	 * side effect, TenderController.activeObj is set to the looked-up tender, which may be null.
	 */
	public boolean isAllowEmail(Activity activity){
		if(this.payment == null) return false;
		TenderController tenderCtrl = TenderController.getInstance();
		TenderObj tenderObj = tenderCtrl.getTender(this.payment.tender_id);
		tenderCtrl.activeObj = tenderObj;
		if(tenderObj != null)
		if(tenderObj.tender_class.equalsIgnoreCase("cash")){
			return PrefStore.isEnableEmail(activity);
		}
		return false;
	}
	
	/**
	 * Non-cash tenders follow the signature preference when the order is closed, or when it is
	 * still open but pre-authorized; every other case returns false. It also sets
	 * TenderController.activeObj.
	 */
	public boolean isAllowSign(Activity activity){
		if(this.payment == null) return false;
		IGROAMApplication.log(getClass().getSimpleName(), "SIGNED: " + signed);
		if(signed) {}
		TenderController tenderCtrl = TenderController.getInstance();
		TenderObj tenderObj = tenderCtrl.getTender(this.payment.tender_id);
		tenderCtrl.activeObj = tenderObj;
		if(tenderObj != null)
		if(!tenderObj.tender_class.equalsIgnoreCase("cash")){
			if(this.isClosed()){
				return PrefStore.isSign(activity);
			}else{
				if(this.wasPreAuth()){
					return PrefStore.isSign(activity);
				}
			}
		}
		return false;
	}
	
	/**
	 * True only for cash tenders; it also sets TenderController.activeObj to the tender it found.
	 */
	public boolean isAllowKick(Activity activity){
		if(this.payment == null) return false;
		TenderController tenderCtrl = TenderController.getInstance();
		TenderObj tenderObj = tenderCtrl.getTender(this.payment.tender_id);
		tenderCtrl.activeObj = tenderObj;
		if(tenderObj != null){
			IGROAMApplication.log(getClass().getSimpleName(), "TENDER CLASS: " + tenderObj.tender_class);
			if(tenderObj.tender_class.equalsIgnoreCase("cash")) return true;
		}
		return false;
	}
	
	/**
	 * Removes every staged order item through removeItem, which also drops that item's modifiers
	 * and marks the order staged; two passes are made.
	 */
	public void removeAllStaggingItem(){
		OrderItemObj oItem;
		for(int idx = 0; idx < this.items.size(); idx++){
			Object obj = this.items.get(idx);
			if(obj instanceof OrderItemObj){
				oItem = (OrderItemObj) obj;
				if(oItem.status.equalsIgnoreCase("stagging")){
					removeItem(oItem);
					idx = 0;
				}
			}
		}
		
		
		for(int idx = 0; idx < this.items.size(); idx++){
			Object obj = this.items.get(idx);
			if(obj instanceof OrderItemObj){
				oItem = (OrderItemObj) obj;
				if(oItem.status.equalsIgnoreCase("stagging")){
					removeItem(oItem);
					idx = 0;
				}
			}
		}
	}
	
	/**
	 * Duplicates the first order item in the list, which is the newest entry; an order with no
	 * order items is left unchanged.
	 */
	public void reorder(Activity context,OrderObj order){
	
		
		OrderItemObj copy = null;
		for(int i = 0; i <  items.size(); i++){
			IGROAMObj item = items.get(i);
			if(item instanceof OrderItemObj){
				copy = (OrderItemObj) item;
				break;
			}
		}
		if(copy == null) return;
		reorder(context, order, copy);
		
	}
	
	/**
	 * The copy becomes the active item before the modifier loop, so addModifier attaches each
	 * copied modifier to the new entry. IS_LAST_GROUP_ITEM is cleared first so that addModifier
	 * does not split the copy.
	 */
	public void reorder(Activity context,OrderObj order,OrderItemObj copy){

		if(copy != null){
			IGROAMObj item;
			OrderItemObj item_obj = copy.copy(order);
			ArrayList<ModifierItemObj> mods = new ArrayList<ModifierItemObj>();
			if(copy != null){
				for(int i = 0; i < items.size(); i++){
					item = items.get(i);
					if(item instanceof ModifierItemObj){
						ModifierItemObj mo_copy = (ModifierItemObj) item;
						if(mo_copy.orderitem_id == copy.orderitem_id)
							mods.add(mo_copy.copy());
					}
				}
				
				IGROAMApplication.log(getClass().getSimpleName(), "COPY MOD SIZE: " + mods.size());
				MenuItemController.getInstance().setActiveOrderItemObj(item_obj);
				this.IS_LAST_GROUP_ITEM = false;
				items.add(0, item_obj);
				this.isChange = true;
				this.status = "stagging";
				for(int i = 0; i < mods.size(); i++){
					this.addModifier(mods.get(i));
				}
				
				
				
			} else 
				ViewUtils.showOkDialog(context, context.getString(R.string.check_item_hasnot_added));

		}
		
	}
	
	/**
	 * For room-charge, account-charge-only and credit-card tenders, the result is true when
	 * reference_key is non-empty. New orders, a missing payment, an unknown tender or a thrown
	 * exception give false.
	 */
	public boolean wasPreAuth() {
		// look for tender type=room-charge
		// look for reference_key
		if(this.isNew()) return false;
		boolean preAuth = false;
		IGROAMApplication.log(getClass().getSimpleName(), "Start wasPreAuth");
		if(payment == null) return false;
		TenderController tenderCrtl = TenderController.getInstance();
		try {
			TenderObj tender = tenderCrtl.getTender(payment.tender_id);
			if(tender == null || tender.tender_class == null) return preAuth;
			IGROAMApplication.log(getClass().getSimpleName(), "payment.reference_key=" + payment.reference_key);
			if (tender.tender_class.equalsIgnoreCase("room-charge"))
				preAuth = (payment.reference_key != null && payment.reference_key.length() > 0);
			else if (tender.tender_class.equalsIgnoreCase("account-charge-only"))
				preAuth = (payment.reference_key != null && payment.reference_key.length() > 0);
			else if (tender.tender_class.equalsIgnoreCase("credit-card"))
				preAuth = (payment.reference_key != null && payment.reference_key.length() > 0);

		} catch (Exception e) {
			IGROAMApplication.log(getClass().getSimpleName(), "Exception in wasPreAuth");
			e.printStackTrace();
		}
		return preAuth;
	}
	
	/**
	 * order-number and table are copied even when absent, leaving null. The other fields are
	 * copied only when present, so the constructor's session name and current time remain as
	 * defaults, and status stays "open".
	 */
	public static OrderObj fromNSDictionary(Attributes xmlData) {
		IGROAMApplication.log("++++++++++++++++++", "*******************************");
		OrderObj order = new OrderObj();
		order.order_id = xmlData.getValue("order-number");
		order.table = xmlData.getValue("table");
		if(xmlData.getValue("employee-id") != null)
		order.employee_id = xmlData.getValue("employee-id");
		if(xmlData.getValue("amount") != null)
		order.amount = xmlData.getValue("amount");
		if(xmlData.getValue("open-time") != null)
		order.open_time = xmlData.getValue("open-time");
		if(xmlData.getValue("employee-name") != null)
		order.employee_name = xmlData.getValue("employee-name");
		

		IGROAMApplication.log("", "order_id=" + order.order_id + " | table=" + order.table + " | employee_id="
				+ order.employee_id + " | employee-name=" + xmlData.getValue("employee-name")
				+" | open-time=" + xmlData.getValue("open-time") 
				+" | amount=" + xmlData.getValue("amount"));

		return order;
	}
	
	/**
	 * Turns an integer column into its decimal string for the Integer.parseInt calls in
	 * fromStatement.
	 */
	@Override
	public String getSafeNumberString(Cursor statement, int atIdx){
		int value = statement.getInt(atIdx);
		return value + "";
	}
	
	
	/**
	 * Maps a null column to an empty string, so later equalsIgnoreCase calls on fields such as
	 * status do not hit null.
	 */
	@Override
	public String getSafeString(Cursor statement, int atIdx){
		String cStr = statement.getString(atIdx);
		if(cStr == null) cStr = "";
		return cStr;
	}
}
