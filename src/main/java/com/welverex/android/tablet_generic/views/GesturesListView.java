/*
 * A ListView whose item list, highlight range and adapter live in a ModelHolder built during
 * construction, with edits and permissions left to an IGestureListViewListener. Touch events go
 * first to a TouchPadController and key events to a KeypadController; ListView's own handling runs
 * only when the controller does not consume the event. Item clicks reach the listener as
 * activations, and each selection change is posted to the keypad controller. A PopupWindow at the
 * list's top-right shows the current mode name and hides itself after a delay unless forced
 * visible. The controller that set the popup is remembered, so only that controller can clear it.
 */
package com.welverex.android.tablet_generic.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.http.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class GesturesListView extends ListView {
    /**
     * Must be set before keys or item changes arrive: KeypadController and ModelHolder.highlight
     * call it without a null check.
     */
    public IGestureListViewListener listener;
    private ModelHolder model;
    IGROAMApplication app = IGROAMApplication.getInstance();
    Handler hander = IGROAMApplication.getHandler();
    /**
     * String resource the keypad controller shows in the hint while deleting items.
     */
    public int hintDeleteId = R.string.delete;
    /**
     * Targets that findView tests, in list order.
     */
    public final List<GesturesListView> dragDropViews = new ArrayList<GesturesListView>();
    final TouchPadController touchController = new TouchPadController(this);
    final KeypadController keyController = new KeypadController(this);
    /**
     * Swapped in by transparentSelector() and back out by restoreSelector().
     */
    private final Drawable transparent = new PaintDrawable(0);
    private final Drawable selector = new PaintDrawable(
            getResources().getColor(R.color.listview_cursor));
    /**
     * Coordinate helper. Its translated point is read right after each translateCoordinates call,
     * and setMode also writes to it beforehand.
     */
    private final ViewUtils utils = new ViewUtils();
    private PopupWindow viewModeHint = null;
    /**
     * Controller passed to the latest setMode. clearMode dismisses the hint only when it is given
     * this same object.
     */
    private Object hintController = null;
    /**
     * Layout resource for the items. It must be zero or more, or construction throws.
     */
    int itemLayoutId;

    public void clipboardChanged() {
        model.adapter.eopModified();
    }

    public ModelHolder getModel() {
        return model;
    }

    /**
     * Shorthand for getModel().getHighlight()
     */
    public Interval getHighlight() {
        return model.getHighlight();
    }

    /**
     * Timed dismissal posted by setMode. It nulls the field so the next setMode builds a fresh
     * popup.
     */
    private final Runnable hintRemover = new Runnable() {
        @Override
        public void run() {
            if (viewModeHint != null) {
                viewModeHint.dismiss();
                viewModeHint = null;
            }
        }
    };

    public GesturesListView(Context context, int itemLayoutId) {
        super(context);
        this.itemLayoutId = itemLayoutId;
        checkValues();
        init();
    }

    public GesturesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GesturesListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Reads index 0 of the GesturesListView styleable. A missing attribute yields -1, which
        // checkValues rejects.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GesturesListView);
        this.itemLayoutId = a.getResourceId(0, -1);
        checkValues();
        init();
    }

    private void checkValues() {
        if (itemLayoutId < 0) {
            throw new IllegalArgumentException("The itemLayoutId attribute missing");
        }
    }

    private void init () {
        // The model must exist before the adapter is set. The base setAdapter is used because this
        // class's override throws.
        model = new ModelHolder(this);
        super.setAdapter(model.adapter);
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position,
                    long id) {
                if (position >= 0) {
                    if (GesturesListView.this.listener != null) {
                        listener.itemActivated(position, model.getModel()
                                .get(position));
                    }
                }
            }
        });
        // Installs the SelectionChanged wrapper with no delegate, so the keypad controller hears
        // selection changes even if no caller registers a listener.
        setOnItemSelectedListener(null);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies the highlight-coloured selector on each attach, replacing a transparent one
        // left in place.
        setSelector(selector);
    }

    /**
     * Clicks are already routed to IGestureListViewListener.itemActivated by the listener
     * installed in init.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener argListener) {
        // ignore
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The adapter is fixed to the ModelHolder's, so every call to this method throws.
        throw new UnsupportedOperationException(
                "Unsupported, use getItems() to work with list");
    }

    public boolean canMove() {
        return listener != null && !listener.isReadOnly();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any touch first abandons a pending keypad chord or mode.
        keyController.cancelWork();
        boolean result = touchController.onTouchEvent(ev);
        if (result) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int K, KeyEvent E) {
        boolean result = keyController.onKeyDown(K, E);
        if (result) {
            return true;
        }
        return super.onKeyDown(K, E);
    }

    @Override
    public boolean onKeyMultiple(int K, int R, KeyEvent E) {
        boolean result = keyController.onKeyMultiple(K, R, E);
        if (result) {
            return true;
        }
        return super.onKeyMultiple(K, R, E);
    }

    @Override
    public boolean onKeyUp(int K, KeyEvent E) {
        boolean result = keyController.onKeyUp(K, E);
        if (result) {
            return true;
        }
        return super.onKeyUp(K, E);
    }

    void transparentSelector() {
        setSelector(transparent);
    }

    void restoreSelector() {
        setSelector(selector);
    }

    @Override
    public int pointToPosition(int x, int y) {
        int ret = super.pointToPosition(x, y);
        final int count = getCount();
        if (ret > count) {
            ret = count;
        }

        // A point on no row is probed one pixel above and below. With rows 3 and 4 on either side,
        // prev is 3 and next is 4, so a press there counts for row 3.
        if (ret == -1) {
            final int prev = super.pointToPosition(x, y - 1);
            final int next = super.pointToPosition(x, y + 1);
            // one position between occured on divider
            if ((prev + 1) == next) {
                ret = prev;
            }
        }
        return ret;
    }

    public GesturesListView findView(Point pt) {
        if (dragDropViews == null)
            return null;

        final Rect r = new Rect();
        r.left = 0;
        r.top = 0;

        for (GesturesListView v : dragDropViews) {
            utils.translateCoordinates(pt, GesturesListView.this, v);
            if (v.getVisibility() == View.VISIBLE) {
                r.right = v.getWidth();
                r.bottom = v.getHeight();
            } else {
                // A view that is not visible gets an unbounded rectangle, so any translated point
                // with non-negative coordinates matches it.
                r.right = Integer.MAX_VALUE;
                r.bottom = Integer.MAX_VALUE;
            }
            if (r.contains(utils.translated.x, utils.translated.y)) {
                return v;
            }
        }
        return null;
    }

    public int getItemIndex(MotionEvent event) {
        // Event coordinates are truncated to ints and resolved through the divider-aware
        // pointToPosition above.
        return pointToPosition((int)event.getX(), (int)event.getY());
    }

    /**
     * Shows the mode name for modeId and records modeController as the hint's owner. Unless
     * forceVisible, the hint hides itself after 2500 ms.
     */
    void setMode(int modeId, Object modeController, boolean forceVisible) {
        hintController = modeController;
        String modeString = getResources().getString(modeId);

        // check have we created viewModeHint?
        TextView viewModeText;
        if (viewModeHint == null) {
            // The popup is created once, shown at the origin, and then moved by update() below.
            viewModeHint = new PopupWindow(getContext());
            viewModeText = new TextView(getContext());
            viewModeHint.setContentView(viewModeText);
            viewModeHint.showAtLocation(this, 0, 0, 0);
        } else {
            viewModeText = (TextView) viewModeHint.getContentView();
        }

        viewModeText.setText(modeId);
        utils.translated.y = 0;
        // Right-aligns the text 10 px inside the list's top edge. For example, a width of 600 and
        // text 90 px wide give x = 500, before conversion to root-view coordinates.
        utils.translated.x = getWidth()
                - (int) viewModeText.getPaint().measureText(modeString) - 10;
        utils.translateCoordinates(null, GesturesListView.this, getRootView());

        viewModeHint.update(utils.translated.x, utils.translated.y,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        viewModeText.requestLayout();

        // Cancels any earlier pending dismissal, so a new hint gets its full delay; a forced hint
        // stays until clearMode.
        hander.removeCallbacks(hintRemover);
        if (!forceVisible) {
            hander.postDelayed(hintRemover, 2500);
        }
    }

    void clearMode(Object clearController) {
        /*
         * if controller can force other controller to clear then we just skip
         * clearing if we was not the controller set last time
         */
        if (hintController == clearController) {
            hander.removeCallbacks(hintRemover);
            if (viewModeHint != null) {
                viewModeHint.dismiss();
                viewModeHint = null;
            }
        }
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        // Always wraps, even a null listener, so doSelectionChanged runs after the delegate on
        // every selection event.
        super.setOnItemSelectedListener(new SelectionChanged(l));
    }

    private class SelectionChanged implements OnItemSelectedListener {
        private final OnItemSelectedListener delegate;

        public SelectionChanged(OnItemSelectedListener l) {
            this.delegate = l;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            if (delegate != null) {
                delegate.onItemSelected(parent, view, position, id);
            }
            doSelectionChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (delegate != null) {
                delegate.onNothingSelected(parent);
            }
            doSelectionChanged();
        }

        private void doSelectionChanged() {
            // Posted to the application handler rather than run inline within the selection
            // callback.
            hander.post(new Runnable() {
                @Override
                public void run() {
                    keyController.selectionChanged();
                }
            });
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Losing focus abandons keypad mode and clears that controller's hint.
        if (!gainFocus) {
            keyController.cancelWork();
        }
    }

    public boolean isEOP(int index) {
        return model.adapter.isEOP(index);
    }

    public void zoom(boolean z) {
        model.adapter.zoom(z);
    }
}
