/*
 * Parses an employee list from XML and replaces the stored employee table with it. The response
 * body start tag empties dataArr, and each employee element becomes one EmployeeObj filled from
 * its id and name children. The closing body tag writes the full list to the database.
 */
package com.welverex.android.tablet_generic.controller;

import com.welverex.android.tablet_generic.data.EmployeeObj;
import com.welverex.android.tablet_generic.data.IGROAMObj;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class EmployeeController extends AppController {
	private static AppController instance;
	int activeIdx;
	EmployeeObj activeObj;
	protected EmployeeController() {
		aObject = new EmployeeObj();
		load();
	}

	public static AppController getInstance() {
		if (instance==null){
			instance = new EmployeeController();
		}
		return instance;
	}


	
	@Override
	public void processEndElement(String uri, String localName, String qName) {
		if (localName.equalsIgnoreCase("employee-id")){
			activeObj.employee_id=currentElementValue;
		}
		if (localName.equalsIgnoreCase("employee-name")){
			activeObj.employee_name=currentElementValue;
		}		
		

		if (localName.equalsIgnoreCase("employee")){
			dataArr.add(activeObj);
		}			
		
		if (localName.equalsIgnoreCase("employee-data-response-Body")){
			// Deleting first leaves the table holding exactly the parsed list. Each of these calls
			// opens and closes its own DatabaseController.
			deleteAll();
			saveAll();
		}					
	}	
	
	
	@Override
	public void processStartElement(String uri, String localName, String name,
			Attributes attributes) {
		if (localName.equalsIgnoreCase("employee")){
			activeObj = new EmployeeObj(); 
		}
		if (localName.equalsIgnoreCase("employee-data-response-Body")){
			if (dataArr==null){
				dataArr = new ArrayList<IGROAMObj>();
			}else{
				dataArr.clear();
			}
		}
	}

	

	

}
