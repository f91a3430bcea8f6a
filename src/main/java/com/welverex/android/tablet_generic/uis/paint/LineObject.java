/*
 * Pairs a new Path with its own Paint, set to round-jointed 2-pixel strokes in the given color, so
 * each stroke Panel records keeps the color it was drawn in.
 */
package com.welverex.android.tablet_generic.uis.paint;

import android.graphics.Paint;
import android.graphics.Path;

class LineObject {

    private Path _Path;
    private Paint _Paint;

    public LineObject(int color) {
        _Path = new Path();
        _Paint = new Paint();
        _Paint.setColor(color);
        _Paint.setDither(true);
        _Paint.setStyle(Paint.Style.STROKE);
        _Paint.setStrokeJoin(Paint.Join.ROUND);
        _Paint.setStrokeCap(Paint.Cap.ROUND);
        _Paint.setStrokeWidth(2);
        _Paint.setTextSize(50);
    }

    public Paint getPaint() {
        return _Paint;
    }

    public Path getPath() {
        return _Path;
    }

}
