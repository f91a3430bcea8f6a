package com.welverex.android.tablet_generic.uis.paint;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Render loop. Each pass locks the surface, has Panel draw into its bitmap, and copies the bitmap
 * onto the surface.
 */
class PanelThread extends Thread {

    private SurfaceHolder _surfaceHolder;
    private Panel _panel;
    private boolean _run = false;

    public PanelThread(SurfaceHolder sh, Panel p) {
        _surfaceHolder = sh;
        _panel = p;
    }

    public void setRunning(boolean b) {
        _run = b;
    }

    public SurfaceHolder getSurfaceHolder() {
        return _surfaceHolder;
    }

    @Override
    public void run() {
        while (_run) {
            Canvas c = new Canvas();
            try {
                // lockCanvas returns null when the surface is not available, which the finally
                // block checks for.
                c = _surfaceHolder.lockCanvas(null);
                // This lock is shared with Panel.onTouchEvent and Panel.clear.
                synchronized (_surfaceHolder) {
                    _panel.onDraw(_panel.getPictureCanvas());
                    if (c != null) {
                        c.drawBitmap(_panel.getPictureBitmap(), 0, 0, null);
                    }
                }
            } finally {
                // do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                if (c != null) {
                    _surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }

}
