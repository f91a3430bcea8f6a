/*
 * Parses job codes from XML and replaces the stored job-code table with them, in the same way as
 * the employee parser. The response body start tag empties dataArr, and each jobcode element
 * becomes a JobcodeObj filled from its id, description and button-text children. The object is
 * appended when the element closes.
 */
package com.welverex.android.tablet_generic.controller;

import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.JobcodeObj;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class JobCodeController extends AppController {
	private static AppController instance;
	int activeIdx;
	JobcodeObj activeObj;
	protected JobCodeController() {
		aObject = new JobcodeObj();
		
	}

	
	public static AppController getInstance() {
		if (instance==null){
			instance = new JobCodeController();
		}
		return instance;
	}


	
	@Override
	public void processEndElement(String uri, String localName, String qName) {
		if (localName.equalsIgnoreCase("jobcode-id")){
			activeObj.jobcode_id=currentElementValue;
		}
		if (localName.equalsIgnoreCase("jobcode-description")){
			activeObj.jobcode_description=currentElementValue;
		}		
		if (localName.equalsIgnoreCase("jobcode-button-text")){
			activeObj.jobcode_button_text=currentElementValue;
		}		

		if (localName.equalsIgnoreCase("jobcode")){
			dataArr.add(activeObj);
		}			
		
		if (localName.equalsIgnoreCase("jobcode-data-response-Body")){
			// Runs once the whole list is read: the table is emptied, then each parsed job code is
			// inserted with its own database connection.
			deleteAll();
			saveAll();
		}					
	}	
	
	
	@Override
	public void processStartElement(String uri, String localName, String name,
			Attributes attributes) {
		if (localName.equalsIgnoreCase("jobcode")){
			activeObj = new JobcodeObj(); 
		}
		if (localName.equalsIgnoreCase("jobcode-data-response-Body")){
			if (dataArr==null){
				dataArr = new ArrayList<IGROAMObj>();
			}else{
				dataArr.clear();
			}
		}
	}

	

	

}
