/*
 * Turns the menus held by the HYDEMenuController singleton into NHMenuViewObject instances, one
 * per entry and in list order, each built with the caller's Context.
 */
package com.welverex.android.tablet_generic.uis.newhyde;

import android.content.Context;
import android.util.Log;

import com.welverex.android.tablet_generic.data.MenuObj;

import java.util.ArrayList;

public class DataUtil {
    public static ArrayList<NHMenuViewObject> getMenuViews(Context context) {
        ArrayList<NHMenuViewObject> menusList = new ArrayList<>();
        HYDEMenuController menuCtrl = HYDEMenuController.getInstance();
        Log.i(DataUtil.class.getSimpleName(), "PUT menuCtrl.dataArr: " + menuCtrl.dataArr.size());
        for (int i1 = 0; i1 < menuCtrl.dataArr.size(); i1++) {
            // Each entry of dataArr must be a MenuObj; any other type fails this cast with a
            // ClassCastException.
            MenuObj m1 = (MenuObj) menuCtrl.dataArr.get(i1);
            NHMenuViewObject menuView = new NHMenuViewObject(context, m1);
            menusList.add(menuView);
        }
        return menusList;
    }
}
