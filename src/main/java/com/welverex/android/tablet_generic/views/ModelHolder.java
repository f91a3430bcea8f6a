package com.welverex.android.tablet_generic.views;

import com.welverex.android.tablet_generic.data.IGROAMObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the backing list, the highlight and the adapter. The adapter is built with this holder and
 * so works on the same list.
 */
public final class ModelHolder  {
    private final List<IGROAMObj> model = new ArrayList<IGROAMObj>();
    private final GesturesListView owner;
    private Interval highlight = Interval.EMPTY;
    final MutableListAdapter adapter;

    ModelHolder(GesturesListView owner) {
        this.owner  = owner;
        adapter = new MutableListAdapter(owner, this);
    }

    public List<IGROAMObj> getModel() {
        return model;
    }

    public void notifyModified() {
        adapter.notifyModified();
    }

    /**
     * Set a new highlight, which will do a minimum amount of work
     *
     * highlightChanged() will be called on the listener if a change actually
     * occurs
     */
    public void highlight(Interval interval) {
        if (interval.end >= model.size()) {
            interval = new Interval(interval.start, model.size());
        }
        // Listeners are told only on a real change. All empty intervals are equal, so clearing
        // twice notifies once. The listener must be set before any change occurs.
        if (!interval.equals(highlight)) {
            highlight = interval;
            owner.listener.highlightChanged(highlight);
        }
    }
    /**
     * Get the current highlight. Will be Interval.EMPTY if there is none
     */
    public Interval getHighlight() {
        return highlight;
    }

    /**
     * Get the current highlight. If there is none, get the list selected item
     * (if any) represented as an Interval
     */
    public Interval getHighlight(boolean returnSelectionOnEmptyHighlight) {
        // An explicit highlight wins. Otherwise the selection is used, but only when it is inside
        // the list.
        if (!highlight.isEmpty() || !returnSelectionOnEmptyHighlight) {
            return getHighlight();
        }
        int sel = owner.getSelectedItemPosition();
        if (sel >= 0 && sel < model.size()) {
            return Interval.fromItem(sel);
        }
        return Interval.EMPTY;
    }

    /**
     * Get the current highlight. If there is none, and an item is provided, get
     * the item as the interval
     */
    public Interval getHighlight(int item) {
        // The item is used only when nothing is highlighted and the item index is within the list.
        return highlight.isEmpty() && item >= 0 && item < model.size() ? Interval.fromItem(item) : getHighlight();
    }

    public Interval getAllItems() {
        // Covers 0..size-1. An empty list gives an empty interval.
        return new Interval(0, model.size());
    }
}
