/*
 * Holds two TextViews and two ImageViews as public fields; callers assign and read them directly,
 * with no logic.
 */
package com.welverex.android.tablet_generic.uis.adapter.viewobject;

import android.widget.ImageView;
import android.widget.TextView;

public class ModViewHolderInItem {
    public TextView item_qty;
    public TextView modifier_name;
    public ImageView add_btn;
    public ImageView remove_btn;
}
