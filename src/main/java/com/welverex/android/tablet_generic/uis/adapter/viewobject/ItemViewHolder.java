/*
 * Holds a TextView and a Button reference as public fields, with no behavior.
 */
package com.welverex.android.tablet_generic.uis.adapter.viewobject;

import android.widget.Button;
import android.widget.TextView;

public class ItemViewHolder {
    public TextView item_qty;
    public Button btn_groundItem;

}
