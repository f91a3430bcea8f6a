/*
 * Holds a TextView and a Button in public fields, without any logic.
 */
package com.welverex.android.tablet_generic.uis.adapter.viewobject;

import android.widget.Button;
import android.widget.TextView;

public class ModViewHolder  {
    public TextView item_qty;
    public Button btn_background;
}
