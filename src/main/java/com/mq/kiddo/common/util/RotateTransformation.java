/*
 * A Glide transformation that rotates each loaded bitmap by a fixed angle, with its cache key,
 * equals and hashCode all derived from that angle, so Glide caches one result per angle.
 */
package com.mq.kiddo.common.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** Rotates the bitmap by the given angle in degrees. */
public class RotateTransformation extends BitmapTransformation {

    private final float rotateRotationAngle;

    public RotateTransformation(float rotateRotationAngle) {
        this.rotateRotationAngle = rotateRotationAngle;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateRotationAngle);
        // Rotates about the origin and filters the result; the new bitmap takes the rotated
        // bounds, so a 200×100 bitmap at 90 degrees comes back 100×200 whatever outWidth and
        // outHeight ask for.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("rotate" + rotateRotationAngle).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RotateTransformation && ((RotateTransformation) o).rotateRotationAngle == rotateRotationAngle;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(rotateRotationAngle);
    }
}
