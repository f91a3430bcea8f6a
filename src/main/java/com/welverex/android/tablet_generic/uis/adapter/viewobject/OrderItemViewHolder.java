/*
 * Holds four TextViews and two ImageViews as public fields: the item_qty, add_btn and remove_btn
 * of ModViewHolderInItem plus item_name, special_instruction and item_price.
 */
package com.welverex.android.tablet_generic.uis.adapter.viewobject;

import android.widget.ImageView;
import android.widget.TextView;

public class OrderItemViewHolder {
    public TextView item_qty;
    public TextView item_name;
    public TextView special_instruction;
    public TextView item_price;
    public ImageView add_btn;
    public ImageView remove_btn;


}
