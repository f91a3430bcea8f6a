/*
 * Maps one ordered line item between the orderitem SQLite table, XML-parsed key/value maps and
 * in-memory objects. The factory methods build staged items for the order that OrderController
 * holds as active, stamping each with that order's order_id, while sent adds an item's price into
 * an order total once. For storage, getInsertParameteredSQL or getUpdatedParameteredSQL builds a
 * statement whose ? positions bindData fills in one fixed column order, and fromStatement reads
 * rows back by column index, so all three have to change together.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.controller.OrderController;

import java.util.Hashtable;

public class OrderItemObj extends IGROAMObj {

    public static final String TBL = "orderitem";
    /**
     * This fixed insert lists seven columns and leaves out orderitem_id and status, which the
     * parameterized insert in getInsertParameteredSQL does write.
     */
    public static final String TBL_INSERT_SQL = "INSERT INTO " + TBL + "(item_id, item_quantity, item_price, item_kitchen_print_indicator, seat_number,order_number,special_instruction) VALUES(?,?,?,?,?,?,?)";
    public static final String TBL_SELECT_BY_ID_SQL = "SELECT * FROM " + TBL + " WHERE item_id=? AND order_number=?";
    public static final String TBL_SELECT_BY_ORDER_ID_SQL = "SELECT * FROM " + TBL + " WHERE order_number=?";

    public static final String TBL_DELETE_ALL_SQL = "DELETE FROM " + TBL;
    public static final String TBL_DELETE_BY_ID_SQL = "DELETE FROM " + TBL + " WHERE item_id=? AND order_number=?";
    public static final String TBL_DELETE_ALL_IN_ORDER_SQL = "DELETE FROM " + TBL + " WHERE order_number=?";
    public String item_id;
    public int item_quantity;
    public int item_price;
    public String item_kitchen_print_indicator;
    public String seat_number;
    public String order_number;
    public String status = "";
    public String special_instruction = "";
    public int orderitem_id;
    /**
     * Number of columns in the parameterized insert and update; bindData uses SIZE + 1, here 10,
     * as the position of the WHERE value.
     */
    int SIZE = 9;

    public String createInsertSQL(){
        return TBL_INSERT_SQL;
    }

    public String getItem_price(){
        return "";
    }

    public String createDeleteSQL(){
        // These templates contain no format specifiers, so String.format ignores its arguments and
        // returns the SQL with its ? placeholders still in place; the same holds for the other
        // formatted templates below.
        return String.format(TBL_DELETE_BY_ID_SQL, getTable(), item_id, order_number);
    }

    public String createSelectSQL(String item_id, String order_id){
        return String.format(TBL_SELECT_BY_ID_SQL, getTable(), item_id, order_id);
    }

    /**
     * Builds a one-line preview. Text longer than 48 characters is cut to its first 48 plus "...",
     * at most 51 characters, and only then do line feeds become spaces and carriage returns get
     * dropped, so the cut counts the break characters too. A null instruction is appended by
     * StringBuffer as the text null.
     */
    public String getSpecial_instructionForDisplay() {
        StringBuffer bufer = new StringBuffer();
        bufer.append(special_instruction);
        String spec =  bufer.toString();
        if (spec.length() > 48) spec = spec.substring(0, 48) + "...";
        return spec.replaceAll("\n"," ").replaceAll("\r","");
    }

    @Override
    public String getSafeString(Cursor statement, int atIdx) {
        // Turns a null result from the cursor into an empty string.
        String cStr = statement.getString(atIdx);
        if (cStr == null) cStr = "";
        return cStr;
    }

    @Override
    public String getSafeNumberString(Cursor statement, int atIdx) {
        // Returns the column as a decimal string; fromStatement parses it straight back with
        // Integer.parseInt.
        int cStr = statement.getInt(atIdx);
        return cStr + "";
    }

    /**
     * Duplicates this item into the active order. Quantity, price, seat and instruction are kept,
     * while the kitchen print flag is reset to "no" and status to "stagging". The new orderitem_id
     * comes from obj.next_id, which is advanced as a side effect, so two copies against the same
     * order get consecutive ids. Because that step runs last, an earlier failure, such as a null
     * activeObj, returns null without using up an id.
     */
    public OrderItemObj copy(OrderObj obj){
        OrderItemObj obj1 = null;
        try {
            obj1 = new OrderItemObj();
            obj1.item_id = this.item_id;
            obj1.item_quantity =  this.item_quantity;
            obj1.item_price = this.item_price;
            obj1.item_kitchen_print_indicator = "no";
            obj1.seat_number = this.seat_number;
            obj1.status = "stagging";
            OrderController oCtrl = OrderController.getInstance();
            obj1.order_number = oCtrl.activeObj.order_id;
            obj1.special_instruction = this.special_instruction;
            obj1.orderitem_id = obj.next_id++;
        } catch (Exception e){
            e.printStackTrace();
            obj1 = null;
        }
        return obj1;
    }

    /**
     * Starts a new staged line with quantity 1 at the item's base price and an empty seat and
     * instruction; orderitem_id keeps its default 0. Any exception, for example from a null item,
     * yields null.
     */
    public static OrderItemObj initWithItem(ItemObj item){
        OrderItemObj obj = null;
        try {
            obj = new OrderItemObj();
            obj.item_id = item.item_id;
            obj.item_quantity =  1;
            obj.item_price = item.item_base_price;
            obj.item_kitchen_print_indicator = "no";
            obj.seat_number = "";
            obj.status = "stagging";
            OrderController oCtrl = OrderController.getInstance();
            obj.order_number = oCtrl.activeObj.order_id;
            obj.special_instruction = "";
        } catch (Exception e){
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    /**
     * Carries only the id and price across; every other ItemObj field keeps whatever its
     * constructor sets.
     */
    public static ItemObj convertOrderItemObj2ItemObj(OrderItemObj orderItem){
        ItemObj obj = null;
        try {
            obj = new ItemObj();
            obj.item_id = orderItem.item_id;
            obj.item_base_price = orderItem.item_price;
        } catch (Exception e){
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    /**
     * Unlike copy, this resets quantity to 1, clears seat and instruction, and leaves orderitem_id
     * at 0 instead of drawing it from an order counter.
     */
    public static OrderItemObj cloneWithOrderItem(OrderItemObj item){
        OrderItemObj obj = null;
        try {
            obj = new OrderItemObj();
            obj.item_id = item.item_id;
            obj.item_quantity =  1;
            obj.item_price = item.item_price;
            obj.item_kitchen_print_indicator = "no";
            obj.seat_number = "";
            obj.status = "stagging";
            OrderController oCtrl = OrderController.getInstance();
            obj.order_number = oCtrl.activeObj.order_id;
            obj.special_instruction = "";
        } catch (Exception e){
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    /**
     * Adds item_price to the order's string amount once; the status guard makes repeat calls do
     * nothing. Example: amount "1500" and price 250 give "1750". If amount does not parse, the sum
     * starts from 0, so a null or blank amount becomes "250". Only item_price is added, whatever
     * item_quantity is.
     */
    public void sent(OrderObj order){
        if (!status.equalsIgnoreCase("sent")){
            status = "sent";
            int new_amount = 0;
            try {
                new_amount = Integer.parseInt(order.amount);
            } catch (Exception e){}
            new_amount += item_price;
            order.amount = "" + new_amount;
        }
    }

    @Override
    public OrderItemObj fromStatement(Cursor statement){
        OrderItemObj obj = null;
        try {
            obj = new OrderItemObj();
            obj.orderitem_id = Integer.parseInt(getSafeNumberString(statement, 0));
            obj.item_id = getSafeString(statement, 1);
            obj.item_quantity = Integer.parseInt(getSafeNumberString(statement, 2));
            obj.item_price = Integer.parseInt(getSafeNumberString(statement, 3));
            obj.item_kitchen_print_indicator = getSafeString(statement, 4);
            obj.seat_number = getSafeString(statement, 5);
            obj.order_number = getSafeString(statement, 6);
            obj.status = getSafeString(statement, 7);
            obj.special_instruction = getSafeString(statement, 8);
        } catch (Exception exception){
            exception.printStackTrace();
            IGROAMApplication.log(ItemObj.class.getSimpleName(), String.format("******** ERROR: %s", exception.getMessage()));
            obj = null;
        }
        return obj;
    }

    /**
     * A missing "item-price" or "item-quantity" key makes Integer.parseInt throw, and nothing here
     * catches it. order_number and orderitem_id are not set, and status and special_instruction
     * keep their empty-string defaults.
     */
    public static OrderItemObj fromNSDictionary(Hashtable<String, String> xmlData) {
        OrderItemObj orderItem = new OrderItemObj();
        orderItem.item_kitchen_print_indicator = xmlData.get("item-kitchen-print-indicator");
        orderItem.item_id = xmlData.get("item-id");
        orderItem.item_price = Integer.parseInt(xmlData.get("item-price"));
        orderItem.item_quantity = Integer.parseInt(xmlData.get("item-quantity"));
        orderItem.seat_number = xmlData.get("seat-number");
        return orderItem;
    }

    @Override
    public String createDeleteAllSQL(){
        return TBL_DELETE_ALL_SQL;
    }

    public static String createSelectAllSQL(String order_number){
        return String.format(TBL_SELECT_BY_ORDER_ID_SQL, order_number);
    }

    public static String createDeleteAllInOrderSQL(String order_number){
        return String.format(TBL_DELETE_ALL_IN_ORDER_SQL, order_number);
    }

    @Override
    public String getInsertParameteredSQL() {
        String result = "INSERT INTO " + TBL +"(";
        result = appendField("orderitem_id", false, result);
        result = appendField("item_id", false, result);
        result = appendField("item_kitchen_print_indicator", false, result);
        result = appendField("item_price", false, result);
        result = appendField("item_quantity", false, result);
        result = appendField("seat_number", false, result);
        result = appendField("order_number", false, result);
        result = appendField("status", false, result);
        result = appendField("special_instruction", true, result);
        result = result + ") VALUES (";
        result = appendQuote(result, SIZE);
        result = result + ")";
        IGROAMApplication.log(getClass().getSimpleName(),"INSERT PR SQL: " + result);
        return result;
    }

    @Override
    public String getUpdatedParameteredSQL(String p_key) {
        String result = "UPDATE " + TBL + " SET ";
        result = appendField("orderitem_id=?", false, result);
        result = appendField("item_id=?", false, result);
        result = appendField("item_kitchen_print_indicator=?", false, result);
        result = appendField("item_price=?", false, result);
        result = appendField("item_quantity=?", false, result);
        result = appendField("seat_number=?", false, result);
        result = appendField("order_number=?", false, result);
        result = appendField("status=?", false, result);
        result = appendField("special_instruction=?", true, result);
        if(p_key != null) result = result  + " WHERE " + p_key + "=?";
        IGROAMApplication.log(getClass().getSimpleName(),"UPDATE PR SQL: " + result);
        return result;
    }

    @Override
    public SQLiteStatement bindData(SQLiteStatement stmt, String p_key) {
        stmt.bindLong(1, orderitem_id);
        bindString(2, item_id, stmt);
        bindString(3, item_kitchen_print_indicator, stmt);
        stmt.bindDouble(4, item_price);
        stmt.bindLong(5, item_quantity);
        bindString(6, seat_number, stmt);
        bindString(7, order_number, stmt);
        bindString(8, status, stmt);
        bindString(9, special_instruction, stmt);
        if (p_key != null) bindString(SIZE + 1, item_id, stmt);
        return stmt;
    }

    @Override
    public String getTable() {
        return TBL;
    }
}
