/*
 * Callbacks the list view and its keypad controller use to ask the host for permissions
 * (read-only, highlight, compute) and to have the host remove or move items, react to activation
 * and hear of highlight changes.
 */
package com.welverex.android.tablet_generic.views;

import android.view.View;

public interface IGestureListViewListener {
    public boolean isReadOnly();

    public boolean canHighlight();

    public boolean canComputeItems();

    public void removeItems(Interval removed);

    public Object getClipboard();

    /**
     * Returns where the moved items now lie; KeypadController highlights that interval and selects
     * its leading row.
     */
    public Interval moveItemsByOne(Interval interval, boolean moveDown);
    public Interval moveItems(Interval interval, int delta);
    public void itemActivated(int position, Object object);
    public void update(GesturesListView listView, View view, int position, Object object);

    public String getHint(Interval range);
    /**
     * the highlight region changed
     */
    public void highlightChanged(Interval range);
    public boolean isComputeTracksOnlineOp(Interval range);
    public boolean isComputeTracksLong(Interval range);
}
