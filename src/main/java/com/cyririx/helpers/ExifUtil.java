package com.cyririx.helpers;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Turns a decoded photo upright as its file's EXIF orientation tag says.
 */
public class ExifUtil {

    /**
     * Returns the bitmap rotated and/or flipped by the EXIF orientation of the file at path, or
     * the same bitmap when there is nothing to turn or the tag cannot be read.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        // A missing tag reads as ORIENTATION_NORMAL, which returns the bitmap as it is.
        int orientation;
        try {
            // A path that cannot be opened throws IOException and gives back the bitmap unchanged.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Log.e("ExifUtil", "Error while reading EXIF..." + e.toString());
            return bitmap;
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose is a quarter turn followed by a mirror.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            // NORMAL, UNDEFINED and unknown values return the same object without copying.
            default:
                return bitmap;
        }

        // Returns a new bitmap and leaves the one passed in untouched. The quarter-turn cases swap
        // the sides, so 4x2 becomes 2x4.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
