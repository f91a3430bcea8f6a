/*
 * Holds public references to five TextView fields, which callers assign and read directly; there
 * is no logic.
 */
package com.welverex.android.tablet_generic.uis.adapter.viewobject;

import android.widget.TextView;

public class CheckViewHolder {
    public TextView table_name;
    public TextView check_server;
    public TextView check_open_time;
    public TextView item_name;
    public TextView check_amount;
}
