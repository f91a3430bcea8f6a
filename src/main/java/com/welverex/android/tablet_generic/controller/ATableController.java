/*
 * Supplies a fixed catalogue of table names and builds SOAP requests for table layouts. A static
 * map links each key of the form "t_<name>" to a one-element array holding that same key.
 * getAllTables walks getTableKeyOrdered, adds the "t_" prefix, looks each key up and strips the
 * prefix again, so the list holds names such as "1", "21A" and "85" in that order. The map is
 * built once and shared by all instances. The three request builders read the logged-in user from
 * SessionController and only build the request; sending it is left to the caller.
 */
package com.welverex.android.tablet_generic.controller;

import com.welverex.android.tablet_generic.data.ATableObj;
import com.welverex.android.tablet_generic.data.IGROAMObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.Attributes;

public class ATableController extends AppController {

    /**
     * Created on the first getInstance call and reused after that, with no locking.
     */
    private static ATableController instance;

    /**
     * Shared by every instance and by the static lookups; getAllTables and getTableNameByKey
     * assume it is already filled, while getTable and the constructor fill it when it is null.
     */
    private static HashMap<String, String[]> mapTable = null;

    /**
     * Each array holds the same string as its map key, so stripping the first two characters gives
     * the table's name, e.g. "t_1" becomes "1".
     */
    private static String[] t_1 = { "t_1" };

    private static String[] t_2 = { "t_2" };

    private static String[] t_3 = { "t_3" };

    private static String[] t_4 = { "t_4" };

    private static String[] t_5 = { "t_5" };

    private static String[] t_6 = { "t_6" };

    private static String[] t_7 = { "t_7" };

    private static String[] t_15 = { "t_15" };

    private static String[] t_16 = { "t_16" };

    private static String[] t_17 = { "t_17" };

    private static String[] t_18 = { "t_18" };

    private static String[] t_19 = { "t_19" };

    private static String[] t_11 = { "t_11" };

    private static String[] t_12 = { "t_12" };

    private static String[] t_13 = { "t_13" };

    private static String[] t_14 = { "t_14" };

    private static String[] t_22B = { "t_22B" };

    private static String[] t_22A = { "t_22A" };

    private static String[] t_21B = { "t_21B" };

    private static String[] t_21A = { "t_21A" };

    private static String[] t_31A = { "t_31A" };

    private static String[] t_31B = { "t_31B" };

    private static String[] t_32A = { "t_32A" };

    private static String[] t_32B = { "t_32B" };

    private static String[] t_41A = { "t_41A" };

    private static String[] t_41B = { "t_41B" };

    private static String[] t_42A = { "t_42A" };

    private static String[] t_42B = { "t_42B" };

    private static String[] t_51A = { "t_51A" };

    private static String[] t_51B = { "t_51B" };

    private static String[] t_52A = { "t_52A" };

    private static String[] t_52B = { "t_52B" };

    private static String[] t_61B = { "t_61B" };

    private static String[] t_61A = { "t_61A" };

    private static String[] t_81 = { "t_81" };

    private static String[] t_62 = { "t_62" };

    private static String[] t_63 = { "t_63" };

    private static String[] t_64 = { "t_64" };

    private static String[] t_71 = { "t_71" };

    private static String[] t_72 = { "t_72" };

    private static String[] t_73 = { "t_73" };

    private static String[] t_74 = { "t_74" };

    private static String[] t_82 = { "t_82" };

    private static String[] t_83 = { "t_83" };

    private static String[] t_84 = { "t_84" };

    private static String[] t_65B = { "t_65B" };
 

    private static String[] t_65A = { "t_65A" };
    

    private static String[] t_85 = { "t_85" };
    

    public ATableController() {
        // Built once for the class, so a second instance reuses the same map.
        if (mapTable == null) {
            mapTable = initTables();
        }

        // Must come after the map is built, since getAllTables looks every key up in mapTable.
        dataArr = getAllTables();
    }

    public static ATableController getInstance() {
        if (instance == null) {
            instance = new ATableController();
        }
        return instance;
    }
    
    public SoapObject getTableLayoutByID(String layoutID){
        // Uses namespace "SMC" with the remote method name. Properties are added in the order the
        // request lists them, and all three builders need SessionController's loginUser to be set,
        // as its fields are read directly.
        SoapObject request = new SoapObject("SMC","GetTableLayoutByID");
        request.addProperty("ClientID",SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID",SessionController.getInstance().UUID);
        request.addProperty("UserID",SessionController.getInstance().loginUser.user_id);
        // The only difference from getTableLayout is this extra layout identifier, passed through
        // as given.
        request.addProperty("LayoutID",layoutID);
        return request;
    }
    
    public SoapObject getTableLayout(){
        SoapObject request = new SoapObject("SMC","GetTableLayout");
        request.addProperty("ClientID",SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID",SessionController.getInstance().UUID);
        request.addProperty("UserID",SessionController.getInstance().loginUser.user_id);
        return request;
    }
    
    public SoapObject getTableLayoutList(){
        SoapObject request = new SoapObject("SMC","GetTableLayoutList");
        request.addProperty("ClientID",SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID",SessionController.getInstance().UUID);
        request.addProperty("UserID",SessionController.getInstance().loginUser.user_id);
        return request;
    }

    /**
     * Both XML callbacks do nothing, so a response parsed with this controller leaves dataArr as
     * the constructor built it.
     */
    @Override
    public void processStartElement(String uri, String localName,
            String name, Attributes attributes) {

    }

    @Override
    public void processEndElement(String uri, String localName, String qName) {

    }

    /**
     * The result follows getTableKeyOrdered exactly, and the method never fills mapTable itself,
     * so the map must already exist. A listed key with no map entry makes get return null and the
     * [0] access throw, so the two lists must stay in step.
     */
    public static ArrayList<IGROAMObj> getAllTables(){
        ArrayList<IGROAMObj> arr = new ArrayList<IGROAMObj>();
        //lay danh sach cac key
        
        List<String> keystable = ATableController.getTableKeyOrdered();

        // lay ten bang cua key
        for (int k = 0; k < keystable.size(); k++) {
            ATableObj tempTable = new ATableObj();
            tempTable.tableName = getTableNameByKey("t_" + keystable.get(k));
            arr.add(tempTable);

        }
        return arr;
    }

    /**
     * Defines the display order: plain numbers first, then the A/B pairs grouped by their first
     * digit, then the 6x, 7x and 8x entries; callers add the "t_" prefix before looking each value
     * up.
     */
    public static List<String> getTableKeyOrdered(){
        
        List<String> listTab = new ArrayList<String>();

        listTab.add("1");
        listTab.add("2");
        listTab.add("3");
        listTab.add("4");
        listTab.add("5");
        listTab.add("6");
        listTab.add("7");
        listTab.add("11");
        listTab.add("12");
        listTab.add("13");
        listTab.add("14");
        listTab.add("15");
        listTab.add("16");
        listTab.add("17");
        listTab.add("18");
        listTab.add("19");

        // dua vao so nho trong list
        listTab.add("21A");
        listTab.add("21B");
        listTab.add("22A");
        listTab.add("22B");

        // dua vao so nho trong list
        listTab.add("31A");
        listTab.add("31B");
        listTab.add("32A");
        listTab.add("32B");

        // dua vao so nho trong list
        listTab.add("41A");
        listTab.add("41B");
        listTab.add("42A");
        listTab.add("42B");

        // dua vao so nho trong list
        listTab.add("51A");
        listTab.add("51B");
        listTab.add("52A");
        listTab.add("52B");

        // dua vao so nho trong list
        listTab.add("61A");
        listTab.add("61B");
        listTab.add("62");
        listTab.add("63");
        listTab.add("64");

        listTab.add("65A");
        listTab.add("65B");
        
        listTab.add("71");
        listTab.add("72");
        listTab.add("73");
        listTab.add("74");
        listTab.add("81");
        listTab.add("82");
        listTab.add("83");
        listTab.add("84");
        listTab.add("85");
        
        return listTab;
    }

    /**
     * parseInt fails on null, on letters such as "21A" and on values past the int range like
     * "3000000000", and each failure leaves the result false; "12" gives true.
     */
    public static boolean isInteger(String str) {
        boolean result = false;
        try {
            Integer.parseInt(str);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    private static String getTableNameByKey(String tableName) {
        // Expects the full key, e.g. "t_22B"; the stored value is also "t_22B", so substring(2)
        // returns "22B".
        return mapTable.get(tableName)[0].substring(2);
    }

    public static ArrayList<IGROAMObj> getTable(String table) {
        // Fills the map lazily so this works even before any instance exists.
        if (mapTable == null) {
            mapTable = initTables();
        }

        // The key must include the "t_" prefix; an unknown key gives null, which
        // convertToArrayList cannot iterate. Each call returns a new list of new objects.
        return convertToArrayList(mapTable.get(table));
    }

    private static ArrayList<IGROAMObj> convertToArrayList(String[] tableNames) {
        ArrayList<IGROAMObj> rr = new ArrayList<IGROAMObj>();
        for (int i = 0; i < tableNames.length; i++) {
            ATableObj tempTable = new ATableObj();
            // Every entry gets a new ATableObj whose name is the stored string minus its first two
            // characters.
            tempTable.tableName = "" + tableNames[i].substring(2);
            rr.add(tempTable);
        }

        return rr;
    }

    public static HashMap<String, String[]> initTables() {
        // Builds a new map on every call. Keys and values are paired by hand, so a name added to
        // getTableKeyOrdered needs both a field and a put here.
        HashMap<String, String[]> hashMapName = new HashMap<String, String[]>();
        // initializing the keys //
        hashMapName.put("t_1", t_1);
        hashMapName.put("t_2", t_2);
        hashMapName.put("t_3", t_3);
        hashMapName.put("t_4", t_4);
        hashMapName.put("t_5", t_5);
        hashMapName.put("t_6", t_6);
        hashMapName.put("t_7", t_7);

        hashMapName.put("t_11", t_11);
        hashMapName.put("t_12", t_12);
        hashMapName.put("t_13", t_13);
        hashMapName.put("t_14", t_14);
        hashMapName.put("t_15", t_15);
        hashMapName.put("t_16", t_16);
        hashMapName.put("t_17", t_17);
        hashMapName.put("t_18", t_18);
        hashMapName.put("t_19", t_19);

        // 2
        hashMapName.put("t_21A", t_21A);
        hashMapName.put("t_21B", t_21B);

        hashMapName.put("t_22A", t_22A);
        hashMapName.put("t_22B", t_22B);

        // 3
        hashMapName.put("t_31A", t_31A);
        hashMapName.put("t_31B", t_31B);

        hashMapName.put("t_32A", t_32A);
        hashMapName.put("t_32B", t_32B);

        // 4
        hashMapName.put("t_41A", t_41A);
        hashMapName.put("t_41B", t_41B);

        hashMapName.put("t_42A", t_42A);
        hashMapName.put("t_42B", t_42B);

        // 5
        hashMapName.put("t_51A", t_51A);
        hashMapName.put("t_51B", t_51B);

        hashMapName.put("t_52A", t_52A);
        hashMapName.put("t_52B", t_52B);

        // 6
        hashMapName.put("t_61A", t_61A);
        hashMapName.put("t_61B", t_61B);

        hashMapName.put("t_62", t_62);
        hashMapName.put("t_63", t_63);
        hashMapName.put("t_64", t_64);

        hashMapName.put("t_65A", t_65A);
        hashMapName.put("t_65B", t_65B);
        
        hashMapName.put("t_71", t_71);
        hashMapName.put("t_72", t_72);
        hashMapName.put("t_73", t_73);
        hashMapName.put("t_74", t_74);

        hashMapName.put("t_81", t_81);
        hashMapName.put("t_82", t_82);
        hashMapName.put("t_83", t_83);
        hashMapName.put("t_84", t_84);

        hashMapName.put("t_85", t_85);
       
        
        return hashMapName;
    }

}
