/*
 * Represents a table on the floor with its name, a Button and x and y values. It finds the open
 * checks seated at the table by scanning the order list held by the OrderController singleton.
 * Both lookups use the same filter: an order counts when its table matches tableName ignoring case
 * and it is not closed. The database hooks inherited from IGROAMObj all return null here.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.widget.Button;

import com.welverex.android.tablet_generic.controller.OrderController;

import java.util.ArrayList;
import java.util.List;

public class ATableObj extends IGROAMObj{
	
	/**
	 * Public Property
	 */
	
	public OrderObj order;
	public String tableName;
	public Button btnButton;
	public int x;
	public int y;
	
	private List<OrderObj> listOrders = new ArrayList<OrderObj>();
	
	/**
	 * Returns true at the first open order for this table, so the scan stops early; a null
	 * tableName matches no order.
	 */
	public boolean isHaveCheck(){
		
		OrderController orderCtrl = OrderController.getInstance();
		
		OrderObj tempOrder;
		
		for(int i = 0;i<orderCtrl.dataArr.size();i++){
			
			tempOrder = (OrderObj) orderCtrl.dataArr.get(i);
			
			if(tempOrder.table.equalsIgnoreCase(tableName)){
				
				if(!tempOrder.isClosed()){
					return true;
				}
				
			}
			
		}
			
		return false;
	}
	
	/**
	 * Rebuilds listOrders on every call, replacing the previous list.
	 */
	public List<OrderObj> getChecks(){
		
		listOrders = getChecksInList(tableName);
		
		return listOrders;
	}
	
	private List<OrderObj> getChecksInList(String tableName){
		
		List<OrderObj> listOrder = new ArrayList<OrderObj>();
		OrderController orderCtr = OrderController.getInstance();
		
		OrderObj tempOrder;
		
			for(int i = 0;i<orderCtr.dataArr.size();i++){
			
			tempOrder = (OrderObj) orderCtr.dataArr.get(i);
			
			if(tempOrder.table.equalsIgnoreCase(tableName)){
				
				if(!tempOrder.isClosed()){
					listOrder.add(tempOrder);
				}
				
			}
			
		}
		
		return listOrder;
	}

	@Override
	public String getTable() {
		return null;
	}

	@Override
	public IGROAMObj fromStatement(Cursor statement) {
		return null;
	}

	@Override
	public String getInsertParameteredSQL() {
		return null;
	}

	@Override
	public String getUpdatedParameteredSQL(String p_key) {
		return null;
	}

	@Override
	public SQLiteStatement bindData(SQLiteStatement stmt, String p_key) {
		return null;
	}

}
