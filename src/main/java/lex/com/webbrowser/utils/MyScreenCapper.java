/*
 * Captures a view as image bytes: draws it into a bitmap, then encodes that through the image
 * helper.
 */
package lex.com.webbrowser.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class MyScreenCapper
{
    /**
     * Draws the view into a bitmap of its size.
     */
    public static Bitmap getBitmapFromView(View view) {
        // The view must be laid out, because a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static byte[] bitmapToByteArr(Bitmap bmp) {
        return MyImgHelper.bmpToByteArr(bmp);
    }
}
