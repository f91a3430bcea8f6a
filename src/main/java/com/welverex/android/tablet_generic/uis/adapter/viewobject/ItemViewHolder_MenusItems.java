/*
 * Wraps a single TextView in the ViewHolder type nested in ClickableListAdapter; the constructor
 * stores the given view as passed.
 */
package com.welverex.android.tablet_generic.uis.adapter.viewobject;

import android.widget.TextView;

import com.welverex.android.tablet_generic.uis.adapter.ClickableListAdapter;

public class ItemViewHolder_MenusItems extends ClickableListAdapter.ViewHolder {
    public TextView text;
    public ItemViewHolder_MenusItems(TextView t) {
        text = t;
    }
}
