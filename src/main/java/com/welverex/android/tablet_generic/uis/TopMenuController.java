/*
 * Wires the two top-menu buttons so that each switches between the new-check and open-checks
 * panels.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

/**
 * Control the top menu. 
 */
public class TopMenuController extends Controller {	
    private Button btnNewCheck, btnOpenCheck;
    private LinearLayout layoutNewCheck, layoutOpenChecks;
    
	public TopMenuController( Activity activity) {
		super(null);
		mainActivity = activity;
	}

	@Override
	/**
	 * Build the content controller
	 */
	protected void buildContent() {
		
		btnNewCheck = mainActivity.findViewById(R.id.button_NewCheck);
        btnOpenCheck = mainActivity.findViewById(R.id.button_OpenChecks);
        layoutNewCheck = mainActivity.findViewById(R.id.layoutNewCheck);
 
        // Each button hides itself and shows the other, so one of the pair is visible at a time.
        // The clicked button is also given the selected background.
        btnNewCheck.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				IGROAMApplication.log("TopMenuController", "-------------------Click New Check--------------");
                btnNewCheck.setVisibility(View.GONE);
                btnOpenCheck.setVisibility(View.VISIBLE);
                btnNewCheck.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.button_selected_top));
                
                // The panels are swapped in step with the buttons, so the new-check panel is shown
                // with the open-checks button.
                layoutNewCheck.setVisibility(View.VISIBLE);
                layoutOpenChecks.setVisibility(View.GONE);		
			}        	
        });
        
        btnOpenCheck.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				IGROAMApplication.log("TopMenuController", "-------------------Click Open Check--------------");
                btnNewCheck.setVisibility(View.VISIBLE);
                btnOpenCheck.setVisibility(View.GONE);
                btnOpenCheck.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.button_selected_top));
                
                // The mirror of the new-check handler: the open-checks panel is shown while the
                // new-check button is visible again.
                layoutNewCheck.setVisibility(View.GONE);
                layoutOpenChecks.setVisibility(View.VISIBLE);
			}        	
        });
	}

	/**
	 * The top menu has no back action; this body does nothing.
	 */
	@Override
	public void back() {
		
	}

	

	
}
