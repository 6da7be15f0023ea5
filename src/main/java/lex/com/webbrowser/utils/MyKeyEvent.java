/*
 * Turns a string into the key event sequence that device 0's character map would need to type it;
 * getEvents returns null when some character has no mapping.
 */
package lex.com.webbrowser.utils;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

public class MyKeyEvent
{

    public static KeyEvent[] stringToKeystrokes(String string)
    {
        int deviceId = 0;
        KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(deviceId);
        return keyCharacterMap.getEvents(string.toCharArray());
    }
}
