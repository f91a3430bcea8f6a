/*
 * Holds one TextView, item_name, in a public field, with no behavior.
 */
package com.welverex.android.tablet_generic.uis.adapter.viewobject;

import android.widget.TextView;

public class SimpleViewHolder {
    public TextView item_name;
}
