/*
 * Holds two TextViews and an ImageButton as public fields that callers fill and read.
 */
package com.welverex.android.tablet_generic.uis.adapter.viewobject;

import android.widget.ImageButton;
import android.widget.TextView;

public class ModViewHolder2 {
    public TextView item_qty;
    public ImageButton btn_background;
    public TextView modifier_name;
}
