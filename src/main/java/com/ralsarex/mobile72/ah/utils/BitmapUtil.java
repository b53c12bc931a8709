/*
 * Shrinks an image file in place. It first reads only the dimensions and picks a power-of-two
 * decode subsample, then decodes the picture. If the result is still too large it scales it down
 * to the limit, and finally it overwrites the same file with JPEG output.
 */
package com.ralsarex.mobile72.ah.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Rewrites the image file in place as a JPEG of the given quality whose longer side is at
     * most maxSide pixels (a smaller picture keeps its size).
     */
    public static void compress(File file, int maxSide, int quality) throws IOException {
        String path = file.getAbsolutePath();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int longer = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        // Doubles the subsample while halving still leaves the longer side at or above maxSide,
        // e.g. 4000 px with maxSide 1024 stops at 2, decoding about 2000 px.
        while (longer / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (Math.max(w, h) > maxSide) {
            // Continuing that example, 1024/2000 scales a 2000x1500 bitmap to 1024x768.
            float scale = (float) maxSide / Math.max(w, h);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
            // createScaledBitmap may hand back the same bitmap, which must not be recycled while
            // it is still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            out.close();
            bitmap.recycle();
        }
    }
}
