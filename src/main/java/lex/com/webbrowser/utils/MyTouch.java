/*
 * Builds a single synthetic MotionEvent at the given view coordinates and dispatches it to the
 * view. The three methods differ only in the input source they set and in how the event is routed.
 */
package lex.com.webbrowser.utils;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

public class MyTouch
{
    public static void sendTouchToView(View view, float x, float y, int action) {
        long downTime = SystemClock.uptimeMillis();
        // Every call takes a fresh downTime, so separate DOWN, MOVE and UP calls do not share one
        // gesture start. The event time is stamped 100 ms after it.
        long eventTime = SystemClock.uptimeMillis() + 100;

        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(downTime,
                eventTime, action, x, y, metaState);
        motionEvent.setSource(InputDevice.SOURCE_CLASS_POINTER);

        // Touch actions go through dispatchTouchEvent and hover actions through
        // dispatchGenericMotionEvent. Any other action, such as ACTION_CANCEL, is built but never
        // dispatched.
        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            view.dispatchTouchEvent(motionEvent);
        } else if(action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_EXIT || action == MotionEvent.ACTION_HOVER_MOVE) {
            view.dispatchGenericMotionEvent(motionEvent);
        }
    }
    public static void sendGenericTouch(View view, float x, float y, int action) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;

        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(downTime,
                eventTime, action, x, y, metaState);
        // Unlike the other two methods, this one tags the event with every source class rather
        // than a specific one.
        motionEvent.setSource(InputDevice.SOURCE_ANY);

        view.dispatchTouchEvent(motionEvent);
    }
    public static void sendTouch(View view, float x, float y, int action) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;

        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(downTime,
                eventTime, action, x, y, metaState);
        // Marks the event as coming from a touchscreen, as a real finger touch would be.
        motionEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);

        view.dispatchTouchEvent(motionEvent);
    }
}
