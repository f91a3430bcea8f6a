/*
 * Lays out menu buttons, sub-menus and screen items on a cell grid inside RelativeLayouts, and
 * lets the user swipe between a check-detail page and the main menu page. buildViewPager inflates
 * both pages and draws the top menus. It also installs a page listener that swaps the shared
 * controller field and refreshes whichever page is now shown. Menu taps come back here through
 * NHMenuViewObject.click, which sets the active menu, redraws items and menus, and updates the
 * items bar. Every grid placement goes through putObject, which turns 1-based column, row and span
 * values into pixel sizes and margins from the objWITH and objHEIGH cell size that showMenus
 * computes.
 */
package com.welverex.android.tablet_generic.uis.newhyde;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.controller.ModifierController;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.MenuObj;
import com.welverex.android.tablet_generic.data.ScreenItemObj;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.uis.DialogCheckSetting;
import com.welverex.android.tablet_generic.uis.IGROAMTabletActivity;
import com.welverex.android.tablet_generic.uis.ItemListController;
import com.welverex.android.tablet_generic.uis.NewCheckController;
import com.welverex.android.tablet_generic.uis.ScreenViewController;
import com.welverex.android.tablet_generic.uis.ViewCheckControllor;
import com.welverex.android.tablet_generic.uis.adapter.AwesomePagerAdapter;

import java.util.ArrayList;

public class IGROAMTabletActivity_HYDE extends IGROAMTabletActivity {
	public RelativeLayout layoutMenus, layoutItems;
	private RelativeLayout.LayoutParams params;
	public LinearLayout layoutModifiers;
	public LinearLayout layout_footer_bar1,layout_footer_bar2;
	/**
	 * Replaced with a new list on each getSubMenus call.
	 */
	ArrayList<NHMenuViewObject> listSubMenus;
	private TextView  barMenus,barModifer;
	private LinearLayout layout_bar_modifiers;
	public TextView barItems;
	
	public BaseAdapter adapterItems;
	public NewHydeSItemAdapter newhydeSItemAdapter;
	public GridView gridItems;
	/**
	 * Reset to false when the check page is selected and on every menu tap.
	 */
	public boolean is_start_drink_prep = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// buildViewPager looks up the pager with findViewById, so it is called only after
		// super.onCreate has run.
		buildViewPager();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void loadDataAtFirst() {
		// Clears the active modifier and screen item held in the singletons, so a fresh load
		// starts with nothing selected; NewHydeGlobalModAdapter then hides every quantity badge.
		ModifierController.getInstance().activeObj = null;
		HYDEMenuController.getInstance().activeSItem = null;
		IGROAMApplication.log(getClass().getSimpleName(), "LOAD DTA AT FIRST: ");
		controller = new NewCheckController(this);
			// The value left in controller is the HydeNewCheckController singleton bound to this
			// activity.
			controller = HydeNewCheckController.getInstance(instance);
		loadGlobalModifier();
	}

	public  void hideBarMods(){
		// Besides hiding both modifier views, this clears the inherited is_show_drink_drep flag.
		is_show_drink_drep = false;
		layoutModifiers.setVisibility(View.GONE);
		layout_bar_modifiers.setVisibility(View.GONE);
		IGROAMApplication.log(getClass().getSimpleName(), "HIDE BAR MODS");
	}
	
	public void showBarMods(){
		layoutModifiers.setVisibility(View.VISIBLE);
		IGROAMApplication.log(getClass().getSimpleName(), "SHOW BAR MODS");
		layout_bar_modifiers.setVisibility(View.VISIBLE);
	}
	
	private void loadGlobalModifier(){
	}
  @Override
    protected void buildContent() {
      super.buildContent();
  }
  /**
   * Empties the item area and records the real menu object, resolved through
   * MenuController.getRealItem, as HYDEMenuController's active object. If no real item is found, a
   * dialog names the screen id; otherwise a new ScreenViewController is created over the main
   * screen view.
   */
  public void showScreenItem(RelativeLayout layoutItems, MenuObj menuObj){
    layoutItems.removeAllViews();
    layoutItems.refreshDrawableState();
    HYDEMenuController.getInstance().setActiveObj(MenuController.getInstance().getRealItem(menuObj));
    MenuObj real_menuObj = MenuController.getInstance().getRealItem(menuObj);
    if(real_menuObj == null){
        ViewUtils.showOkDialog(this, "CAN NOT FIND MENU: "+menuObj.screen_id);
    } else {
        controller = new ScreenViewController(viewMainscreen);
    }
    
  }
  
  /**
   * Builds each item view from NewHydeSItemAdapter with no recycled view or parent, then places it
   * at its column, row and span. Every element of menu_items must be a ScreenItemObj or the cast
   * throws ClassCastException. Cell size is whatever the latest showMenus call left in objWITH and
   * objHEIGH.
   */
  public void showScreenItemDrinkPrep(RelativeLayout layoutItems, MenuObj menuObj){
		layoutItems.removeAllViews();
		layoutItems.refreshDrawableState();
		ArrayList<IGROAMObj> listSItems = menuObj.menu_items;
		newhydeSItemAdapter = new NewHydeSItemAdapter(instance, listSItems);
		for (int count = 0; count < listSItems.size(); count++) {
			ScreenItemObj obj = (ScreenItemObj) listSItems.get(count);
			View itemView = newhydeSItemAdapter.getView(count, null, null);
			putObject(layoutItems, itemView, obj.column,
					obj.row,
						obj.spanx,
						obj.spany);
		}
		IGROAMApplication.log(getClass().getSimpleName(), "SHOW ITEMS: "+menuObj.screen_name);
		layoutItems.refreshDrawableState();
	}
	
	@Override
	public void buildViewPager() {
		LayoutInflater factory = LayoutInflater.from(instance);
		// Both pages are inflated without a parent because AwesomePagerAdapter hosts them as
		// pages.
		viewMainscreen = factory.inflate(R.layout.newhyde_main_menus, null);
		viewOpenCheck = factory.inflate(R.layout.check_detail, null);
		layoutMenus = viewMainscreen.findViewById(R.id.hb_header_menus);
		layoutItems = viewMainscreen
				.findViewById(R.id.item_areas);
		layoutModifiers = viewMainscreen
				.findViewById(R.id.layout_modifiers);
		layout_bar_modifiers = viewMainscreen.findViewById(R.id.layout_bar_modifiers);
		// Must follow the lookups of layoutModifiers and layout_bar_modifiers, which it
		// dereferences; the modifier panels start hidden.
		hideBarMods();
		barMenus = viewMainscreen.findViewById(R.id.bar_menus);
		barItems = viewMainscreen.findViewById(R.id.bar_items);
		barModifer = viewMainscreen.findViewById(R.id.bar_modifiers);
		gridItems = viewMainscreen.findViewById(R.id.gridItems);
		barMenus.setOnClickListener(this);
		barModifer.setOnClickListener(this);
		
		// Drawing the top menus also sets objWITH and objHEIGH before anything else is positioned.
		showMenus(layoutMenus, DataUtil.getMenuViews(this));
		// Replaying the click for the active menu redraws its items and re-highlights its button.
		if(MenuController.getInstance().getActiveMenu() != null)
			NHMenuViewObject.click(MenuController.getInstance().getActiveMenu());
		
		// Index 0 is the check page and index 1 the main screen; setCurrentItem and the page
		// listener depend on this order.
		ArrayList<View> listView = new ArrayList<View>();
		listView.add(viewOpenCheck);
		listView.add(viewMainscreen);
		
		pagerViewAdapter = new AwesomePagerAdapter(listView);
		pagerViewSlide = findViewById(R.id.awesomepager);
		pagerViewSlide.setAdapter(pagerViewAdapter);
		// LOAD_CHECK_DETAIL is a one-shot request: the pager opens on the check page once, then
		// the flag is cleared so later builds open on the main screen.
		if(IGROAMApplication.getInstance().LOAD_CHECK_DETAIL){
			controller = ViewCheckControllor.getInstance(viewOpenCheck);
			pagerViewSlide.setCurrentItem(0);
			
			pageSelectedIndex = 0;
			IGROAMApplication.getInstance().LOAD_CHECK_DETAIL = false;
		} else {
			pagerViewSlide.setCurrentItem(1);
			pageSelectedIndex = 1;
		}
		
		showHideFooter();
		
		pagerViewSlide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int pageIndex) {
				// Stored first so that showHideFooter at the end of this method sees the new page.
				pageSelectedIndex = pageIndex;
				if (pageIndex == 0) {
					controller = ViewCheckControllor.getInstance(viewOpenCheck);
					ViewCheckControllor.getInstance().refresh();
					is_start_drink_prep=false;
					pagerViewAdapter.finishUpdate(viewOpenCheck);
				} else if (pageIndex == 1) {
					// When leaving for the main page, the static check adapter is dropped whenever
					// a ViewCheckControllor instance exists.
					if(ViewCheckControllor.getInstance() != null){
						IGROAMApplication.log(getClass().getSimpleName(), "ViewCheckControllor.getInstance().adapter = null");
						ViewCheckControllor.adapter = null;
					} else {
						IGROAMApplication.log(getClass().getSimpleName(), "ViewCheckControllor.getInstance().adapter no set null");
					}
					// Reads MenuController's activeObj.screen_id when an active menu exists.
					showSubMenusAtStart();
					// ScreenViewController has no instance until showScreenItem creates one for a
					// menu that was found.
					if(ScreenViewController.getInstance() != null){
						ScreenViewController.getInstance().refreshItems();
					}
					refreshScreenItemNMods();
					pagerViewAdapter.finishUpdate(viewMainscreen);
					
				}
				showHideFooter();

			}
		});
		
	
	}
	
	public void refreshScreenItemNMods(){
		if(ItemListController.getInstance() != null)
			ItemListController.getInstance().refreshItemModifier();
	}

	private void refreshDrinkPrep(){ 
	}
	
	/**
	 * A null menu hides the bar; otherwise a menu with screen_name "Beer" gives the label "Beer
	 * Items".
	 */
	public void setBarItemText(MenuObj igrObj){
	  if(igrObj == null){
	    barItems.setVisibility(View.GONE);
	  } else {
	    barItems.setVisibility(View.VISIBLE);
	    barItems.setText(igrObj.screen_name+" Items");
	  }
	}
	public void setBarText(String text){
	  if(text == null){
	    barItems.setVisibility(View.GONE);
	  } else {
	    barItems.setVisibility(View.VISIBLE);
	    barItems.setText(text);
	  }
	}
	@Override
	public void showDrinkPrep() {
		super.showDrinkPrep();
		IGROAMApplication.log(getClass().getSimpleName(), "SHOW DRINK PREP");
		if(is_show_drink_drep){
			showBarMods();
		} else {
			hideBarMods();
		}
	}
	
	private void showMenusAfterHideDrinkPrep() {
		if(HYDEMenuController.getInstance().rememberBackObj != null)
		NHMenuViewObject.click(HYDEMenuController.getInstance().rememberBackObj);
		
		if(HYDEMenuController.getInstance().rememberBackSItem != null && HYDEMenuController.getInstance().rememberBackSItem.choice_groups.size() > 0){
			layout_bar_modifiers.setVisibility(View.VISIBLE);
		}
	}
	
	public void refreshMenus(){
		showMenus(layoutMenus, DataUtil.getMenuViews(IGROAMTabletActivity_HYDE.getInstance()));
		updateMenuFooter();
	}
	
	/**
	 * Sub-menus appear in the item area only when the active menu's screen id equals "3253",
	 * ignoring case.
	 */
	public void showSubMenusAtStart() {
		if(MenuController.getInstance().activeObj != null
				&& MenuController.getInstance().activeObj.screen_id.equalsIgnoreCase("3253")){
			layoutItems.setVisibility(View.VISIBLE);
			showMenus(layoutItems, getSubMenus());
         
		}
	}

	public void updateMenuFooter(){
		// The drawable is resolved by name at runtime; getIdentifier returns 0 for an unknown
		// name.
		btnNewCheck.setBackgroundResource(getResources().getIdentifier("drawable/footer_color", null,getPackageName()));
	}
	  
	/**
	 * Builds the ten locally defined bottle menus each call. initAMenuObj takes row before column,
	 * so the first entry sits at row 1, column 1, two cells wide and one cell high.
	 */
	public ArrayList<NHMenuViewObject> getSubMenus(){
		listSubMenus = new ArrayList<NHMenuViewObject>();
		if(listSubMenus.size() >0)
			return listSubMenus;
		
		listSubMenus.add(new NHMenuViewObject(instance,initAMenuObj("3260","Vodka Bottle",
				"drawable/blue_beer",1,1,2,1)));
		listSubMenus.add(new NHMenuViewObject(instance,initAMenuObj("3259","Tequilla Bott",
				"drawable/blue_beer",1,3,2,1)));
		listSubMenus.add(new NHMenuViewObject(instance,initAMenuObj("3290","Champ Bottle",
				"drawable/blue_beer",1,5,2,1)));
		
		listSubMenus.add(new NHMenuViewObject(instance,initAMenuObj("3254","Brandy/CognBt",
				"drawable/blue_beer",2,1,1,1)));
		
		listSubMenus.add(new NHMenuViewObject(instance,initAMenuObj("3261","Bourbn/WhkyBt",
				"drawable/blue_beer",2,2,1,1)));
		
		listSubMenus.add(new NHMenuViewObject(instance,initAMenuObj("3256","Gin Bottle",
				"drawable/blue_beer",2,3,1,1)));
		
		listSubMenus.add(new NHMenuViewObject(instance,initAMenuObj("3258","Scotch Bottle",
				"drawable/blue_beer",2,4,1,1)));
		
		listSubMenus.add(new NHMenuViewObject(instance,initAMenuObj("3257","Rum Bottle",
				"drawable/blue_beer",2,5,1,1)));
		
		listSubMenus.add(new NHMenuViewObject(instance,initAMenuObj("3255","Cordial Bottl",
				"drawable/blue_beer",2,6,1,1)));
		
		listSubMenus.add(new NHMenuViewObject(instance,initAMenuObj("3844","Bottle Half",
				"drawable/blue_beer",3,5,2,1)));
		
		return listSubMenus;
	}
	
	  /**
	   * Creates a menu entry whose name and screen_name are the same text, marked is_local_xml.
	   */
	  private MenuObj initAMenuObj(String screen_id, String screen_name, String background, int row, int column, int spanx, int spany){
	    MenuObj menu = new MenuObj();
	    menu.screen_id = screen_id;
	    menu.name = screen_name;
      menu.screen_name = screen_name;
	    menu.background = background;
	    menu.row = row;
	    menu.column = column;
	    menu.spanx = spanx;
	    menu.spany = spany;
	    menu.is_local_xml= true;
	    return menu;
	  }
	
	public void showSubMenu() {
		showMenus(layoutItems, getSubMenus());
	}
	
	/**
	 * Views whose column or row is 0 or less are skipped rather than placed.
	 */
	public void showMenus(RelativeLayout layout, ArrayList<NHMenuViewObject> listObj) {
		IGROAMApplication.log(getClass().getSimpleName(), "showMenus of list object:"+listObj.size());
		if (layout.getChildCount() > 0) {
			layout.removeAllViews();
		}
		// Integer division: with screenX 1280 and column 8, objWITH is 160. Any remainder pixels
		// are left unused at the right and bottom edges. These fields stay in effect for later
		// putObject calls.
		objWITH = screenX / column;
		objHEIGH = screenY / row;
		for (int jj = 0; jj < listObj.size(); jj++) {
			NHMenuViewObject obj = listObj.get(jj);
			if(obj.igrObj.column >0 && obj.igrObj.row>0){
			  IGROAMApplication.log(getClass().getSimpleName(), "PUT OBJECT: "+jj);
		      putObject(layout, obj, obj.igrObj.column, obj.igrObj.row,  obj.igrObj.spanx, obj.igrObj.spany);
			} 
		}
		layout.refreshDrawableState();
	}

    @Override
    public void refreshItemNGMods() {
         if(MenuController.getInstance().getActiveMenu() != null){
             showScreenItem(layoutItems, MenuController.getInstance().getActiveMenu());
         }
         if (ItemListController.getInstance() != null)
             ItemListController.getInstance().refreshItemModifier();
    }

    /**
     * Spans of 0 or less become 1, so every placed view is at least one cell.
     */
    private int getVal(int val) {
        if (val <= 0)
            return 1;
        return val;
    }

    /**
     * Put a view into the grid at the right position.
     * 
     * @param layout
     * @param view
     * @param columnX
     *            x
     * @param rowY
     *            y
     * @param spanX
     *            number of X will be expand to
     * @param spanY
     *            number of Y will be expand to
     */
    public void putObject(RelativeLayout layout, View view, int columnX, int rowY,
            int spanX, int spanY) {
        spanX = getVal(spanX);
        spanY = getVal(spanY);
        // With objWITH 160 and objHEIGH 100, column 3, row 2 and span 2 by 1 give a 320x100 view
        // with left margin 320 and top margin 100.
        params = new RelativeLayout.LayoutParams(objWITH * spanX, objHEIGH * spanY); 
        params.leftMargin = objWITH * (columnX - 1);
        params.topMargin = objHEIGH * (rowY -1);
        
        layout.addView(view, params);
    }

    private  void showHideView(View view){
    	// Toggles between GONE and VISIBLE; an INVISIBLE view is left as it is.
    	if(view.getVisibility() == View.GONE){
    		view.setVisibility(View.VISIBLE);
    	}  else if(view.getVisibility() == View.VISIBLE){
    		view.setVisibility(View.GONE);
    	}
    }
    
  
    	private void viewChecks(){
    		pagerViewSlide.setCurrentItem(0);
    	}
    	
  @Override
    public void onClick(View field) {
      // Base handling runs first, then is_do_pre_auth is reset before dispatching on which view
      // was tapped. The email dialog opens only when orderCtrl has an active object.
      super.onClick(field);
      is_do_pre_auth = false;
      if(field == textTable){
          if(orderCtrl.activeObj != null)
          new DialogCheckSetting().showEmailDialog(instance);
      }  else if(field == textCheckID){
        viewChecks();
      } else if(field == textOpenTime){
        gotoTable();
      }
      else if(field == barMenus){
        showHideView(layoutMenus);
      } else if(field == barModifer){
      	showHideView(layoutModifiers);
      }
    }
  
	
}
