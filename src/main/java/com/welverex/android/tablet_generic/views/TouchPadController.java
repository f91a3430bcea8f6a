package com.welverex.android.tablet_generic.views;

import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.http.ViewUtils;

/**
 * Encapsulates all the touch logic.
 */
final class TouchPadController {
    
    /** Start point for drag & drop and multiselection. */
    private Point initialPoint;
    /** Initial item for drag & drop and multiselection. */
    private int initialItem;
    
    /** The application handler, used to post scrolling steps. */
    private final Handler handler = IGROAMApplication.getHandler();    
    
    private final MouseGesturesRecognizer gestureRecognizer = new MouseGesturesRecognizer();
    /** Flag for gesture processing. If this flag is false no gesture event is processed. */
    private boolean enableGestureProcessing = true;
    
    /** true if we're in multi-select mode. */
    private boolean highlighting = false;
    
    /**
     * If true then {@link #onTouchEvent(MotionEvent)} doesn't propagate touch
     * events to inner views of {@link #owningView}.
     */
    private boolean suppressHandler = false;
    /** Whether items are currently being dragged. */
    private boolean draggingItems = false;
    
    private final Point currentEventPoint = new Point();
    private final ViewUtils utils = new ViewUtils();
    
    /** Popup showing the drag hint while items are dragged. */
    private PopupWindow dragHintWindow;
    /**
     * Scrolling direction: 1 moves the selection to following items,
     * -1 to preceding items, 0 means no scrolling.
     */
    private short scrolling = 0;
    /** Currently scrolled item. Only valid if {@link #scrolling} is non-zero. */
    private int currentScrolledItem = 0;
    {
        // Moves the selection one item per 250 ms in the direction of scrolling and reposts itself
        // until handleScrolling removes it.
        scroller = new Runnable() {

            @Override
            public void run() {
                currentScrolledItem += scrolling;
                owningView.setSelection(currentScrolledItem);
                handler.postDelayed(this, 250);
            }
        };
    }
    
    private final GesturesListView owningView;
    /**
     * This runnable is posted to the handler and will scroll current list if 
     * {@link #scrolling} is positive or negative.     
     * 
     *  To handle scrolling, in list view we handle events that may cause scrolling:
     *  if stylus point y is < 30 or y > list view height - 30, we start posting
     *  handler messages that scroll items.
     */
    private final Runnable scroller; 
    
    /**
     * Constructor.
     * @param owningView final value for field {@link #owningView}.
     */
    TouchPadController(GesturesListView owningView) {
        this.owningView = owningView;    
    }

    /**
     * @return <code>true</code> if the listener of {@link #owningView} allows highlighting;
     * otherwise all touch state is reset.
     */
    private boolean canHighlight() {
        boolean result;
        // When highlighting is refused, all touch state is reset so the rest of the stroke does
        // nothing.
        if ((result = owningView.listener.canHighlight())) {
            
        } else {
            initialItem = -1;
            draggingItems = false;
            highlighting = false;
            enableGestureProcessing = false;
            suppressHandler = false;
        }
        return result;
    }
    
    /**
     * Processes touch events for highlighting and dragging items.
     * 
     * Handles mouse gestures like: left, right, down. For left gesture 
     * start a drag.
     * 
     * @param event the touch event to process
     * @return <code>true</code> if the touch event should not be passed on to the children of 
     *          {@link #owningView}.
     */
    boolean onTouchEvent(MotionEvent event) {
        currentEventPoint.x = (int)event.getX();
        currentEventPoint.y = (int)event.getY();
        // A press starts a new stroke: gestures are re-enabled and the pressed item is recorded. A
        // press on the EOP row counts as no item (-1).
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            enableGestureProcessing = true;
            suppressHandler = false;            
            initialPoint = ViewUtils.clone(currentEventPoint);
            initialItem = owningView.pointToPosition(initialPoint.x, initialPoint.y);
            boolean adapterIsEOP = owningView.isEOP(initialItem);
            if (adapterIsEOP)
                initialItem = -1;
        }
        
        // Turned off once the first one or two moves have decided what the stroke does.
        if (enableGestureProcessing)
            handleGestures(event);
        
        if (highlighting) {
            int item = owningView.getItemIndex(event);
            if (item < 0) {
                // outside the items: clamp to the first or the last item
                if (event.getY() < 0)
                    item = 0;
                else
                    item = owningView.getCount() - 1;
            }
            
            // The model is only re-highlighted when the range actually changes, which avoids a
            // notification per move event.
            if (!owningView.getHighlight().equals(initialItem, item)) {
                Interval compressed = Interval.fromRange(initialItem, item);
                owningView.getModel().highlight(compressed);
                owningView.getModel().notifyModified();
            }
            // Pen up ends multi-selection and stops any edge scrolling.
            if (ViewUtils.isPenUp(event)) {
                owningView.clearMode(this);
                highlighting = false;
                owningView.restoreSelector();
                handleScrolling(null, true);
            } else {
                handleScrolling(currentEventPoint, false);
            }
        }
        
        if (draggingItems) {
            // The hint popup was shown relative to the root view, so it needs root coordinates.
            utils.translateCoordinatesToRoot(currentEventPoint, owningView);
            if (dragHintWindow != null)
                dragHintWindow.update(utils.translated.x, utils.translated.y, -1, -1);
            
            GesturesListView landed = owningView.findView(currentEventPoint);
                     
            if (ViewUtils.isPenUp(event)) {
                owningView.clearMode(this);
                setDragging(false);
                if (dragHintWindow != null) {
                    dragHintWindow.dismiss();
                    dragHintWindow = null;
                }           
                if (landed != null) {                
                    // A cancelled drag drops nothing but still stops the target's scrolling.
                    if (!ViewUtils.isCancel(event)) {
                        invokeDragDropEvent(currentEventPoint);
                    }
                    
                    landed.touchController.handleScrolling(null, true);
                }
                // Lists left earlier in the drag may still be scrolling.
                for (GesturesListView target : owningView.dragDropViews) {
                    target.touchController.handleScrolling(null, true);
                }
            } else { // dragging
                // Only the list under the pen may keep scrolling.
                for (GesturesListView target : owningView.dragDropViews) {
                    if (target != landed)
                        target.touchController.handleScrolling(null, true);
                }
                if (landed != null) {           
                    // Converts to the target's own coordinates, because handleScrolling compares y
                    // against that view's height.
                    utils.translateCoordinates(currentEventPoint, owningView, landed);
                    landed.touchController.handleScrolling(utils.translated, false);
                }
            }
        }
        
        // True once a horizontal gesture has started, which keeps child views from also reacting
        // to the stroke.
        return suppressHandler;
    }

    /**
     * Feeds the event to the gesture recognizer and acts on new, continuing
     * and finished gestures: a right move highlights, a left move deletes or
     * starts a drag, right-down starts multi-selection.
     * 
     * Used for {@link #onTouchEvent(android.view.MotionEvent)}
     * 
     * @param event the touch event
     */
    private void handleGestures(MotionEvent event) {
        MouseGesturesRecognizer.GestureEnum gestureEvent = gestureRecognizer.processMouseEvent(event);
        String gesture = gestureRecognizer.getGesture();
        
        if (gestureEvent == MouseGesturesRecognizer.GestureEnum.NewGesture) {
            char firstMove = gestureRecognizer.getLastGesture();
            suppressHandler = true;
            
            // A vertical first move is treated as normal list scrolling.
            if (firstMove == MouseGesturesRecognizer.DOWN_MOVE || firstMove == MouseGesturesRecognizer.UP_MOVE) {
                // a vertical first move stops gesture processing and lets the events through
                enableGestureProcessing = false;
                suppressHandler = false;
            } else if (firstMove == MouseGesturesRecognizer.RIGHT_MOVE) {                
                // Only a press on a real item can be highlighted.
                if (canHighlight() && initialItem >= 0) {                 
                    owningView.getModel().highlight(Interval.fromItem(initialItem));                    
                    owningView.getModel().notifyModified();
                }
            } else {    
                assert firstMove == MouseGesturesRecognizer.LEFT_MOVE; 
                // don't do anything yet
            }
        } else if (gestureEvent == MouseGesturesRecognizer.GestureEnum.GestureFinished) {
            boolean clearMode = true;
            /**
             * Actions based on the created gesture.
             */
            if (gesture.equals(MouseGesturesRecognizer.LEFT_MOVE + "")) {
                owningView.setMode(owningView.hintDeleteId, this, false);
                clearMode = false;
                owningView.listener.removeItems(owningView.getModel().getHighlight(initialItem));
                if (!owningView.getHighlight().isEmpty()) {
                    owningView.getModel().highlight(Interval.EMPTY);
                    owningView.getModel().notifyModified();
                }
            } else if (gesture.equals(MouseGesturesRecognizer.RIGHT_MOVE + "")) {
                clearMode = false;
                if (canHighlight()) {
                    owningView.getModel().highlight(owningView.getModel().getAllItems());
                    owningView.getModel().notifyModified();
                }
            }
            enableGestureProcessing = false;
            if (clearMode) owningView.clearMode(this);
        } else if (gestureEvent == MouseGesturesRecognizer.GestureEnum.ContinuingGesture) {
            /**
             * Actions in the progress.
             */
            if ("RU".equals(gesture)) {
                owningView.getModel().highlight(Interval.EMPTY);
                owningView.getModel().notifyModified();
            } else if ("RD".equals(gesture)) {
                if (owningView.listener.canHighlight()) {
                    highlighting = true;
                    owningView.transparentSelector();
                }
            } else if (gesture.startsWith(MouseGesturesRecognizer.LEFT_MOVE + "")) {
                if (canComputeItems()) {
                    setDragging(true);
                    String hint = owningView.listener.getHint(
                            owningView.getModel().getHighlight(initialItem)); 
                    if (hint != null) {
                        dragHintWindow = new PopupWindow(owningView.getContext());
                        TextView hintLabel = new TextView(owningView.getContext());
                        hintLabel.setText(hint);
                        dragHintWindow.setContentView(hintLabel);
                        // dimensions will be computed on update
                        dragHintWindow.showAtLocation(owningView.getRootView(), 0, 0, 0);
                        dragHintWindow.update(0, 0, 
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            }
            // Only the second move is acted on, so later moves of the same stroke are ignored.
            enableGestureProcessing = false; // to account only for the first move
        }
    }
    
    private boolean canComputeItems() {
        return owningView.listener.canComputeItems();
    }
    
    /**
     * Called either to start or cancel a drag.
     * Shows or hides the EOP line in all the drop views.
     * @param dragging whether a drag is in progress
     */
    private void setDragging(boolean dragging) {
        draggingItems = dragging;
        // Every drop target shows its EOP line while the drag lasts.
        for (GesturesListView target : owningView.dragDropViews) {
            target.getModel().adapter.setEOP(dragging);
        }
    }
    
    /**
     * Computes whether the list view should be scrolled 
     * @param point the point to compute scrolling for; or <code>null</code> 
     *          if <code>stop</code> is true
     */
    private void handleScrolling(Point point, boolean stop) {
        if (stop) {
            handler.removeCallbacks(scroller);
            scrolling = 0;
        } else {     
            // A 30-pixel band at the bottom or top edge starts scrolling. The guards post the
            // scroller only when the direction changes.
            if (owningView.getHeight() - point.y < 30) {
                if (scrolling < 1) {
                    scrolling = 1;
                    // The first tick adds 1. Over item 10 this stores 10 and the first run selects
                    // 11; below the items it starts from the last item.
                    currentScrolledItem = owningView.pointToPosition(point.x, point.y);
                    if (currentScrolledItem < 0)
                        currentScrolledItem = owningView.getCount() - 1;
                    handler.post(scroller);
                }
            } else {
                if (point.y < 30) {
                    if (scrolling > -1) {
                        scrolling = -1;
                        // Mirrors the bottom case: over item 10 this stores 10 and the first run
                        // selects 9.
                        currentScrolledItem = owningView.pointToPosition(point.x, point.y);
                        handler.post(scroller);
                    } 
                } else {
                    // Leaving both bands stops scrolling.
                    if (scrolling != 0) { 
                        handler.removeCallbacks(scroller);
                        scrolling = 0;
                    }
                }
            }
        } 
    }
    
    /**
     * Called on pen up when dragged items are dropped on a list; does nothing yet.
     * @param currentEventPoint the drop point
     */
    private void invokeDragDropEvent(Point currentEventPoint) {
    }
}
