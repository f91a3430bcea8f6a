/*
 * Holds public references to one TextView and two ImageViews, which callers assign and read
 * directly.
 */
package com.welverex.android.tablet_generic.uis.adapter.viewobject;

import android.widget.ImageView;
import android.widget.TextView;

public class ChoiceViewHolder {
    public TextView item_name;
    public ImageView hide_btn;
    public ImageView show_btn;
}
