/*
 * Draws an arrow-shaped pointer over the screen and moves it with the d-pad, acting as a mouse
 * driven by key events. A Handler loop started on focus gain redraws and steps the motion every 33
 * ms. Each step raises the speed toward a cap and reports moves to the pointer callback. Center
 * and A report press and release at the pointer through the tap callback, and other keys go to the
 * keyboard callback. The view also declares itself a text editor, so the soft keyboard talks to it
 * through a MyInputConnection, whose characters and backspaces are turned back into key events for
 * the keyboard callback.
 */
package lex.com.webbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import lex.com.webbrowser.utils.MyKeyEvent;

/**
 * This class used to:
 * a) draw the pointer overlay to emulate mouse
 * b) intercept keyboard events to pass them to the keyboard callback or serves as a text field for android keyboard
 * c) process keyboard input
 */
public class PointerOverlay extends View  implements MyInputConnection.MyInputConnectionListener , IMyKeyboardPresenter{

    /**
     * Pointer tip position in view pixels; the arrow is drawn down and to the right from this
     * point.
     */
    float x;
    float y;
    final float mouseHeight = 30;
    final float mouseWidth = 25;
    /**
     * Default speed cap in pixels per frame, used until setPointerVelocity replaces it.
     */
    final float mouseMaxSpeed = 40;
    /**
     * Frame period in milliseconds for the update loop, about 30 frames per second.
     */
    final long miliPerFrame = 33;
    float xVel = mouseMaxSpeed;
    float yVel = mouseMaxSpeed;
    /**
     * Current per-frame speed on each axis. It grows while a direction key is held and drops to 0
     * when a key on that axis is released.
     */
    private float curXV;
    private float curYV;

    /**
     * Held-key flags that onUpdate reads each frame; key down sets them, and key up or focus loss
     * clears them.
     */
    private boolean upPressed;
    private boolean downPressed;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean centerPressed;



    Paint paint;
    Paint strokePaint;
    /**
     * A single Path that getMouseShapeDrawPath rewinds and rebuilds on each call, so no Path is
     * allocated per frame.
     */
    Path path = new Path();

    /**
     * Created on the constructing thread and used to schedule the frame loop.
     */
    Handler handler = new Handler();
    private boolean pointerVisible = true;
    private boolean ignoreFocusEvents = false;
    /**
     * Gates showKeyboard and hideKeyboard; when false, both do nothing.
     */
    private boolean keyBoardEnabled = true;

    /**
     * Moves the pointer without firing the pointer callback or invalidating; it shows only when
     * the frame loop next redraws.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Frame loop: redraw, step the motion, reschedule. It stops by itself once pointerVisible is
     * false. Focus gain posts it again.
     */
    private Runnable work = new Runnable() {
        public void run() {
            if (pointerVisible) {
                PointerOverlay.this.postInvalidate();
                onUpdate((int) miliPerFrame);
                handler.postDelayed(work, miliPerFrame);
            }
        }
    };

    private IMyPointerStateChanged pointerCallback;
    private IMyKeyboardCallback keyboardCallback;
    private IMyTapCallback tapCallback;


    /**
     * Only sets the flag. Setting false ends the frame loop on its next pass, but setting true
     * does not restart it.
     */
    public void isVisible(boolean b) {
        this.pointerVisible = b;
    }

    public PointerOverlay(Context context) {
        super(context);
        init();
    }

    public PointerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }


    public PointerOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    public PointerOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();

    }

    /**
     * Shared by every constructor: the pointer starts at 100,100 with zero speed, drawn with a
     * white fill and a 2-pixel black outline.
     */
    private void init() {
        x = 100; //mouse poistion
        y = 100;
        curXV = 0; //cussent velocity
        curYV = 0;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true); // set anti alias so it smooths


        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(2);
        strokePaint.setAntiAlias(true); // set anti alias so it smooths


        // Logs each key and returns false, so this listener never consumes a key.
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("PointerOverlay", "key:" + keyCode);
                return false;
            }
        });



    }

    /**
     * Sets the speed cap for both axes; onUpdate accelerates by 3% of this value per frame.
     */
    public void setPointerVelocity(float velocity) {
        xVel = velocity;
        yVel = velocity;
    }

    public IMyKeyboardCallback getKeyboardCallback() {
        return keyboardCallback;
    }

    public void setKeyboardCallback(IMyKeyboardCallback keyboardCallback) {
        this.keyboardCallback = keyboardCallback;
    }

    public void setPointerCallback(IMyPointerStateChanged callback) {
        this.pointerCallback = callback;
    }

    public void setTapCallback(IMyTapCallback callback) { tapCallback = callback; }


    /**
     * Triangle with its tip at x,y, running down mHeight to the bottom-left corner, then to
     * x+mWidth at mHeight-10, then back to the tip. With the defaults, a tip at 100,100 gives
     * corners at 100,130 and 125,120.
     */
    private Path getMouseShapeDrawPath(float x, float y, float mWidth, float mHeight, Path.FillType fillType) {
        path.rewind();

        path.setFillType(fillType);
        path.moveTo(x, y);
        path.lineTo(x, y + mHeight);
        path.lineTo(x + mWidth, y + mHeight - 10);
        path.lineTo(x, y);
        path.close();
        return path;
    }


    /**
     * Fills and then outlines the same rebuilt path; when hidden it draws a single point at 0,0
     * instead.
     */
    protected void onDraw(Canvas canvas) {
        if (pointerVisible) {
            canvas.drawPath(getMouseShapeDrawPath(x, y, mouseWidth, mouseHeight, Path.FillType.EVEN_ODD), paint);
            canvas.drawPath(getMouseShapeDrawPath(x, y, mouseWidth, mouseHeight, Path.FillType.EVEN_ODD), strokePaint);
        } else {
            canvas.drawPoint(0, 0, paint);
        }
    }


    /**
     * Advances one frame. While a key on an axis is held, that axis's speed grows by 3% of the
     * cap, then the position moves by the current speed. With the default cap of 40, the speed
     * rises by 1.2 each frame and stops near 39.6, because the next step would pass 40.
     */
    private void onUpdate(int miliPerFrame) {

        float oX = x;
        float oY = y;

        float acc = 0.03f;
        float incrX = xVel * acc;
        float incrY = yVel * acc;


        if (curXV + incrX < xVel) {
            if (leftPressed || rightPressed) {
                curXV += incrX;
            }
        }
        if (curYV + incrY < yVel) {
            if (upPressed || downPressed) {
                curYV += incrY;
            }
        }

        // Left and right held together cancel out, since both apply the same x speed in opposite
        // directions; up and down behave the same way.
        if (leftPressed) {
            x += -curXV;
        }
        if (rightPressed) {
            x += +curXV;
        }
        if (upPressed) {
            y += -curYV;
        }
        if (downPressed) {
            y += curYV;
        }

        // Fires before clamping, so the reported position can lie outside the view; the clamped
        // value only takes effect afterwards.
        if (pointerCallback != null &&
                ((oX != x || oY != y))) {
            pointerCallback.positionChanged(x, y, oX, oY);
        }


        // Keeps the tip within 0..width and 0..height.
        if (x < 0) {
            x = 0;
        } else if (x > getWidth()) {
            x = getWidth();
        }

        if (y < 0) {
            y = 0;
        } else if (y > getHeight()) {
            y = getHeight();
        }

    }

    /**
     * Returns true, so the key is consumed, for every key but Back, which goes on to the activity.
     * Keys other than the d-pad, center and A go to keyboardCallback.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                leftPressed = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                rightPressed = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                upPressed = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                downPressed = true;
                break;
            // A press reports a down tap at the pointer position; the matching key up reports the
            // release at the pointer's position at that moment.
            case KeyEvent.KEYCODE_DPAD_CENTER: case KeyEvent.KEYCODE_BUTTON_A:
                centerPressed = true;
                if (tapCallback != null) {
                    tapCallback.tappedAtCoords(x,y,true);
                }
                Log.d("onKeyDown", "center,enter");


                break;


            // Back falls through here too, so it reaches the keyboard callback before the false
            // return passes it on.
            default:
                if (keyboardCallback != null) {
                    keyboardCallback.gotKeyEvent(event);
                }

                break;
        }

        return keyCode != KeyEvent.KEYCODE_BACK;
    }

    /**
     * Mirrors handleKeyDown. Releasing a direction zeroes that axis's speed, so the next press
     * starts slowly again. Releasing left while right is held also zeroes the shared x speed.
     */
    public boolean handleKeyUp(int keyCode, KeyEvent event) {


        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                leftPressed = false;
                curXV = 0;
                Log.d("onKeyUp", "left");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                rightPressed = false;
                curXV = 0;
                Log.d("onKeyUp", "right");
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                upPressed = false;
                curYV = 0;
                Log.d("onKeyUp", "up");

                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                downPressed = false;
                curYV = 0;
                Log.d("onKeyUp", "down");
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER: case KeyEvent.KEYCODE_BUTTON_A:
                centerPressed = false;
                if (tapCallback != null) {
                    tapCallback.tappedAtCoords(x,y,false);
                }
                Log.d("onKeyUp", "center,enter");
                break;


            default:
                if (keyboardCallback != null) {
                    keyboardCallback.gotKeyEvent(event);
                }
                break;
        }

        return keyCode != KeyEvent.KEYCODE_BACK;
    }


    /**
     * Both View key entry points only delegate, so an activity can call handleKeyDown or
     * handleKeyUp directly with the same effect.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return handleKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return handleKeyDown(keyCode, event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d("PointerOverlay", "onSizeChanged:w:" + w + "h" + h);
        super.onSizeChanged(w, h, oldw, oldh);


    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Log.d("PointerOverlay", "keycode preime" + keyCode);
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Each call builds a new MyInputConnection that reports back to this view, requesting plain
     * text input with no suggestions and a Done action.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Log.d("PointerOverlay", "onCreateInputConnection");
        outAttrs.actionLabel = null;
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        MyInputConnection baseInput = new MyInputConnection(this, false);
        baseInput.setListener(this);
        return baseInput;
    }

    /**
     * Returning true lets the soft keyboard attach to this plain View.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {

        Log.d("pointerOverlay", "focus:" + gainFocus);
        if (gainFocus) {

            // Visibility must be restored before the loop is posted, because the loop exits at
            // once while pointerVisible is false.
            pointerVisible = true;
            // A loop still pending from before a quick focus loss is dropped, so only one runs.
            handler.removeCallbacks(work);
            handler.postDelayed(work, miliPerFrame);

        } else {

            // Hiding ends the frame loop at its next pass, and clearing the held flags stops
            // motion from resuming on refocus.
            pointerVisible = false;
            postInvalidate();
            upPressed = false;
            downPressed = false;
            leftPressed = false;
            rightPressed = false;
            cancelPendingInputEvents();

        }

        // Runs on both gain and loss. Coordinates of -1 centre the pointer. The tip is then kept
        // at least 2 px from the top and left, and pulled back by the arrow size from the right
        // and bottom edges; in a 1920-wide view, x of 1920 becomes 1895.
        if (x == -1 || y == -1) {
            x = getWidth() / 2;
            y = getHeight() / 2;

        }
        if (x <= 1) {
            x = 2;
        }
        if (x >= getWidth()) {
            x = getWidth() - mouseWidth;
        }
        if (y <= 1) {
            y = 2;
        }
        if (y >= getHeight()) {
            y = getHeight() - mouseHeight;
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }


    /**
     * Each character is converted by MyKeyEvent.stringToKeystrokes, and the resulting events are
     * sent in order.
     */
    @Override
    public void onCharAdded(char c) {
        if (keyboardCallback != null) {
            KeyEvent[] keys = MyKeyEvent.stringToKeystrokes(""+c);
            for(KeyEvent e:keys) {
                keyboardCallback.gotKeyEvent(e);
            }
        }
    }

    /**
     * A backspace is sent as a DEL key down followed by a DEL key up.
     */
    @Override
    public void onBackSpacePressed() {
        if (keyboardCallback != null) {
            keyboardCallback.gotKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            keyboardCallback.gotKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
    }

    public boolean isKeyBoardEnabled() {
        return keyBoardEnabled;
    }

    public void setKeyBoardEnabled(boolean keyBoardEnabled) {
        this.keyBoardEnabled = keyBoardEnabled;
    }

    @Override
    public void showKeyboard() {
        if (keyBoardEnabled) {
            Log.d(getClass().getSimpleName(), "showKeyboard() called");

            InputMethodManager keyboard = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED asks the input method to show the keyboard for this view, which
            // onCheckIsTextEditor marks as accepting text.
            keyboard.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void hideKeyboard() {
        if (keyBoardEnabled) {
            Log.d(getClass().getSimpleName(), "hideKeyboard() called");


            InputMethodManager keyboard = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides through this view's window token with no flags.
            keyboard.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
