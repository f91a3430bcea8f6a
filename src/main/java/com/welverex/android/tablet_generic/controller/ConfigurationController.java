/*
 * Checks whether the device's configuration is current and, when it is not, rebuilds the in-memory
 * lists from a configuration XML string. parse empties the lists of nine controllers, cuts the
 * tender, menu and check-type sections out of the XML and feeds each to its own parser delegate.
 * It then copies a few screen settings into the session config and saves it. parseHydeConfig and
 * parseFloorConfig follow the same clear-then-parse pattern for one section each, and parse2 only
 * hands the XML to MiscUtils for storage.
 */
package com.welverex.android.tablet_generic.controller;

import android.util.Xml;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.data.ConfigObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;
import com.welverex.android.tablet_generic.uis.newhyde.HYDEMenuController;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

public class ConfigurationController extends AppController {
	private static AppController instance;
	
	/**
	 * Carries the same three session ids as createRequest, plus LastConfigTime from the session
	 * config.
	 */
	public SoapObject createIGRRequest() {
		String methodName="IsConfigCurrent";
		SoapObject request = new SoapObject(NAMESPACE,methodName);
		request.addProperty("ClientID",SessionController.getInstance().loginUser.client_id);
		request.addProperty("UDID",SessionController.getInstance().UUID);
		request.addProperty("UserID",SessionController.getInstance().loginUser.user_id);
		request.addProperty("LastConfigTime",SessionController.getInstance().config.last_config_time);
		
		return request;
	}	


	protected ConfigurationController(){
		aObject = new ConfigObj();
		
	}
	
	
	
	/**
	 * True only when the text inside the current tag reads True in any case.
	 */
	public boolean isCurrenConfig(String theXML){
		return MiscUtils.getTagContent(theXML, "current", false).equalsIgnoreCase("True");
	}
	public static ConfigurationController getInstance(){
		if (instance==null){
			instance = new ConfigurationController();
		}
		return (ConfigurationController)instance;
	}
	@Override
	public void processEndElement(String uri, String localName, String qName) {
	

	}

	@Override
	public void processStartElement(String uri, String localName, String name,
			Attributes attributes) {
		
	}


	public void parse(String theXML) {
		IGROAMApplication.log(getClass().getSimpleName(), "PARSE XML: "+theXML);
		// When the config is current, nothing is cleared or parsed.
		if (!isCurrenConfig(theXML)){
			
			// Lists are emptied before parsing so the delegates' appends don't mix old and new
			// records.
			TenderController.getInstance().dataArr.clear();
			JobCodeController.getInstance().dataArr.clear();
			ProfitCenterController.getInstance().dataArr.clear();
			MenuController.getInstance().dataArr.clear();
			MenuItemController.getInstance().dataArr.clear();
			CheckTypeController.getInstance().dataArr.clear();
			TableController.getInstance().dataArr.clear();
			ChoiceGroupController.getInstance().dataArr.clear();
			ModifierController.getInstance().dataArr.clear();

			
			infogenesis_ws.getInstance().cleanConfig();
			//parse existing xml and replace all lists
			
			String tender_data=MiscUtils.getTagContent(theXML, "IGR-Tenders", true);
			ContentHandler handler=infogenesis_ws.getInstance().createNSXMLParserDelegate(Constant.LOAD_TENDER);
			// An empty section is skipped, and a parse failure is only printed, so the later
			// sections still load.
			try {
				if (tender_data.length()>0)
					Xml.parse(tender_data, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			String menu_data = MiscUtils.getTagContent(theXML, "IGR-Menus", true);
		
			handler=infogenesis_ws.getInstance().createNSXMLParserDelegate(Constant.LOAD_MENUS);
			try {
				if (menu_data.length()>0)
					Xml.parse(menu_data, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			String ctypes = MiscUtils.getTagContent(theXML, "IGR-CheckTypes", true);
			handler=infogenesis_ws.getInstance().createNSXMLParserDelegate(Constant.LOAD_CHECK_TYPE);
			try {
				if (ctypes.length()>0)
					Xml.parse(ctypes, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}

			SessionController sess = SessionController.getInstance();
			
			String seats_data=MiscUtils.getTagContent(theXML, "PromptSeats", false);
			sess.config.prompt_seats=seats_data;

			String mods_data=MiscUtils.getTagContent(theXML, "Modifiers-Screen-ID", false);
			sess.config.Modifiers_Screen_ID=mods_data;
			String choices_data=MiscUtils.getTagContent(theXML, "ChoiceGroups-Screen-ID", false);
			sess.config.ChoiceGroups_Screen_ID=choices_data;
			
			// Records MenuController's activeIdx, as left after the menu section was parsed, as
			// the primary menu id; for example index 2 becomes "2". saveConfig then persists these
			// settings.
			sess.config.primary_menu_id=""+MenuController.getInstance().activeIdx;
			sess.saveConfig();
						
		}
		
	}

	public void parseHydeConfig(String theXML) {

		IGROAMApplication.log(getClass().getSimpleName(), "PARSE HYDE XML FOR MENUS CONFIG: "+theXML);
		// Only the HYDE menu list is replaced; the other controllers' lists are left as they are.
		HYDEMenuController.getInstance().dataArr.clear();
		
		String menu_data = MiscUtils.getTagContent(theXML, "IGR-Menus", true);
		ContentHandler handler=infogenesis_ws.getInstance().createNSXMLParserDelegate(Constant.LOAD_HYDE_MENUS);
		try {
			if (menu_data.length()>0)
				Xml.parse(menu_data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
		
	}

	public static void parse2(String theXML) {
		MiscUtils.storeConfig(theXML);		
	}
	public static void parseFloorConfig(String theXML) {
		// Section records are cleared first. The poolfloor section is then parsed by the
		// LOAD_SECTION delegate, and a failure only prints its trace.
		SectionController.getInstance().dataArr.clear();
		
		String tender_data=MiscUtils.getTagContent(theXML, "poolfloor", true);
		ContentHandler handler=infogenesis_ws.getInstance().createNSXMLParserDelegate(Constant.LOAD_SECTION);
		try {
			if (tender_data.length()>0)
				Xml.parse(tender_data, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	
	
	

}
