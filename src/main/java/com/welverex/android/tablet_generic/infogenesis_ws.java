/*
 * Serves as the single entry point for loading configuration, wiping stored orders and choosing
 * the XML handler for each kind of server response. Creating it through getInstance first brings
 * up the shared controllers in a fixed order, so they exist before any parsing. The load methods
 * read configuration text through MiscUtils and hand it to ConfigurationController.
 * createNSXMLParserDelegate maps a loading-type constant to the controller singleton that receives
 * the SAX events for that response.
 */
package com.welverex.android.tablet_generic;

import android.util.Log;

import com.welverex.android.tablet_generic.controller.AppController;
import com.welverex.android.tablet_generic.controller.CheckTypeController;
import com.welverex.android.tablet_generic.controller.ChoiceGroupController;
import com.welverex.android.tablet_generic.controller.ConfigurationController;
import com.welverex.android.tablet_generic.controller.EmployeeController;
import com.welverex.android.tablet_generic.controller.JobCodeController;
import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.ModifierController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.ProfitCenterController;
import com.welverex.android.tablet_generic.controller.RoomAccountController;
import com.welverex.android.tablet_generic.controller.SectionController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.TableController;
import com.welverex.android.tablet_generic.controller.TenderController;
import com.welverex.android.tablet_generic.data.DatabaseController;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.uis.SettingsView;
import com.welverex.android.tablet_generic.uis.newhyde.HYDEMenuController;

import org.xml.sax.helpers.DefaultHandler;

public class infogenesis_ws {
    /**
     * Made on the first getInstance call and reused after that; the constructor is private, so
     * this is the only way to obtain one.
     */
    private static infogenesis_ws instance = null;

    public static infogenesis_ws getInstance() {
        if (instance == null) {
            instance = new infogenesis_ws();
        }
        return instance;
    }

    public void load_saved_config() {
        String theXML = MiscUtils.readConfigFromSDCARD();
        // Whatever readConfigFromSDCARD returns is parsed as is; loadHydeMenuForTest differs only
        // in its source, while parse_Hyde_saved_config goes through parseHydeConfig instead.
        ConfigurationController.getInstance().parse(theXML);
    }
    
    public void loadHydeMenuForTest() {
    	String theXML = MiscUtils.readTestHydeConfig();
    	ConfigurationController.getInstance().parse(theXML);
    } 
    
    public void parse_Hyde_saved_config() {
        String theXML = MiscUtils.readHydeConfig();
        // length() is called on the text before parsing, so readHydeConfig must return a non-null
        // string.
        IGROAMApplication.log(getClass().getSimpleName(), "Size of xml file:" + theXML.length());
        ConfigurationController.getInstance().parseHydeConfig(theXML);
    }

    private infogenesis_ws() {
        //Create Controllers
        SessionController.getInstance();
        SettingsView.sync(IGROAMApplication.getInstance());
        OrderController.getInstance();
        MenuItemController.getInstance();
        MenuController.getInstance();
        TenderController.getInstance();
        TableController.getInstance();
        EmployeeController.getInstance();
        ChoiceGroupController.getInstance();
        ProfitCenterController.getInstance();
        CheckTypeController.getInstance();
        ModifierController.getInstance();
        HYDEMenuController.getInstance();
        RoomAccountController.getInstance();
    }

	public void cleanConfig(){  
    }
    
    /**
     * CLEAN ALL ORDERS
     */
    public void cleanOrders() {
    	DatabaseController db = new DatabaseController();
        // ORDER
        String[] tables = new String[] { "payments", 
        								 "orders",
        								 "orderitem",
        								 "modifieritem"
		};
        // Removes every row from these four tables, one DELETE per table in the listed order, all
        // through the same connection.
        for (int idx = 0; idx < tables.length; idx++) {
        	String table_name = tables[idx];
        	String TBL_DELETE_SQL = "DELETE FROM " + table_name;
        	Log.i(getClass().getSimpleName(),"CLEAN SQL: " + TBL_DELETE_SQL);
        	db.getDb().execSQL(TBL_DELETE_SQL);
        }
        // Clear all orders on the tables
        OrderController.getInstance().dataArr.clear();
        
        // The in-memory order list was cleared just above so it matches the emptied tables; the
        // connection is closed only after every delete has run.
        db.close();
    }

    /**
     * Returns the controller that parses the XML response for the given loading type.
     */
    public DefaultHandler createNSXMLParserDelegate(int typeLoading) {
		// Declared as AppController but returned as a DefaultHandler, so every controller here is
		// also a SAX handler that parses the response into its own state.
		AppController controller;
		switch(typeLoading){
		  // Case labels must be distinct compile-time constants. Most order, payment, check and
		  // authorisation responses share OrderController, so a change to its handler affects all
		  // of them; LOAD_CC_CHARGE and LOAD_CREATE_CHECK, for example, return the same object.
		  case Constant.LOAD_TABLE_LIST:
		      controller = TableController.getInstance();
		      break;
		  case Constant.LOAD_CHECK_TYPE:
		      controller = CheckTypeController.getInstance();
		      break;
		  case Constant.LOAD_MENU_ITEM:
		      controller = MenuItemController.getInstance();
		      break;
		  case Constant.LOAD_MODIFIER:
		      controller = ModifierController.getInstance();
		      break;
		  case Constant.LOAD_EMPLOYEES:
		      controller = EmployeeController.getInstance();
		      break;
		  case Constant.LOAD_JOBCODES:
		      controller = JobCodeController.getInstance();
		      break;
		  case Constant.LOAD_TENDER:
		      controller = TenderController.getInstance();    
		      break;
		  case Constant.LOAD_PROFITCENTER:
		      controller = ProfitCenterController.getInstance();  
		      break;
		  case Constant.LOAD_CHOICEGROUP:
		      controller = ChoiceGroupController.getInstance(); 
		      break;
		  case Constant.LOAD_ROOMACCOUNT:
		      controller = RoomAccountController.getInstance(); 
		      break;
		  case Constant.LOAD_RECEIPT:
		      controller = OrderController.getInstance();
		      break;
		  case Constant.LOAD_IGR_AUTH:
		      controller = SessionController.getInstance();
		      break;
		  case Constant.LOAD_IGR_OPEN_CHECK:
		      controller = OrderController.getInstance();
		      break;
		  case Constant.LOAD_IGR_CURRENT_CONFIG:
		      controller = OrderController.getInstance();
		      break;
		  case Constant.LOAD_MENUS:
		      controller = MenuController.getInstance();
		      break;
		  case Constant.LOAD_ROOM_CHARGE:
		      controller = OrderController.getInstance(); 
		      break;
		  case Constant.LOAD_CASH_PAYMENT:
		      controller = OrderController.getInstance(); 
		      break;  
		  case Constant.LOAD_CALC_ORDER:
		      controller = OrderController.getInstance();
		      break;  
		  case Constant.LOAD_AUTH_ROOM:
		      controller = OrderController.getInstance();
		      break;  
		  case Constant.LOAD_CC_AUTH:
		      controller = OrderController.getInstance(); 
		      break;
		  case Constant.LOAD_CC_CHARGE:
		      controller = OrderController.getInstance(); 
		      break;
		  case Constant.LOAD_CREATE_CHECK:
		      controller = OrderController.getInstance();
		      break;  
		  case Constant.LOAD_ORDER_SUMMARY:
		      controller = OrderController.getInstance();
		      break;  
		  case Constant.LOAD_PUSH_ALL:
		      controller = OrderController.getInstance();
		      break;  
		  case Constant.LOAD_OPEN_CASH_DRAWER:
		      controller = OrderController.getInstance();
		      break;  
		  case Constant.LOAD_MOD_AUTH:
		      controller = OrderController.getInstance(); 
		      break;
		  case Constant.LOAD_ORDER_SUMMARY_CC:
		      controller = OrderController.getInstance(); 
		      break;
		  case Constant.LOAD_HYDE_MENUS:
		      controller = HYDEMenuController.getInstance();
		      break;
		  case Constant.LOAD_INTERACTIVE_CHARGE:
		      controller = OrderController.getInstance();
		      break;
		  case Constant.LOAD_AUTH_INTERACTIVE:
		      controller = OrderController.getInstance();
		      break;
		  case Constant.LOAD_SECTION:
		      controller = SectionController.getInstance();
		      break;
		default:
		  // Any loading type without a case fails here rather than returning null, so a new type
		  // needs a case added above.
		  throw new IllegalArgumentException("CAN NOT GET HANDER for XML: " + typeLoading);
		}
		
		return controller;
	}    
}
