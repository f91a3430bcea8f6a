/*
 * Keeps the choice groups parsed from XML and answers lookups over them: by choice id, by menu
 * item, and the drink-prep set widened with the global groups that NewCheckController supplies. A
 * choicegroup-data start tag builds the group from its attributes, and minimum-choices and
 * maximum-choices children fill in its limits. The closing tag appends the group to dataArr.
 * resetQty clears the quantities kept on each group's modifiers.
 */
package com.welverex.android.tablet_generic.controller;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.data.ChoiceGroupObj;
import com.welverex.android.tablet_generic.data.DatabaseController;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.MenuObj;
import com.welverex.android.tablet_generic.data.ModifierObj;
import com.welverex.android.tablet_generic.uis.NewCheckController;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ChoiceGroupController extends AppController {
    private static AppController instance;
    public ChoiceGroupObj activeObj;
    public int activeIdx;
	public int temp_activeIdx;
	public int addMore;

    protected ChoiceGroupController(){
        aObject = new ChoiceGroupObj();
        activeIdx=-1;
		load();
    }



	@Override
	public void saveAll(DatabaseController db) {
		
	}

	/**
	 * Appends, in place, the choice id of each global choice group not already in the given list,
	 * and returns that same list. When NewCheckController has no instance, the list comes back
	 * unchanged.
	 */
	public List<String> addGlobalMods(List<String> choices) {
		NewCheckController newcc = NewCheckController.getInstance();
		ArrayList<IGROAMObj> g_choices;
		
		if (newcc!=null){
			g_choices = newcc.getGlobalChoiceGroups();
			for (int i=0;i<g_choices.size();i++){
				ChoiceGroupObj array_element = (ChoiceGroupObj)g_choices.get(i);
				if (!choices.contains(array_element.choice_id)){
					choices.add(array_element.choice_id);
					IGROAMApplication.log(getClass().getSimpleName(), "DRIP PREP CHOICES: ADD "+array_element.choice_id);
				}
				
			}
			
		}else{
			IGROAMApplication.log(getClass().getSimpleName(), "newController is NULL ");
		}
		return choices;
	}

	/**
	 * Collects, without duplicates, the choice id of every group whose button text contains "drink
	 * prep" in any case, such as "Hot Drink Prep". It then adds the global groups.
	 */
	public List<String> getDrinkDrep() {
		ArrayList<String> choices = new ArrayList<String>();
		for (int i=0;i<dataArr.size();i++){
			ChoiceGroupObj cgo = (ChoiceGroupObj) dataArr.get(i);
			if (cgo.button_text.toLowerCase().indexOf("Drink Prep".toLowerCase()) > -1){

				if (!choices.contains(cgo.choice_id))
					choices.add(cgo.choice_id);
			}
		}
		addGlobalMods(choices);
		
		return choices;
	}



	public void resetQty() {
		for (int i=0;i<dataArr.size();i++){
			ChoiceGroupObj array_element = (ChoiceGroupObj)dataArr.get(i);
			for (int j=0;j<array_element.modifiers.size();j++){
				ModifierObj modif = (ModifierObj) array_element.modifiers.get(j);
				modif.qty = 0;
			}
		}
		
	}

    @Override
    public void load(){

    }
	@Override
	public void processEndElement(String uri, String localName, String qName) {
		if (localName.equalsIgnoreCase("choicegroup-data")){
			dataArr.add(activeObj);
		}

		if (localName.equalsIgnoreCase("minimum-choices")){
			// Integer.parseInt throws on empty or non-numeric text. These limits are written to
			// the group opened by the enclosing choicegroup-data tag.
			activeObj.min_choice = Integer.parseInt(currentElementValue);
		}
		if (localName.equalsIgnoreCase("maximum-choices")){
			activeObj.max_choice = Integer.parseInt(currentElementValue);
		}
		if (localName.equalsIgnoreCase("hoicegroup-data-response-Body")){
		}
	}	
	
	
	@Override
	public void processStartElement(String uri, String localName, String name,
			Attributes attributes) {
		if (localName.equalsIgnoreCase("choicegroup-data")){
			activeObj = ChoiceGroupObj.fromNSDictionary(attributes);
		}
		else if (localName.equalsIgnoreCase("modifier")){
		}


		
	}


	

	

	public static ChoiceGroupController getInstance(){
		if (instance==null){
			instance = new ChoiceGroupController();
		}
		return (ChoiceGroupController)instance;
	}
	
	
	/**
	 * Linear search comparing choice ids without regard to case; returns the first match or null.
	 */
	public ChoiceGroupObj getItem(String choice_id){
		for (int i=0;i<dataArr.size();i++){
			ChoiceGroupObj tmp= (ChoiceGroupObj) dataArr.get(i);
			if (tmp.choice_id.equalsIgnoreCase(choice_id)){
				return tmp;
			}
		}
		return null;
	}
	
	/**
	 * Resolves the menu item through MenuController, then maps its choice group ids to loaded
	 * groups in the same order, skipping ids that have no loaded group.
	 */
	public ArrayList<IGROAMObj> getChoices(MenuObj menuObj) {
		MenuObj realItem=MenuController.getInstance().getRealItem(menuObj);
		ArrayList<IGROAMObj> ret = new ArrayList<IGROAMObj>();
		for (int i=0;i<realItem.choice_groups.size();i++){
			ChoiceGroupObj tmp = getItem(realItem.choice_groups.get(i));
			if (tmp!=null){
				ret.add(tmp);
			}
		}			
		return ret;
	}

}
