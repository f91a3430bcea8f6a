/*
 * Text label with a Paint fixed at construction. The position and size holders are returned by
 * reference, so callers set x, y, width and height through the getters; all four start at 0.
 */
package com.welverex.android.tablet_generic.uis.paint;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * One text label on the Panel: the text, the paint it is drawn with (fixed at creation from size,
 * colour and typeface), its baseline position, and its measured size for hit tests.
 */
class GraphicObject {

    private String _Graphic;
    private Paint _Paint;
    /**
     * Coordinates and Size are inner classes, so each instance keeps a reference to its
     * GraphicObject.
     */
    private Coordinates _Coordinates = new Coordinates();
    private Size _Size = new Size();

    public GraphicObject(String text, int size, int color, Typeface typeface) {
        _Graphic = text;
        _Paint = new Paint();
        _Paint.setDither(true);
        _Paint.setColor(color);
        // Paint takes the text size in pixels.
        _Paint.setTextSize(size);
        _Paint.setTypeface(typeface);
    }

    public String getGraphic() {
        return _Graphic;
    }

    public Paint getPaint() {
        return _Paint;
    }

    public Coordinates getCoordinates() {
        return _Coordinates;
    }

    public Size getSize() {
        return _Size;
    }

    class Coordinates {
        private int _X, _Y;

        public int getX() {
            return _X;
        }

        public void setX(int x) {
            _X = x;
        }

        public int getY() {
            return _Y;
        }

        public void setY(int y) {
            _Y = y;
        }
    }

    /**
     * Both values stay 0 until a caller sets them.
     */
    class Size {
        private int _Width, _Height;

        public int getWidth() {
            return _Width;
        }

        public void setWidth(int width) {
            _Width = width;
        }

        public int getHeight() {
            return _Height;
        }

        public void setHeight(int height) {
            _Height = height;
        }
    }
}
