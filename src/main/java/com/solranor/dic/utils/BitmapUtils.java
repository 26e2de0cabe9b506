/*
 * Encodes a bitmap as PNG bytes in memory and can recycle the source bitmap.
 */
package com.solranor.dic.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Recycling happens after compress, so when recycle is true the caller must not use the
        // bitmap afterwards.
        if (recycle) {
            bitmap.recycle();
        }
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

}
