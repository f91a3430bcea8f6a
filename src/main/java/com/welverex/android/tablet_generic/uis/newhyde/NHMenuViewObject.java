/*
 * Button that shows one MenuObj on the grid and, when tapped, drives the HYDE activity through the
 * static click method. The constructor defaults the background to "drawable/blue" and keeps the
 * first background in orginal_background. If the object matches HYDEMenuController's active menu,
 * it draws the button red and updates the items bar. click sets the active menu in both
 * controllers and shows its items. It opens the bottle sub-menus for screen "3253" or names
 * containing "Bottle Liquor", then rebuilds all menu buttons and hides the bar modifiers.
 */
package com.welverex.android.tablet_generic.uis.newhyde;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.data.MenuObj;

public class NHMenuViewObject extends Button {
	
	public MenuObj igrObj;
	String original_bg;
	public NHMenuViewObject(Context context) {
		super(context);
		this.setPadding(0, 0, 0, 0);
	}
	
	public NHMenuViewObject(Context context, final MenuObj igrObj){
		super(context);
		this.igrObj = igrObj;
		if (igrObj.background == null)
			igrObj.background = "drawable/blue";
		// Later constructions restore the remembered background, so a red highlight from an
		// earlier build is dropped once the menu is no longer active.
		if (igrObj.orginal_background == null) {
			igrObj.orginal_background = igrObj.background;
		} else {
			igrObj.background = igrObj.orginal_background;
		}
		original_bg = new String(igrObj.background);
		this.setPadding(0, 0, 0, 0);
		
		if (HYDEMenuController.getInstance().getActiveMenu(false) != null && igrObj.screen_id.equalsIgnoreCase(HYDEMenuController.getInstance().getActiveMenu(false).screen_id)) {
			igrObj.background = "drawable/red";
			((IGROAMTabletActivity_HYDE) IGROAMTabletActivity_HYDE.getInstance()).setBarItemText(HYDEMenuController.getInstance().getActiveMenu(false));
		}
		 
		this.setBackgroundResource(getResources().getIdentifier(igrObj.background,null,getContext().getPackageName()));
		this.setText(igrObj.name);
		this.setTextColor(Color.WHITE);
		this.setTextSize(20.0F);
		setOnClickListener(new OnClickListener() {
			public void onClick(View field) {
				click(igrObj);
			}
		});
	}
	


	@Override
	public boolean performClick() {
		return super.performClick();
	}
	
	public static void click(MenuObj igrObj){
		IGROAMApplication.log("", "You clicked me:"+igrObj.screen_id);
		
		MenuController.getInstance().setActiveObj(igrObj);
		((IGROAMTabletActivity_HYDE)IGROAMTabletActivity_HYDE.getInstance()).showScreenItem(((IGROAMTabletActivity_HYDE)IGROAMTabletActivity_HYDE.getInstance()).layoutItems,igrObj);
		
		if(igrObj.screen_id.equalsIgnoreCase("3253") || igrObj.screen_name.contains("Bottle Liquor")){
			((IGROAMTabletActivity_HYDE)IGROAMTabletActivity_HYDE.getInstance()).showSubMenu();
		}
		
		// Set after showScreenItem, which had stored the real item there, so the tapped object is
		// what refreshMenus compares against when it rebuilds and re-highlights the buttons.
		HYDEMenuController.getInstance().setActiveObj(igrObj);
		((IGROAMTabletActivity_HYDE)IGROAMTabletActivity_HYDE.getInstance()).refreshMenus();
		((IGROAMTabletActivity_HYDE)IGROAMTabletActivity_HYDE.getInstance()).setBarItemText(igrObj);
		((IGROAMTabletActivity_HYDE)IGROAMTabletActivity_HYDE.getInstance()).layoutItems.setVisibility(View.VISIBLE);
		((IGROAMTabletActivity_HYDE)IGROAMTabletActivity_HYDE.getInstance()).hideBarMods();
		((IGROAMTabletActivity_HYDE)IGROAMTabletActivity_HYDE.getInstance()).is_start_drink_prep=false;
	}
}
