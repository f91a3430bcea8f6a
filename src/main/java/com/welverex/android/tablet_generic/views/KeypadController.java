/*
 * A keypad state machine for GesturesListView that acts only on key-up; its other
 * KeyEvent.Callback methods return false so ListView handles them. In NORMAL mode a first LEFT or
 * RIGHT is stored in prevKeyCode and the next key completes the chord. LEFT then LEFT deletes,
 * LEFT then UP or DOWN starts moving items, RIGHT then RIGHT or DOWN starts range selection, and
 * RIGHT then UP clears the highlight. SELECTION mode grows the highlight from initialItem as
 * selection changes arrive, and MOVE mode shifts the highlighted block one row per key. Changes go
 * through the owner's ModelHolder and listener.
 */
package com.welverex.android.tablet_generic.views;

import android.view.KeyEvent;

final class KeypadController implements KeyEvent.Callback {
    /**
     * NORMAL waits for chords, SELECTION extends a highlighted range, and MOVE shifts highlighted
     * items.
     */
    private enum Mode {NORMAL,SELECTION,MOVE};
    private Mode mode = Mode.NORMAL;
    private final GesturesListView ownerView;
    /**
     * The first key of a pending chord, or -1 when there is none.
     */
    private int prevKeyCode = -1;
    /**
     * The anchor row for range selection, recorded by the first RIGHT; -1 when unset.
     */
    private int initialItem = -1;

    KeypadController(GesturesListView parent) {
        ownerView = parent;
    }

    /**
     * Returns the listener's read-only flag. When that flag is true, it also drops any chord and
     * returns to NORMAL, so the caller only has to return.
     */
    private boolean isReadOnly() {
        if (!ownerView.listener.isReadOnly()) {
            return false;
        }
        initialItem = prevKeyCode = -1;
        mode = Mode.NORMAL;
        return true;
    }

    /**
     * The same reset happens here when highlighting is refused.
     */
    private boolean canHighlight() {
        if (ownerView.listener.canHighlight()) {
            return true;
        }
        initialItem = prevKeyCode = -1;
        mode = Mode.NORMAL;
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // -1 when nothing is selected; that value is also passed to isEOP.
        final int selectedItem = ownerView.getSelectedItemPosition();
        final boolean isEOP = ownerView.isEOP(selectedItem);
        switch (mode) {
        case NORMAL:
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // A first LEFT only records itself and consumes the key.
                if (prevKeyCode == -1) {
                    prevKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                    return true;
                } else if (prevKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (isReadOnly()) {
                        return true;
                    }
                    // Shows the delete hint with automatic dismissal, then removes the highlight
                    // or, if there is none, the selected item.
                    ownerView.setMode(ownerView.hintDeleteId, this, false);
                    ownerView.listener.removeItems(ownerView.getModel().getHighlight(true));
                    if (!ownerView.getHighlight().isEmpty()) {
                        ownerView.getModel().highlight(Interval.EMPTY);
                        ownerView.getModel().notifyModified();
                    }
                    // Passing false keeps the hint popup up, so its 2500 ms timer removes it.
                    clearMode(false);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (prevKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (canHighlight()) {
                        // A second RIGHT highlights every item and enters SELECTION.
                        ownerView.getModel().highlight(ownerView.getModel().getAllItems());
                        ownerView.getModel().notifyModified();
                        mode = Mode.SELECTION;
                        prevKeyCode = -1;
                    }
                    return true;
                } else if (selectedItem >= 0) {
                    if (canHighlight()) {
                        prevKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                        // A first RIGHT with a row selected highlights that row alone and makes it
                        // the anchor for later growth.
                        ownerView.getModel().highlight(Interval.fromItem(selectedItem));
                        ownerView.getModel().notifyModified();
                        initialItem = selectedItem;
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (prevKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (canHighlight()) {
                        mode = Mode.SELECTION;
                        prevKeyCode = -1;
                    }
                    // Returns false so the view's own handling of this key also runs.
                    return false;
                } else if (prevKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (!isReadOnly()) {
                        enterItemMoveMode(isEOP, true);
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (prevKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    ownerView.getModel().highlight(Interval.EMPTY);
                    ownerView.getModel().notifyModified();
                    clearMode(false);
                    return true;
                } else if (prevKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (!isReadOnly()) {
                        enterItemMoveMode(isEOP, false);
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // CENTER with no chord activates the selected row unless it is an EOP row; after
                // RIGHT it copies the highlight when the listener allows computing.
                boolean clearHint = true;
                if (selectedItem >= 0) {
                    if (prevKeyCode == -1) {
                        if (!isEOP) {
                            ownerView.listener.itemActivated(selectedItem, ownerView.getModel()
                                    .getModel().get(selectedItem));
                        }
                    } else if (prevKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        clearHint = false;
                        // called for its reset of the key state when read-only
                        if (!isReadOnly()) {
                        }
                    } else if (prevKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (ownerView.listener.canComputeItems()) {
                            clearHint = false;
                            copy(ownerView.getModel().getHighlight(initialItem));
                        }
                    }
                }
                clearMode(clearHint);
                return true;
            default:
                // Any other key ends the chord and dismisses this controller's hint.
                clearMode();
                break;
            }
            break;
        case SELECTION:
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                ownerView.getModel().highlight(ownerView.getModel().getAllItems());
                ownerView.getModel().notifyModified();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                copy(ownerView.getModel().getHighlight(initialItem));
                clearMode(false);
                return true;
            }
            break;
        case MOVE:
            switch (keyCode) {
            // UP and DOWN ask the listener to move the block by one and highlight where it landed.
            // The block's start is selected when moving up and its end when moving down.
            case KeyEvent.KEYCODE_DPAD_UP: {
                Interval newPositions = moveItems(false);
                ownerView.getModel().highlight(newPositions);
                ownerView.getModel().notifyModified();
                ownerView.setSelection(newPositions.start);
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                Interval newPositions = moveItems(true);
                ownerView.getModel().highlight(newPositions);
                ownerView.getModel().notifyModified();
                ownerView.setSelection(newPositions.end);
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
                clearMode();
                return true;
            }
            break;
        }
        return false;
    }

    private Interval enterItemMoveMode(boolean isEOP, boolean moveDirection) {
        // When moving is not allowed or the selected row is an EOP row, this clears the mode and
        // hint and returns the current highlight unchanged.
        if (!ownerView.canMove() || isEOP) {
            clearMode(true);
            return ownerView.getHighlight();
        }
        mode = Mode.MOVE;
        Interval newPositions = moveItems(moveDirection);
        ownerView.getModel().highlight(newPositions);
        ownerView.getModel().notifyModified();
        return newPositions;
    }

    private Interval moveItems(boolean moveDirection) {
        // With nothing highlighted, the selected row is used, so one row can be moved without
        // selecting a range first.
        Interval toMove = ownerView.getModel().getHighlight(true);
        return ownerView.listener.moveItemsByOne(toMove, moveDirection);
    }

    private void clearMode() {
        clearMode(true);
    }

    /**
     * true also dismisses the hint, but GesturesListView.clearMode does so only if this controller
     * set it.
     */
    private void clearMode(boolean hintMode) {
        mode = Mode.NORMAL;
        if (hintMode) {
            ownerView.clearMode(this);
        }
        prevKeyCode = -1;
    }

    /**
     * Reached by a post from GesturesListView's selection wrapper, and only SELECTION reacts. With
     * anchor 3, moving the selection to 6 highlights <3..6>, and moving it to 1 highlights <1..3>.
     */
    synchronized void selectionChanged() {
        switch (mode) {
        case SELECTION:
            // when moving the selection, always show the end-point
            int selectedItem = ownerView.getSelectedItemPosition();
            if (selectedItem >= 0) {
                ownerView.getModel().highlight(Interval.fromRange(selectedItem, initialItem));
                ownerView.getModel().notifyModified();
            }
            break;
        }
    }

    /**
     * Called on every touch and on focus loss to abandon the chord, the mode and the hint.
     */
    synchronized void cancelWork() {
        clearMode();
    }


    public void copy(Interval iv) {
    }
}
