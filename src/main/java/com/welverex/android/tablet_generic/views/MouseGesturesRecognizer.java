/*
 * Turns a stream of touch events into a string of direction letters, one letter per grid step,
 * with repeated directions collapsed into one. Each event after ACTION_DOWN is measured from the
 * last recorded point. Once the pen has moved gridSize pixels along either axis, the larger axis
 * picks L, R, U or D, and that point becomes the new reference. ACTION_DOWN clears the string and
 * sets the start point. When ViewUtils.isPenUp reports the pen lifted, GestureFinished is returned
 * and the string is left as it is, so callers read getGesture afterwards.
 */
package com.welverex.android.tablet_generic.views;

import android.view.MotionEvent;

import com.welverex.android.tablet_generic.http.ViewUtils;

public final class MouseGesturesRecognizer {
        
    public int gridSize = 15;
    
    private int startPointX;
    private int startPointY;
    private StringBuilder gesture = new StringBuilder();
    
    public static final char LEFT_MOVE = 'L';
    public static final char RIGHT_MOVE = 'R';
    public static final char UP_MOVE = 'U';
    public static final char DOWN_MOVE = 'D';
    
    public GestureEnum processMouseEvent(MotionEvent mouseEvent) {
        GestureEnum ge = null;
        
        if (ViewUtils.isPenUp(mouseEvent)) {
            ge = GestureEnum.GestureFinished;
        } else {
            int x = (int)mouseEvent.getX();
            int y = (int)mouseEvent.getY();
            int actionCode = mouseEvent.getAction();
            if (actionCode == MotionEvent.ACTION_DOWN) {
                gesture.delete(0, gesture.length());
                startPointX = x;
                startPointY = y;
            } else {
                int deltaX = x-startPointX;
                int deltaY = y-startPointY;
                int absDeltaX = Math.abs(deltaX);
                int absDeltaY = Math.abs(deltaY);
                // Example with gridSize 15 and start (100,100): an event at (110,120) gives deltaX
                // 10 and deltaY 20. Since 20 >= 15 and 10 < 20, the move is DOWN. Equal deltas
                // such as (20,20) pick the horizontal letter.
                if (absDeltaX >= gridSize || absDeltaY >= gridSize) {
                    // we moved more than gridSize from the last point
                    char move = (absDeltaX < absDeltaY)? (deltaY < 0? UP_MOVE : DOWN_MOVE) : (deltaX < 0? LEFT_MOVE : RIGHT_MOVE);
                    startPointX = x;
                    startPointY = y;
                    // ge stays null when the move repeats the last letter, so "RRR" is recorded as
                    // "R". A letter that is not appended produces no event.
                    if (saveMove(move))
                        ge = (gesture.length() == 1)? GestureEnum.NewGesture : GestureEnum.ContinuingGesture;    
                }
            }
        }
        return ge;
    }
    
    private boolean saveMove(char move) {
        // Returns true only when the move was appended, meaning it differs from the previous
        // letter or is the first one.
        boolean done = gesture.length() > 0 && gesture.charAt(gesture.length()-1) == move;      
        if (!done) gesture.append(move);    
        return !done;       
    }
    
    public String getGesture() {
        return gesture.toString();
    }
    
    public boolean isGestureRecognized() {
        return gesture.length() > 0;
    }
    
    public char getLastGesture() {
        // Returns '\0' while nothing has been recorded.
        return gesture.length() == 0? '\0' : gesture.charAt(gesture.length()-1);
    }
    
    public enum GestureEnum {
        NewGesture,
        ContinuingGesture,
        GestureFinished;
    }
}
