/*
 * A drawing surface where touches add line strokes, eraser strokes or text labels to three lists,
 * and a PanelThread repeatedly redraws them into an off-screen bitmap that it copies onto the
 * surface. The boolean mode flags decide what a touch does, checked in the order eraser, line,
 * text, with move mode handled alongside; placing text returns the panel to line mode on release.
 * Touch handling, clear and the thread's frame all lock the surface holder, so the lists are not
 * changed while a frame is drawn. surfaceChanged allocates the bitmap and starts or restarts the
 * thread, surfaceDestroyed and stop end it, and before init every mode flag is false, so touches
 * add nothing.
 */
package com.welverex.android.tablet_generic.uis.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.util.ArrayList;

public class Panel extends SurfaceView implements SurfaceHolder.Callback {

    private PanelThread _thread;

    /**
     * Drawn in this order each frame: lines, then labels, then eraser paths in the background
     * color, which cover whatever lies under them.
     */
    private ArrayList<LineObject> _graphics = new ArrayList<LineObject>();
    private ArrayList<GraphicObject> _graphics_text = new ArrayList<GraphicObject>();
    private ArrayList<Path> _graphics_eraser = new ArrayList<Path>();

    private LineObject _line;
    /**
     * The label being placed or dragged; it is drawn on its own until release adds it to the label
     * list.
     */
    private GraphicObject _currentGraphicText;
    private Path _path;
    private Canvas _PictureCanvas;
    private Bitmap _PictureBitmap;
    private Paint _Paint, _PaintEraser;
    private Typeface _Typeface;
    private String _Text = "";
    private int _Size = 20;
    private int _ColorText = Color.BLACK;
    private int _ColorLine = Color.BLACK;
    /**
     * Black until init switches the background to white.
     */
    private int _ColorBackground = Color.BLACK;
    private boolean _IsText, _IsLine, _IsClear, _IsEraser, _IsMove, _IsBackgroundColor, _IsTextColor, _IsLineColor;

    /**
     * The thread is created here but is only started in surfaceChanged.
     */
    public Panel(Context context, AttributeSet attr) {
        super(context, attr);
        getHolder().addCallback(this);
        _thread = new PanelThread(getHolder(), this);
    }

    public void init() {
        _IsLine = true;
        _IsText = false;
        _IsClear = false;
        _IsEraser = false;
        _IsBackgroundColor = true;
        _IsTextColor = false;
        _IsLineColor = false;

        _Paint = new Paint();
        _Paint.setDither(true);
        _Paint.setColor(Color.BLACK);
        _Paint.setStyle(Paint.Style.STROKE);
        _Paint.setStrokeJoin(Paint.Join.ROUND);
        _Paint.setStrokeCap(Paint.Cap.ROUND);
        _Paint.setStrokeWidth(2);
        _Paint.setTextSize(50);

        setColorBackground(Color.WHITE);

        Log.i(getClass().getSimpleName(), "PANEL go here: ");

        _PaintEraser = new Paint();
        _PaintEraser.setDither(true);
        _PaintEraser.setColor(Color.BLACK);
        _PaintEraser.setStyle(Paint.Style.STROKE);
        _PaintEraser.setStrokeJoin(Paint.Join.ROUND);
        _PaintEraser.setStrokeCap(Paint.Cap.ROUND);
        // The eraser color is not fixed here; onDraw sets it to the background color on each
        // frame.
        _PaintEraser.setStrokeWidth(1);
        Log.i(getClass().getSimpleName(), "PANEL go here 2: ");
    }

    public ArrayList<LineObject> getArrayLine() {
        return _graphics;
    }

    public ArrayList<GraphicObject> getArrayGraphicObject() {
        return _graphics_text;
    }

    public ArrayList<Path> getArrayEraser() {
        return _graphics_eraser;
    }

    public void setText(boolean isText) {
        _IsText = isText;
    }

    public boolean isText() {
        return _IsText;
    }

    public void setLine(boolean isLine) {
        _IsLine = isLine;
    }

    public boolean isLine() {
        return _IsLine;
    }

    public void setClear(boolean isClear) {
        _IsClear = isClear;
    }

    public boolean isClear() {
        return _IsClear;
    }

    public void setEraser(boolean isEraser) {
        _IsEraser = isEraser;
    }

    public boolean isEraser() {
        return _IsEraser;
    }

    public void setMove(boolean isMove) {
        _IsMove = isMove;
    }

    public boolean isMove() {
        return _IsMove;
    }

    public void setBackgroundColor(boolean isBackgroundColor) {
        _IsBackgroundColor = isBackgroundColor;
    }

    public boolean isBackgroundColor() {
        return _IsBackgroundColor;
    }

    public void setTextColor(boolean isTextColor) {
        _IsTextColor = isTextColor;
    }

    public boolean isTextColor() {
        return _IsTextColor;
    }

    public void setLineColor(boolean isLineColor) {
        _IsLineColor = isLineColor;
    }

    public boolean isLineColor() {
        return _IsLineColor;
    }

    public void setContentText(String strText) {
        _Text = strText;
    }

    public String getText() {
        return _Text;
    }

    public void setSizeText(int strSizeText) {
        _Size = strSizeText;
    }

    public int getSizeText() {
        return _Size;
    }

    public void setColorText(int colorText) {
        _ColorText = colorText;
    }

    public int getColorText() {
        return _ColorText;
    }

    public void setTypefaceText(Typeface strTypeface) {
        _Typeface = strTypeface;
    }

    public void setColorBackground(int color) {
        _ColorBackground = color;
    }

    /**
     * Returns the current background color and takes no argument.
     */
    public int setColorBackground() {
        return _ColorBackground;
    }

    public void setColorLine(int colorText) {
        _ColorLine = colorText;
    }

    public int getColorLine() {
        return _ColorLine;
    }

    public Canvas getPictureCanvas() {
        return _PictureCanvas;
    }

    public Bitmap getPictureBitmap() {
        return _PictureBitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent eve) {
        synchronized (_thread.getSurfaceHolder()) {
            // On a press, at most one of eraser, line or text starts, in that priority.
            if (eve.getAction() == MotionEvent.ACTION_DOWN) {
                if (isEraser()) {
                    // The new path is added to the list at once, so it is drawn while it is still
                    // being extended.
                    _path = new Path();
                    _path.moveTo(eve.getX(), eve.getY());
                    _path.lineTo(eve.getX(), eve.getY());
                    getArrayEraser().add(_path);
                } else if (isLine()) {
                    _line = new LineObject(getColorLine());
                    _line.getPath().moveTo(eve.getX(), eve.getY());
                    _line.getPath().lineTo(eve.getX(), eve.getY());
                    getArrayLine().add(_line);
                } else if (isText()) {
                    // The label takes the current text, size, color and typeface, and is kept in
                    // _currentGraphicText until release.
                    GraphicObject graphic = new GraphicObject(_Text, _Size, _ColorText, _Typeface);
                    graphic.getCoordinates().setX((int) eve.getX());
                    graphic.getCoordinates().setY((int) eve.getY());
                    _currentGraphicText = graphic;
                }

                // Each label is measured and the first box holding the touch is selected, with
                // strict bounds of x in (X, X+width) and y in (Y−height, Y+height). Example: a
                // label at (100,200) with width 80 and height 30 is hit by a touch at (150,190)
                // but not by one at (190,190).
                if (isMove()) {
                    for (GraphicObject gText : _graphics_text) {
                        String strCurrent = gText.getGraphic();
                        gText.getSize().setWidth((int) gText.getPaint().measureText(strCurrent));
                        gText.getSize().setHeight((int) (gText.getPaint().descent() - gText.getPaint().ascent()));

                        if ((int) eve.getX() > gText.getCoordinates().getX()
                                && (int) eve.getX() < (gText.getCoordinates().getX() + gText.getSize().getWidth())
                                && (int) eve.getY() > (gText.getCoordinates().getY() - gText.getSize().getHeight())
                                && (int) eve.getY() < (gText.getCoordinates().getY() + gText.getSize().getHeight())) {
                            _currentGraphicText = gText;
                            break;
                        }
                    }
                }
            } else if (eve.getAction() == MotionEvent.ACTION_MOVE) {
                // A drag extends whichever stroke the press started, or moves the label's drawing
                // origin to the finger.
                if (isEraser()) {
                    _path.lineTo(eve.getX(), eve.getY());
                } else if (isLine()) {
                    _line.getPath().lineTo(eve.getX(), eve.getY());
                } else if (isText()) {
                    _currentGraphicText.getCoordinates().setX((int) eve.getX());
                    _currentGraphicText.getCoordinates().setY((int) eve.getY());
                } else if (isMove() && _currentGraphicText != null) // press in position text
                {
                    _currentGraphicText.getCoordinates().setX((int) eve.getX());
                    _currentGraphicText.getCoordinates().setY((int) eve.getY());
                }
            } else if (eve.getAction() == MotionEvent.ACTION_UP) {
                // Release adds the final point to a line, or commits the label and returns the
                // panel to line mode.
                if (isLine()) {
                    _line.getPath().lineTo(eve.getX(), eve.getY());
                } else if (isText()) {
                    getArrayGraphicObject().add(_currentGraphicText);
                    _currentGraphicText = null;
                    setText(false);
                    setLine(true);
                } else if (isMove() && _currentGraphicText != null)  {
                    getArrayGraphicObject().add(_currentGraphicText);
                    _currentGraphicText = null;
                    setText(false);
                    setLine(true);
                }
            }
        }
        // Returning true consumes the press, so the move and release events for the gesture also
        // arrive here.
        return true;
    }

    @Override
    public void onDraw(Canvas cvs) {

        cvs.drawColor(_ColorBackground);

        // Draw Line -----------------------------
        if (!_graphics.isEmpty()) {
            for (LineObject l : _graphics) {
                cvs.drawPath(l.getPath(), l.getPaint());
            }
        }
        // Draw Text ----------------------------
        if (!_graphics_text.isEmpty()) {
            for (GraphicObject gText : _graphics_text) {
                GraphicObject.Coordinates coordinate = gText.getCoordinates();
                String text = gText.getGraphic();
                float x = coordinate.getX();
                float y = coordinate.getY();
                cvs.drawText(text, x, y, gText.getPaint());
            }
        }
        // Draw Text Current----------------------------
        if (_currentGraphicText != null) {
            String text = _currentGraphicText.getGraphic();
            GraphicObject.Coordinates coordinate = _currentGraphicText.getCoordinates();
            float x = coordinate.getX();
            float y = coordinate.getY();
            cvs.drawText(text, x, y, _currentGraphicText.getPaint());
        }
        // Draw Eraser -----------------------------
        if (!_graphics_eraser.isEmpty()) {
            // Matching the eraser to the current background means erased areas follow a change of
            // background color.
            _PaintEraser.setColor(_ColorBackground);
            for (Path p : _graphics_eraser) {
                cvs.drawPath(p, _PaintEraser);
            }
        }

        // When clear mode is set, the background fill hides everything drawn in this frame, but
        // the lists are left as they are.
        if (isClear()) {
            Toast t = Toast.makeText(getContext(), "a", Toast.LENGTH_LONG);
            t.show();
            cvs.drawColor(_ColorBackground);
        }
    }

    /**
     * Empties all three lists under the holder lock; a label that is still being placed is kept.
     */
    public void clear() {
        synchronized (getHolder()) {
            getArrayLine().clear();
            getArrayGraphicObject().clear();
            getArrayEraser().clear();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder sh, int format, int w, int h) {
        // Initial bitmap image -----------------------------------------------------
        _PictureBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        _PictureCanvas = new Canvas(_PictureBitmap);

        // After stop or surfaceDestroyed the old thread has terminated, so a new one is created
        // here.
        if (_thread.getState() == Thread.State.TERMINATED)
            _thread = new PanelThread(getHolder(), this);
        // The flag is set before start so that the run loop does not exit at once.
        _thread.setRunning(true);
        try {
            // A Thread can be started only once, so a finished thread is replaced above before
            // starting.
            if (!_thread.isAlive())
                _thread.start();
        } catch (Exception e) {

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return and explode
        boolean retry = true;
        // Clearing the flag lets the run loop end after its current frame; join is retried until
        // it completes, and interrupts are ignored.
        _thread.setRunning(false);
        while (retry) {
            try {
                _thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Performs the same shutdown as surfaceDestroyed; a later surfaceChanged then starts a fresh
     * thread.
     */
    public void stop() {
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return and explode
        boolean retry = true;
        _thread.setRunning(false);
        while (retry) {
            try {
                _thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }
}
