/*
 * Parses a modifier-data response into a list of ModifierObj. The body start clears the list, each
 * modifier-data start creates activeObj, the child element ends fill its fields, and the
 * modifier-data end appends it. The body end calls deleteAll and then saveAll. MenuController also
 * adds modifiers to this same dataArr while parsing menus.
 */
package com.welverex.android.tablet_generic.controller;

import com.welverex.android.tablet_generic.data.ModifierItemObj;
import com.welverex.android.tablet_generic.data.ModifierObj;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class ModifierController extends AppController{
    public ModifierItemObj m_activeObj;
    public ModifierObj activeObj;
    public int activeIdx;
    private static AppController _instance = null;

    protected ModifierController(){
        super();
        aObject = new ModifierObj();
        load();
    }

    public static ModifierController getInstance() {
        if (_instance == null) {
            _instance = new ModifierController();
        }
        return (ModifierController)_instance;
    }
    @Override
    public void processEndElement(String namespaceURI, String localName, String qName) {
        if (localName.equalsIgnoreCase("modifier-id")) {
            // These handlers assume a modifier-data start already created activeObj.
            activeObj.modifier_id = currentElementValue;
        }
        if (localName.equalsIgnoreCase("modifier-button-text")) {
            activeObj.modifier_button_text  = currentElementValue;
        }
        if (localName.equalsIgnoreCase("modifier-description")) {
            activeObj.modifier_description = currentElementValue;
        }
        if (localName.equalsIgnoreCase("choicegroup-id")) {
           activeObj.choicegroup_id = currentElementValue;
        }
        if (localName.equalsIgnoreCase("modifier-data")) {
            // Appended without a duplicate check.
            dataArr.add(activeObj);
        }
        if (localName.equalsIgnoreCase("modifier-data-response-Body")) {
            // deleteAll runs before saveAll, so the list just parsed is what saveAll receives.
            deleteAll();
            saveAll();
        }
    }

    @Override
    public void processStartElement(String namespaceURI, String localName, String name, Attributes atts) {
        if (localName.equalsIgnoreCase("modifier-data")) {
            activeObj = new ModifierObj();
        }
        if (localName.equalsIgnoreCase("modifier-data-response-Body")) {
            if (dataArr == null) {
                dataArr = new ArrayList<>();
            } else {
                dataArr.clear();
            }
        }
    }
    /**
     * First case-insensitive match on modifier_id, or null.
     */
    public ModifierObj getItem(String modifier_id){
        ModifierObj object;
        for (int ir=0; ir < dataArr.size(); ir++){
            object = (ModifierObj) dataArr.get(ir);
            if (object.modifier_id.equalsIgnoreCase(modifier_id)) {
                return object;
            }
        }
        return null;
    }
}
