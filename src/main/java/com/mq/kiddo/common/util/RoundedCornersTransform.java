/*
 * A Glide transformation that first centre-crops the bitmap to the target size and then paints it
 * through a rounded-rectangle path, rounding only the corners switched on. The radius and the four
 * corner flags all go into the cache key, equals and hashCode, so Glide keeps one cached result
 * per combination; setNeedCorner therefore has to run before the transform is handed to Glide.
 */
package com.mq.kiddo.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Centre-crops the bitmap and rounds the corners chosen with setNeedCorner by a radius in px.
 */
public class RoundedCornersTransform extends BitmapTransformation {

    private final float radius;
    private boolean leftTop = true, rightTop = true, leftBottom = true, rightBottom = true;

    public RoundedCornersTransform(Context context, int radius) {
        this.radius = radius;
    }

    public void setNeedCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        this.leftTop = leftTop;
        this.rightTop = rightTop;
        this.leftBottom = leftBottom;
        this.rightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // The drawing goes onto a separate ARGB_8888 bitmap so that the area cut away at the
        // corners can stay transparent.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float lt = leftTop ? radius : 0, rt = rightTop ? radius : 0, lb = leftBottom ? radius : 0, rb = rightBottom ? radius : 0;
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                new float[]{lt, lt, rt, rt, rb, rb, lb, lb}, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("RoundedCornersTransform" + radius + leftTop + rightTop + leftBottom + rightBottom)
                .getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransform)) return false;
        RoundedCornersTransform other = (RoundedCornersTransform) o;
        return radius == other.radius && leftTop == other.leftTop && rightTop == other.rightTop
                && leftBottom == other.leftBottom && rightBottom == other.rightBottom;
    }

    @Override
    public int hashCode() {
        // Equal transforms hash alike: radius 12 with all four corners gives 12*16 + 15 = 207.
        return (int) radius * 16 + (leftTop ? 8 : 0) + (rightTop ? 4 : 0) + (leftBottom ? 2 : 0) + (rightBottom ? 1 : 0);
    }
}
