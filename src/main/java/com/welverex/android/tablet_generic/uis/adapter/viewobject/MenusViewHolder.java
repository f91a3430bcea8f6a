/*
 * Holds a single Button reference in a public field, with no behavior.
 */
package com.welverex.android.tablet_generic.uis.adapter.viewobject;

import android.widget.Button;

public class MenusViewHolder  {
    public Button text_menu_item;
}
