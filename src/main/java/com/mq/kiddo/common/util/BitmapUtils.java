/*
 * Converts images between Bitmap, Base64 text and files, and shrinks them for storage or sharing.
 * Shrinking has two stages. First, getRatioSize picks an integer scale factor from the 1080-wide
 * and 2448-high limits, used as a decode sample size or a draw size. Then a JPEG quality loop
 * lowers quality in steps of 5 until the output is at most about 500 KB. getBitmapFromFile also
 * turns the pixels upright from the EXIF orientation.
 */
package com.mq.kiddo.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Size limit in KB. saveBitmap and zipBitmap compare it against byte counts divided by 1024
     * with integer division, so output up to 513023 bytes passes.
     */
    private static final int MAX_SIZE = 500;
    private static final int IMAGE_HEIGHT = 2448;
    private static final int IMAGE_WIDTH = 1080;

    /**
     * Bitmap转String
     *
     * @param bitmap Bitmap
     * @return String
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // Base64.DEFAULT wraps the text with line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * String转图片
     *
     * @param string String
     * @return Bitmap
     */
    public static Bitmap stringToBitmap(String string) {
        try {
            byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
            // A bad Base64 string throws, and bytes that are not an image make decodeByteArray
            // return null, so both cases give null.
            return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * String转图片
     *
     * @param base64Str String
     * @return Bitmap
     */
    public static Bitmap stringToBitmap2(String base64Str) {
        Bitmap bitmap = null;
        try {
            // Expects a prefix and a comma, as in a data URI, and decodes the second
            // comma-separated part. A string with no comma throws and returns null.
            byte[] bytes = Base64.decode(base64Str.split(",")[1], Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * @param image   图片
     * @param newPath 新的地址
     * @return boolean
     */
    public static boolean compressBitmap(Bitmap image, String newPath) {
        // Example: 4000x3000 is wider than tall and wider than 1080, so ratio is 4000/1080 = 3 and
        // it is drawn at 1333x1000. The RGB_565 target drops any alpha.
        int ratioSize = getRatioSize(image.getWidth(), image.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth() / ratioSize, image.getHeight() / ratioSize, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Rect rect = new Rect(0, 0, image.getWidth() / ratioSize, image.getHeight() / ratioSize);
        canvas.drawBitmap(image, null, rect, null);

        return saveBitmap(bitmap, newPath);
    }

    /**
     * @param curFilePath    当前图片路径
     * @param targetFilePath 目标地址路径
     * @return boolean
     */
    public static boolean compressBitmap(String curFilePath, String targetFilePath) {
        // 检查文件大小
        if ((float) new File(curFilePath).length() / 1024 < MAX_SIZE) {
            // The float division puts the cut-off at exactly 512000 bytes. Smaller files keep
            // their original bytes, EXIF included.
            return copyFile(curFilePath, targetFilePath);
        }

        // Larger files are decoded with down-sampling and EXIF rotation. A null result makes
        // saveBitmap return false.
        Bitmap bitmap = getBitmapFromFile(curFilePath);

        return saveBitmap(bitmap, targetFilePath);
    }

    /**
     * 保存图片
     *
     * @param bitmap   图片
     * @param filePath 文件路径
     * @return boolean
     */
    private static boolean saveBitmap(Bitmap bitmap, String filePath) {
        if (bitmap == null) {
            return false;
        }

        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // Each pass re-encodes the whole bitmap 5 quality points lower. For example, 700 KB at 100
        // is retried at 95, then 90, and so on until it fits.
        while (baos.toByteArray().length / 1024 > MAX_SIZE) {
            baos.reset();
            quality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            baos.writeTo(fos);
        } catch (Exception e) {
            IOUtils.close(fos);
            return false;
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return true;
    }

    /**
     * 复制文件
     *
     * @param oldAddress 原图片
     * @param newAddress 新文件路径
     */
    public static boolean copyFile(String oldAddress, String newAddress) {
        FileInputStream is = null;
        FileOutputStream ops = null;
        try {
            is = new FileInputStream(oldAddress);
            ops = new FileOutputStream(newAddress);

            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                ops.write(buffer, 0, len);
            }
            IOUtils.close(is, ops);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 计算图片的缩放比例
     *
     * @param bitWidth  宽度
     * @param bitHeight 高度
     * @return 缩放比例
     */
    private static int getRatioSize(int bitWidth, int bitHeight) {
        // Integer division floors the factor, so 2000 wide gives 2000/1080 = 1 and no scaling,
        // while 1000x5000 gives 5000/2448 = 2. A square image matches neither branch because both
        // tests are strict.
        int ratio = 1;
        // 缩放比 由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        if (bitWidth > bitHeight && bitWidth > IMAGE_WIDTH) {
            // 如果宽度大的话根据宽度固定大小缩放
            ratio = bitWidth / IMAGE_WIDTH;
        } else if (bitWidth < bitHeight && bitHeight > IMAGE_HEIGHT) {
            // 如果高度高的话根据高度固定大小缩放
            ratio = bitHeight / IMAGE_HEIGHT;
        }
        if (ratio <= 0) {
            ratio = 1;
        }
        return ratio;
    }

    /**
     * 通过path解析Bitmap
     *
     * @param filePath 图片路径
     * @return Bitmap
     */
    public static Bitmap getBitmapFromFile(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels, so the sample size
        // is known before the real decode.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        // The decoder rounds the sample size down to a power of 2, so a factor of 3 decodes at
        // half size.
        opts.inSampleSize = getRatioSize(opts.outWidth, opts.outHeight);
        opts.inJustDecodeBounds = false;
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[32 * 1024];

        File file = new File(filePath);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException ignored) {
        }
        Bitmap bmp = null;
        if (fis != null) {
            try {
                bmp = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
                // Images tagged as rotated by 90, 180 or 270 degrees are redrawn into a new
                // upright bitmap.
                int degree = readPictureDegree(filePath);
                if (degree != 0) {//旋转图片
                    Matrix m = new Matrix();
                    m.postRotate(degree);
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                }
            } catch (IOException ignored) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return bmp;
    }

    /**
     * 读取文件路径的图片的旋转角度
     *
     * @param path String
     * @return int
     */
    private static int readPictureDegree(String path) {
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped. Mirrored orientations, a missing tag or an
            // unreadable file give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
        }
        return degree;
    }

    /**
     * Bitmap转字节数组，逐步压缩至32K以内
     *
     * @param bmp          Bitmap
     * @param needRecycle boolean
     * @return byte[]
     */
    public static byte[] bmpToByteArray_WX(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG ignores the quality value, so the first pass is lossless. Only the loop switches to
        // JPEG.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        int mWXDataSize = 32;
        int quality = 100;
        // 上限32K
        while (output.toByteArray().length / 1024 > mWXDataSize) {
            // Quality steps down by 10 to 10, then by 2: 90, 80, ..., 20, 10, 8, 6, 4, 2. At 2 the
            // loop stops, even if the data is still over 32 KB.
            if (quality > 2) {
                output.reset();

                if (quality >= 20) {
                    quality -= 10;
                } else {
                    quality -= 2;
                }

                bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
            } else {
                break;
            }
        }
        byte[] result = output.toByteArray();
        // Recycling happens after the bytes are taken, so callers passing true must not use bmp
        // afterwards.
        if (needRecycle) {
            bmp.recycle();
        }

        try {
            output.close();
        } catch (Exception e) {

        }
        return result;
    }

    public static String imgToString(String path) {
        // Decodes the file at full size, with no sampling or EXIF rotation, before the JPEG and
        // Base64 step.
        return bitmapToString(BitmapFactory.decodeFile(path));
    }

    public static String zipBitmap(String path) {
        Bitmap bitmap = getBitmapFromFile(path);
        if (bitmap == null) {
            return null;
        }

        // Uses the same quality loop and 500 KB limit as saveBitmap, but returns Base64 text with
        // a base64: prefix instead of writing a file.
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        while (baos.toByteArray().length / 1024 > 500) {
            baos.reset();
            quality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        byte[] byteArray = baos.toByteArray();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return "base64:" + Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public static int[] getWidthAndHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // Bounds-only decode. If the file cannot be decoded, both values are -1.
        BitmapFactory.decodeFile(path, options);

        return new int[]{options.outWidth, options.outHeight};
    }
}
