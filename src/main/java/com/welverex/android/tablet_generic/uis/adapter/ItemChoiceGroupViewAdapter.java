/*
 * Lists choice-group buttons, one for each group ID string, and looks each group up in the shared
 * ChoiceGroupController singleton. Tapping a button stores that group as the controller's
 * activeObj and asks ChoiceGroupViewController to load the group's modifiers. When rows are
 * redrawn, the button whose choice_id matches the active group, ignoring case, gets the selected
 * background.
 */
package com.welverex.android.tablet_generic.uis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.ChoiceGroupController;
import com.welverex.android.tablet_generic.data.ChoiceGroupObj;
import com.welverex.android.tablet_generic.uis.ChoiceGroupViewController;

import java.util.List;

public class ItemChoiceGroupViewAdapter extends BaseAdapter {

	private Context context;
	private List<String> items_groups;
	ChoiceGroupController choiceCtrl = ChoiceGroupController.getInstance();
	
	public ItemChoiceGroupViewAdapter(Context context,List<String> choice_groups){
		this.context = context;
		this.items_groups = choice_groups;
	}

	
	/**
	 * Looks the group up by ID in the controller. getView uses the result without a null check, so
	 * every ID in the list must resolve to a group.
	 */
	public ChoiceGroupObj getGroup(String groupID ){
		return choiceCtrl.getItem(groupID);
	}
	@Override
	public int getCount() {
		return this.items_groups.size();
	}

	@Override
	public Object getItem(int index) {
		return items_groups.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * A fresh row is inflated on each call and the recycled view argument is not reused.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		// set layout
		View viewInf = LayoutInflater.from(this.context).inflate(R.layout.a_choice_group,parent,false);
		Button btnChoiceGroup = viewInf.findViewById(R.id.button_choiceGroupGround);
		
		final ChoiceGroupObj cgObj = getGroup(items_groups.get(position)) ;
		btnChoiceGroup.setText(cgObj.button_text);

		btnChoiceGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choiceCtrl.activeObj = cgObj;
				ChoiceGroupViewController.getInstance().loadModifiers(choiceCtrl.activeObj);
			}});
		
		if (choiceCtrl.activeObj!=null) {
			if (choiceCtrl.activeObj.choice_id.equalsIgnoreCase(cgObj.choice_id)) {
			   btnChoiceGroup.setBackgroundResource(R.drawable.item_button_android_sel_x2);
			}
		}
		return viewInf;
	}

}
