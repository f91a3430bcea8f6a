/*
 * Adapts the list held by ModelHolder to rows of a GesturesListView, with an optional extra
 * trailing row represented by EOP_MODEL_MARKER. getView reuses or inflates the owner's
 * itemLayoutId row and sets its height from the zoom flag. It records the row in two maps and then
 * lets owner.listener fill it. isEOPShown is changed only through notifyModified, and each change
 * calls notifyDataSetChanged.
 */
package com.welverex.android.tablet_generic.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public final class MutableListAdapter extends BaseAdapter {
    
    /**
     * A plain Object, so callers can test for the extra row by reference from getItem.
     */
    public final static Object EOP_MODEL_MARKER = new Object();
    private final ModelHolder model;
    private final GesturesListView owner;
    protected final LayoutInflater inflater;
    
    public final static int ZOOMED_HEIGHT = 48;
    private boolean isEOPShown = false;
    /**
     * This map and visibleIndices are kept as inverses by registerView, so each view and each
     * position appears at most once.
     */
    private final IdentityHashMap<View, Integer> visibleViews = new IdentityHashMap<View, Integer>();
    private final Map<Integer, View> visibleIndices = new HashMap<Integer, View>();
    private boolean zoom = false;

    public MutableListAdapter(GesturesListView owner, ModelHolder model) {      
        this.owner = owner;
        this.model = model;
        inflater = (LayoutInflater) owner.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView == null? inflater.inflate(owner.itemLayoutId, owner, false) : convertView;
        result.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, zoom? ZOOMED_HEIGHT : LayoutParams.WRAP_CONTENT));    
        registerView(result, position);
        update(result, position);
        return result;
    }

    @Override
    public int getCount() {
        int result = model.getModel().size();
        // Example: 5 model items with the extra row shown gives a count of 6, and position 5 is
        // the extra row.
        if (isEOPShown) result++;
        return result;
    }
    
    private boolean isEOPProposed() {
        // The extra row is proposed only when a listener exists, it is not read-only, and the
        // owner is not in touch mode.
        return owner.listener != null && !owner.listener.isReadOnly() && !owner.isInTouchMode();
    }
    
    public boolean isEOP(int position) {
        return isEOPShown && position == model.getModel().size();
    }

    @Override
    public Object getItem(int position) {
        return isEOP(position)? EOP_MODEL_MARKER : model.getModel().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever items are added or removed.
        return position;
    }
    
    /**
     * Utility function to be called whenever the touch state is changed.
     */
    public void eopModified() {
        setEOP(isEOPProposed());
    }
    
    /**
     * Adds or removes EOP line depending on <code>shown</code>.
     * This should be called during drag&drop or when switched to or from touch mode. 
     */
    public void setEOP(boolean shown) {
        // Skips notifyDataSetChanged when the visibility would not change.
        if (shown != isEOPShown)
            notifyModified(shown);
    }
    
    public void notifyModified() {
        notifyModified(null);
    }
    
    private void notifyModified(Boolean eopProposal) {
        // A null proposal means the visibility is recomputed from isEOPProposed.
        isEOPShown = eopProposal != null? eopProposal : isEOPProposed();
        notifyDataSetChanged();
    }
    
    private void update(View view, int position) {
        // owner.listener is dereferenced without a check, so it must be set before rows are bound.
        owner.listener.update(owner, view, position, getItem(position));
    }

    private void registerView(View view, Integer position) {
        // Example: view A moves from position 3 to position 7. Entry 3 is dropped from
        // visibleIndices, the view previously at 7 is dropped from visibleViews, and then A is
        // paired with 7.
        Integer oldPos = visibleViews.get(view);
        if (oldPos != null) visibleIndices.remove(oldPos);
        View oldView = visibleIndices.get(position);
        if (oldView != null) visibleViews.remove(oldView);
        visibleViews.put(view, position);
        visibleIndices.put(position, view);
    }
    
    /**
     * Shrinks or expands the registered rows
     * @param zoom shrink or expand
     */
    public void zoom(boolean zoom) {
        // The stored flag also sizes rows that getView binds later.
        this.zoom = zoom;
        int newHeight = zoom? ZOOMED_HEIGHT : LayoutParams.WRAP_CONTENT;
        
        // Only rows already registered through getView are resized here.
        for (View view: visibleViews.keySet()) view.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, newHeight));
        
        for (View view: visibleIndices.values()) view.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, newHeight));
    }
}
