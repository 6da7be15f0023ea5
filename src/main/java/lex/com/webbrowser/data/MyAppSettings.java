/*
 * Wraps the app's default SharedPreferences. Each getter reads one key with a hard-coded default,
 * and each setter writes that key with commit, which blocks until the write finishes and whose
 * result is ignored. restoreToDefaults wipes every key except the paid flag.
 */
package lex.com.webbrowser.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Handles settings, get, set, restore to default
 */
public class MyAppSettings {

    private static final String DESKTOP_MODE_KEY = "DESKTOP_MODE_KEY";
    private static final String POINTER_SPEED_KEY = "POINTER_SPEED_KEY";
    private static final String SHOW_SOFT_KEYBOARD_KEY = "SHOW_SOFT_KEYBOARD_KEY";
    private static final String SCROLL_SPEED_KEY = "SCROLL_SPEED_KEY";

    private static final String PAID_USER_MODE_KEY = "PAID_USER_MODE_KEY";

    private SharedPreferences sharedPref;
    private Context context;

    /**
     * Limits for the mouse and scroll speeds; the setters here don't clamp, so nothing in this
     * class enforces them.
     */
    public static final float MIN_MOUSE_SPEED = 5;
    public static final float MAX_MOUSE_SPEED = 300;
    public static final float MIN_SCROLL_SPEED = 5;
    public static final float MAX_SCROLL_SPEED = 300;

    public MyAppSettings(Context context){
        this.context = context;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isDesktopModeEnabled(){
        return sharedPref.getBoolean(DESKTOP_MODE_KEY,true);
    }

    public float getMouseSpeed(){
        // 40 is returned until a speed has been saved.
        return sharedPref.getFloat(POINTER_SPEED_KEY,40);
    }

    public void setMouseSpeed(float speed){
        sharedPref.edit().putFloat(POINTER_SPEED_KEY,speed).commit();
    }

    public boolean isSoftKeyboardEnabled(){
        return sharedPref.getBoolean(SHOW_SOFT_KEYBOARD_KEY,false);
    }

    public float getScrollSpeed(){
        // Default 10, inside the 5 to 300 range above.
        return sharedPref.getFloat(SCROLL_SPEED_KEY,10);
    }

    public void setScrollSpeed(float scrollSpeed){
        sharedPref.edit().putFloat(SCROLL_SPEED_KEY,scrollSpeed).commit();
    }

    public boolean isPaidUserModeEnable(){
        return sharedPref.getBoolean(PAID_USER_MODE_KEY,false);
    }

    public void enableDesktopMode(boolean enable){
        sharedPref.edit().putBoolean(DESKTOP_MODE_KEY,enable).commit();
    }

    public void enableSoftKeyboard(boolean enable){
        sharedPref.edit().putBoolean(SHOW_SOFT_KEYBOARD_KEY,enable).commit();
    }

    public void setPaidUserMode(boolean enable){
        sharedPref.edit().putBoolean(PAID_USER_MODE_KEY,enable).commit();
    }

    /**
     * All shared preferences will be restored to default values, except the paid user mode
     */
    public void restoreToDefaults(){
        // The paid flag is read before the clear and written back after it. Every other getter
        // then falls back to its default.
        boolean paid = isPaidUserModeEnable();
        // This is the same default preferences file sharedPref reads, so the clear shows up in
        // this instance's getters at once.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.clear();
        editor.commit();
        setPaidUserMode(paid);
    }
}
