/*
 * Fills the global-modifier screen from NewCheckController. buildContent asks it to load the
 * global modifier list, shows that list in one grid and the global choice groups in another, and
 * shows a "no global mods" message when the list is empty. selected applies a chosen modifier to
 * the active order and sets NewCheckController's alert type and modifier-controller state for what
 * follows. The constructor sets the static instance that getInstance returns before buildContent
 * runs. Done moves the pager to page 1, and back or home keys close the screen.
 */
package com.welverex.android.tablet_generic.uis;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.data.ModifierItemObj;
import com.welverex.android.tablet_generic.data.ModifierObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.uis.adapter.GlobalModChoiceGroupAdapter;
import com.welverex.android.tablet_generic.uis.adapter.Item_Adapter;

public class GlobalModifierViewController extends Controller implements
        View.OnClickListener, AdapterView.OnItemClickListener, KeyListener {

    public static GlobalModifierViewController instance;
    public NewCheckController mainCtrl;
    private GridView gridModifier;
    private TextView gModsMess;
    private GridView gridChoiceGroup;
    public GridView gridModifierInChoiceGroup;
    public BaseAdapter adapterModifier;
    public BaseAdapter adapterChoiceGroup;

    private Button buttonDone;

    public GlobalModifierViewController(View mainView) {
        // The base constructor gets null and mainView is assigned here instead, so buildContent
        // must run only after this line.
        super(null);
        this.mainView = mainView;
        this.mainActivity = IGROAMTabletActivity.getInstance();
        instance = this;
        mainCtrl = NewCheckController.getInstance();
        buildContent();
        
        // temp_idx scrolls the modifier grid to a stored position; a value of 0 or less leaves the
        // grid at the top.
        if(mainCtrl.temp_idx > 0) {
            gridModifier.setSelection(mainCtrl.temp_idx);
        }
    }

    /**
     * Reruns the whole build: the list is reloaded and new adapters are created rather than the
     * old ones being notified, and listeners are set again on the same views.
     */
    public void refreshGlobalMods() {
        buildContent();
    }

    public static GlobalModifierViewController getInstance() {
        return instance;
    }

    @Override
    protected void buildContent() {
        gModsMess = mainView.findViewById(R.id.textViewGlobalModsMess);
        gridModifier = mainView.findViewById(R.id.gridGlobalModifier);
        gridChoiceGroup = mainView.findViewById(R.id.gridGlobalChoiceGroup);
        gridModifierInChoiceGroup = mainView.findViewById(R.id.gridGlobalModifierInChoiceGroup);
        buttonDone = mainView.findViewById(R.id.buttonDone);
        buttonDone.setOnClickListener(this);
        gridModifier.setOnItemClickListener(this);
        gridModifier.setVisibility(View.VISIBLE);

        // This load must come before the adapter is made, because Item_Adapter is handed
        // mainCtrl.modifierList and the empty check below reads the same list.
        mainCtrl.getGlobalModsList();

        adapterModifier = new Item_Adapter(mainView.getContext(), mainCtrl.modifierList);
        gridModifier.setAdapter(adapterModifier);

        adapterChoiceGroup = new GlobalModChoiceGroupAdapter(mainActivity,
                mainCtrl.getGlobalChoiceGroups());
        gridChoiceGroup.setAdapter(adapterChoiceGroup);
        gridChoiceGroup.setVisibility(View.VISIBLE);
        
        if(mainCtrl.modifierList.size() == 0) {
            gModsMess.setVisibility(View.VISIBLE);
            gModsMess.setText(mainView.getResources().getString(R.string.no_global_mods));
        } else {
            gModsMess.setVisibility(View.GONE);
        }
    }

    @Override
    public void back() {
    }

    /**
     * Adds a global modifier to the active order and marks the order changed. An unsent existing
     * entry gets its quantity raised by one. A sent entry keeps its quantity and sets alert type
     * ALERT_ADD_EDIT_MORE. A new entry starts at quantity 1 and sets alert type ALERT_ADD_D_MORE.
     */
    public void selected(ModifierObj ob) {
        OrderObj order = mainCtrl.orderCtrl.activeObj;
        mainCtrl.orderCtrl.activeObj.setChange(true);

        // ******** CHECK IF MODIFIER_ID EXISTS IN ORDER
        int idx = order.indexOf(ob.modifier_id, -1);
        if (idx >= 0) {
            ModifierItemObj saved_item = (ModifierItemObj) order.getItems().get(idx);
            // The status is compared without regard to case, so "Sent" and "SENT" also take the
            // sent branch.
            if (saved_item.status.equalsIgnoreCase("sent")) {
                mainCtrl.type_alert = Constant.ALERT_ADD_EDIT_MORE;
                // Setting addMore to -1 and clearing activeObj leaves the modifier controller
                // pointing only at the chosen modifier item through m_activeObj.
                mainCtrl.choiceCtrl.addMore = -1;
                mainCtrl.modCtrl.m_activeObj = saved_item;
                mainCtrl.modCtrl.activeObj = null;
            } else { // +++ NOT SENT YET
                saved_item.modifier_quantity++;
            }
        }else{ // ******** MODIFIER_ID DOES NOT EXIST, CREATE AND ADD INTO ORDER
            ModifierItemObj md_item = ModifierItemObj.initWithItem(ob);
            md_item.modifier_quantity = 1;
            order.addDModifier(mainActivity, md_item);
            
            mainCtrl.type_alert=Constant.ALERT_ADD_D_MORE;
            mainCtrl.choiceCtrl.addMore = -1;
            mainCtrl.modCtrl.m_activeObj = md_item;
            mainCtrl.modCtrl.activeObj = null;
        }
    }

    @Override
    public void onClick(View field) {
        if (field == buttonDone) {
            IGROAMTabletActivity.getInstance().pagerViewSlide
                    .setCurrentItem(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
    }

    @Override
    public boolean onKeyDown(View view, Editable text, int keyCode,
            KeyEvent event) {
        // DPAD_CENTER is consumed and does nothing; BACK and HOME close the screen and are
        // consumed; returning false passes every other key on.
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
            return true;
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_HOME:
            close();
            return true;

        default:
            return false;
        }
    }

    @Override
    public void clearMetaKeyState(View view, Editable content, int states) {
    }

    @Override
    public boolean onKeyOther(View view, Editable text, KeyEvent event) {
        return false;
    }

    @Override
    public int getInputType() {
        // TYPE_NULL reports no text input type for this key listener.
        return InputType.TYPE_NULL;
    }

    @Override
    public boolean onKeyUp(View view, Editable text, int keyCode,
            KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * Finishes the screen's activity when the dialog button it is attached to is pressed.
     */
    final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mainActivity.finish();
        }
    };
}
