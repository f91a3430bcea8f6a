/*
 * Builds five white text views, each labelled with its index and sized 30, and hands them to an
 * AwesomePagerAdapter. The adapter is then attached to the ViewPager in the main_view_pager
 * layout, so each text view is one swipeable page.
 */
package com.welverex.android.tablet_generic.uis.viewpager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.uis.adapter.AwesomePagerAdapter;

import java.util.ArrayList;

public class AwesomePagerActivity extends Activity{
	private ViewPager awesomePager;
	private AwesomePagerAdapter awesomeAdapter;
	private Context cxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view_pager);
		cxt = this;
		ArrayList<View> listTextView = new ArrayList<View>();
		for (int i = 0; i < 5; i++) {
			TextView tv = new TextView(cxt);
			tv.setText("Jane Doe testing Text View  " + i);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(30);
			listTextView.add(tv);
		}
		awesomeAdapter = new AwesomePagerAdapter(listTextView);
		// This lookup only works after setContentView has inflated the layout; earlier it would
		// find nothing and setAdapter would fail.
		awesomePager = findViewById(R.id.awesomepager);
		awesomePager.setAdapter(awesomeAdapter);
	}
}
