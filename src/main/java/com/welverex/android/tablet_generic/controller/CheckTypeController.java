/*
 * Holds check types parsed from XML. An IGR-CheckTypes start tag empties dataArr, and each
 * check-type-data element builds one CheckTypeObj whose id and name come from its child elements.
 * The object is appended when that element closes. Its saving, deleting and loading overrides do
 * nothing, so check types are kept only in memory.
 */
package com.welverex.android.tablet_generic.controller;

import com.welverex.android.tablet_generic.data.CheckTypeObj;
import com.welverex.android.tablet_generic.data.DatabaseController;
import com.welverex.android.tablet_generic.data.IGROAMObj;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class CheckTypeController extends AppController {
	private static AppController instance;
	public CheckTypeObj activeObj;
	public int activeIdx;
	
	protected CheckTypeController(){
		aObject = new CheckTypeObj();
		load();
	}
	
	public static CheckTypeController getInstance(){
		if (instance==null){
			instance = new CheckTypeController();
		}
		return (CheckTypeController)instance;
	}
	
	
	public void saveAll(DatabaseController db) {
	}
	public void deleteAll() {
	}

	public void load() {
	}
	@Override
	public void processEndElement(String uri, String localName, String qName) {
		if (localName.equalsIgnoreCase("check-type-id")){
			activeObj.check_type_id=currentElementValue;
		}
		if (localName.equalsIgnoreCase("check-type-name")){
			activeObj.check_type_name=currentElementValue;
		}		
		
		if (localName.equalsIgnoreCase("check-type-data")){
			dataArr.add(activeObj);
		}			
		
		if (localName.equalsIgnoreCase("IGR-CheckTypes")){
			
		}	
	}	
	
	
	@Override
	public void processStartElement(String uri, String localName, String name,
			Attributes attributes) {
		if (localName.equalsIgnoreCase("check-type-data")){
			activeObj = new CheckTypeObj(); 
		}
		if (localName.equalsIgnoreCase("IGR-CheckTypes")){
			if (dataArr==null){
				dataArr = new ArrayList<IGROAMObj>();
			}else{
				dataArr.clear();
			}
		}
	}

	/**
	 * Returns the index of the first check type whose name contains the given text, ignoring case;
	 * for example "bar" matches "Main Bar". When nothing matches it returns 0, the same value as a
	 * match on the first entry.
	 */
	public int getCheckType(String string) {
		int ret=0;
		for (int i=0;i<dataArr.size();i++){
			CheckTypeObj chk = (CheckTypeObj) dataArr.get(i);
			if (chk.check_type_name.toLowerCase().indexOf(string.toLowerCase())>=0){
				return i;
			}
		}
		return ret;
	}

}
