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
    private static infogenesis_ws instance = null;

    public static infogenesis_ws getInstance() {
        if (instance == null) {
            instance = new infogenesis_ws();
        }
        return instance;
    }

    public void load_saved_config() {
        String theXML = MiscUtils.readConfigFromSDCARD();
        ConfigurationController.getInstance().parse(theXML);
    }
    
    public void loadHydeMenuForTest() {
    	String theXML = MiscUtils.readTestHydeConfig();
    	ConfigurationController.getInstance().parse(theXML);
    } 
    
    public void parse_Hyde_saved_config() {
        String theXML = MiscUtils.readHydeConfig();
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
        for (int idx = 0; idx < tables.length; idx++) {
        	String table_name = tables[idx];
        	String TBL_DELETE_SQL = "DELETE FROM " + table_name;
        	Log.i(getClass().getSimpleName(),"CLEAN SQL: " + TBL_DELETE_SQL);
        	db.getDb().execSQL(TBL_DELETE_SQL);
        }
        // Clear all orders on the tables
        OrderController.getInstance().dataArr.clear();
        
        db.close();
    }

    /**
     * Returns the controller that parses the XML response for the given loading type.
     */
    public DefaultHandler createNSXMLParserDelegate(int typeLoading) {
		AppController controller;
		switch(typeLoading){
		  case 0:
		      controller = TableController.getInstance();
		      break;
		  case 1:
		      controller = CheckTypeController.getInstance();
		      break;
		  case 2:
		      controller = MenuItemController.getInstance();
		      break;
		  case 3:
		      controller = ModifierController.getInstance();
		      break;
		  case 7:
		      controller = EmployeeController.getInstance();
		      break;
		  case 8:
		      controller = JobCodeController.getInstance();
		      break;
		  case 9:
		      controller = TenderController.getInstance();    
		      break;
		  case 10:
		      controller = ProfitCenterController.getInstance();  
		      break;
		  case 11:
		      controller = ChoiceGroupController.getInstance(); 
		      break;
		  case 14:
		      controller = RoomAccountController.getInstance(); 
		      break;
		  case 15:
		      controller = OrderController.getInstance();
		      break;
		  case 17:
		      controller = SessionController.getInstance();
		      break;
		  case 18:
		      controller = OrderController.getInstance();
		      break;
		  case 19:
		      controller = OrderController.getInstance();
		      break;
		  case 20:
		      controller = MenuController.getInstance();
		      break;
		  case 21:
		      controller = OrderController.getInstance(); 
		      break;
		  case 22:
		      controller = OrderController.getInstance(); 
		      break;  
		  case 23:
		      controller = OrderController.getInstance();
		      break;  
		  case 24:
		      controller = OrderController.getInstance();
		      break;  
		  case 25:
		      controller = OrderController.getInstance(); 
		      break;
		  case 26:
		      controller = OrderController.getInstance(); 
		      break;
		  case 29:
		      controller = OrderController.getInstance();
		      break;  
		  case 30:
		      controller = OrderController.getInstance();
		      break;  
		  case 32:
		      controller = OrderController.getInstance();
		      break;  
		  case 33:
		      controller = OrderController.getInstance();
		      break;  
		  case 35:
		      controller = OrderController.getInstance(); 
		      break;
		  case 301:
		      controller = OrderController.getInstance(); 
		      break;
		  case 2111:
		      controller = HYDEMenuController.getInstance();
		      break;
		  case 2112:
		      controller = OrderController.getInstance();
		      break;
		  case 2424:
		      controller = OrderController.getInstance();
		      break;
		  case 3333:
		      controller = SectionController.getInstance();
		      break;
		default:
		  throw new IllegalArgumentException("CAN NOT GET HANDER for XML: " + typeLoading);
		}
		
		return controller;
	}    
}
