/*
 * Static helpers that convert between boxed bytes, primitive bytes, Base64 text, decoded resource
 * bitmaps and PNG bytes; no call depends on another and no state is shared.
 */
package lex.com.webbrowser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class MyImgHelper
{
    public static byte[] byteObjToPrimitives(Byte[] oBytes)
    {
        byte[] primitives = null;
        // A null array gives null rather than an empty array, and a null element throws when
        // unboxed.
        if(oBytes != null) {
            primitives = new byte[oBytes.length];
            int i = 0;
            for (Byte b : oBytes) {
                primitives[i++] = b;
            }
        }
        return primitives;
    }
    public static String bytesToBase64(byte[] bytes) {
        // DEFAULT mode wraps the output with line breaks.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public static Bitmap resToBitmap(Context c, int resId) {
        return BitmapFactory.decodeResource(c.getResources(), resId);
    }
    public static byte[] bmpToByteArr(Bitmap bmp) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    public static enum MIME_TYPE {
        Image;
    }
}
