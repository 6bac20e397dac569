/*
 * Static helpers that load images into an ImageView through Glide. Each method sets request
 * options that pick the drawable shown while loading, for a null source (fallback) and on failure
 * (error), and the transformation to apply: circle crop, rounded corners on chosen corners, center
 * crop, rotation or a video frame. Glide.with(context) ties each request to that context's
 * lifecycle, and into starts the load and replaces any earlier request on the same view. Calls
 * share no state. getWatermarkUrl only builds a URL string and loads nothing.
 */
package com.mq.kiddo.partner.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mq.kiddo.common.util.DensityUtil;
import com.mq.kiddo.common.util.RotateTransformation;
import com.mq.kiddo.common.util.RoundedCornersTransform;
import com.mq.kiddo.partner.R;

public class GlideImageLoader {
    public GlideImageLoader() {
    }

    /**
     * Glide shows the fallback drawable when uri is null and the error drawable when the load
     * fails; no placeholder is set.
     */
    public static void displayImage(Context context, String uri, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .fallback(R.mipmap.icon_img_error)
                .error(R.mipmap.icon_img_error);

        Glide.with(context).load(uri).apply(options).into(imageView);
    }

    /**
     * Same as the three-argument overload, but defaultImg serves as both the fallback and the
     * error drawable.
     */
    public static void displayImage(Context context, String uri, int defaultImg, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .fallback(defaultImg)
                .error(defaultImg);
        Glide.with(context).load(uri).apply(options).into(imageView);
    }

    /**
     * A null resId counts as a null model, so the fallback drawable is shown.
     */
    public static void displayImage(Context context, Integer resId, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .fallback(R.mipmap.icon_img_error)
                .error(R.mipmap.icon_img_error);
        Glide.with(context).load(resId).apply(options).into(imageView);
    }

    public static void onNetUrl2(Context mContext, ImageView imageView, String uri) {
        // RequestOptions setters change and return this same instance, so the chain on the next
        // statement takes effect on mRequtebuilder even though its result is not kept.
        RequestOptions mRequtebuilder = new RequestOptions();
        // Each diskCacheStrategy call replaces the one before, so only RESOURCE applies and the
        // decoded, transformed image is cached on disk; skipMemoryCache(true) makes every display
        // read from disk or network.
        mRequtebuilder
                .fitCenter()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // A null context or view skips the load; exceptions from Glide.with or into, such as one
        // for an already destroyed activity, are caught and only printed.
        if (mContext != null && imageView != null) {
            try {
                Glide.with(mContext)
                        .load(uri)
                        .apply(mRequtebuilder)

                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void displayRectImage(Context context, String uri, ImageView imageView) {
        // Crops to a circle and uses the default head drawable as placeholder, fallback and error
        // image.
        Glide.with(context).load(uri).apply(new RequestOptions().circleCrop()
                .placeholder(R.mipmap.icon_default_head)
                .fallback(R.mipmap.icon_default_head)
                .error(R.mipmap.icon_default_head)).into(imageView);
    }

    public static void displayImageRoundTop(Context context, String uri, ImageView imageView, int round) {
        RoundedCornersTransform mRoundedCornersTransform =
                new RoundedCornersTransform(context, DensityUtil.dp2px(context, round));
        // Passes true, true, false, false to setNeedCorner, the same argument slots that the
        // overload below fills from lt, rt, lb, rb.
        mRoundedCornersTransform.setNeedCorner(true, true, false, false);
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_nor_load)
                .transform(mRoundedCornersTransform);
        // asBitmap decodes to a Bitmap before the corner transform runs, so an animated source
        // shows only its first frame.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    public static void displayImageRoundCorner(Context context, String uri, ImageView imageView, int round, boolean lt, boolean rt, boolean lb, boolean rb) {
        RoundedCornersTransform mRoundedCornersTransform =
                new RoundedCornersTransform(context, DensityUtil.dp2px(context, round));
        // round is passed through DensityUtil.dp2px, and the four flags go unchanged to
        // setNeedCorner.
        mRoundedCornersTransform.setNeedCorner(lt, rt, lb, rb);
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_nor_load)
                .transform(mRoundedCornersTransform);
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    /**
     * Unlike the eight-argument overload, defaultImg replaces the shared loading drawable and also
     * serves as the fallback and error image.
     */
    public static void displayImageRoundCorner(Context context, String uri, ImageView imageView, int round, boolean lt, boolean rt, boolean lb, boolean rb, int defaultImg) {
        RoundedCornersTransform mRoundedCornersTransform =
                new RoundedCornersTransform(context, DensityUtil.dp2px(context, round));
        mRoundedCornersTransform.setNeedCorner(lt, rt, lb, rb);
        RequestOptions options = new RequestOptions()
                .placeholder(defaultImg)
                .fallback(defaultImg)
                .error(defaultImg)
                .transform(mRoundedCornersTransform);
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    public static void displayImage(Context context, String uri, ImageView imageView, int loaddingResId) {
        RequestOptions options = new RequestOptions();
        // A loaddingResId of 0 selects the shared defaults: icon_nor_load while loading and
        // icon_img_error for a null uri or a failed load; any other id is used for all three
        // states.
        if (loaddingResId == 0) {
            options.placeholder(R.mipmap.icon_nor_load)
                    .fallback(R.mipmap.icon_img_error)
                    .error(R.mipmap.icon_img_error);
        } else {
            options.placeholder(loaddingResId)
                    .fallback(loaddingResId)
                    .error(loaddingResId);
        }
        Glide.with(context).load(uri).apply(options).into(imageView);
    }

    public static void displayPhotoImg(Context context, String url, ImageView imageView) {
        // Builds a small, low-cost image: RGB_565 uses 2 bytes per pixel instead of 4,
        // override(50, 50) with centerCrop decodes to a 50×50 square, thumbnail(0.3f) first shows
        // a copy at 30% of that size, LOW priority lets other requests go first, and
        // disallowHardwareConfig keeps the bitmap in ordinary memory.
        Glide.with(context)
                .asBitmap()
                .format(DecodeFormat.PREFER_RGB_565)
                .load(url)
                .placeholder(R.mipmap.icon_img_error)
                .error(R.mipmap.icon_img_error)
                .priority(Priority.LOW)
                .thumbnail(0.3f)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .disallowHardwareConfig()
                .centerCrop()
                .override(50, 50)
                .into(imageView);
    }

    public static void displayNormalImg(Context context, String imgUrl, ImageView ivLogo) {
        RequestOptions options = new RequestOptions()
                .fallback(R.mipmap.icon_img_error)
                .error(R.mipmap.icon_img_error);

        Glide.with(context).load(imgUrl).into(ivLogo);
    }


    public static void displayCircleImg(Context context, String url, ImageView imageView) {
        // Circle crop only, with no placeholder, fallback or error drawable.
        Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
    }

    public static void displayCircleImgWithError(Context context, String url, ImageView imageView) {
        RequestOptions options = new RequestOptions().
                circleCrop().
                placeholder(R.drawable.bg_round_grey).
                fallback(R.drawable.bg_round_grey).
                error(R.drawable.bg_round_grey);
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    public static void displayCircleImg(Context context, String url, int defaultImg, ImageView imageView) {
        // placeholder and error are set on the builder first; apply then adds only the circle
        // transform, because apply overrides just the options the applied RequestOptions sets.
        Glide.with(context).load(url).placeholder(defaultImg).error(defaultImg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
    }

    /**
     * Takes an int resource id; the Integer overload of displayCircleImg below does the same with
     * a boxed id.
     */
    public static void displayResourceCircleImg(Context context, int url, ImageView imageView) {
        Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
    }

    public static void displayCircleImg(Context context, Integer resId, ImageView imageView) {
        Glide.with(context).load(resId).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
    }

    public static void displayCenterRoundCornerImage(Context context, String url, int roundingRadius, ImageView view) {
        // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped image;
        // in the other order the crop would cut the rounded corners away. roundingRadius is in
        // pixels.
        Glide.with(context)
                .load(url)
                .transform(new CenterCrop(), new RoundedCorners(roundingRadius))
                .into(view);
    }

    /**
     * Same as the overload above, with defaultImg shown for a null url or a failed load.
     */
    public static void displayCenterRoundCornerImage(Context context, String url, int roundingRadius, int defaultImg, ImageView view) {
        Glide.with(context)
                .load(url)
                .fallback(defaultImg)
                .error(defaultImg)
                .transform(new CenterCrop(), new RoundedCorners(roundingRadius))
                .into(view);
    }

    /**
     * 设置视频封面
     *
     * @param context
     * @param url
     * @param imageView
     */
    public static void loadCover(Context context, String url, ImageView imageView) {
        //  将ImageView的ScaleType设置为CENTER_CROP
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // frame(1000000) takes the video frame at 1,000,000 microseconds, which is one second.
        Glide.with(context)
                .load(url).apply(new RequestOptions()
                        .frame(1000000)
                        .centerCrop()
                        .error(R.mipmap.icon_img_error)
                )
                .into(imageView);
    }

    /**
     * 设置视频封面
     *
     * @param context
     * @param url
     * @param imageView
     */
    public static void loadCoverNoErrorPic(Context context, String url, ImageView imageView) {
        //  将ImageView的ScaleType设置为CENTER_CROP
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Like loadCover, takes the frame at one second and center-crops it, but sets no error
        // drawable.
        Glide.with(context)
                .load(url).apply(new RequestOptions()
                        .frame(1000000)
                        .centerCrop()
                )
                .into(imageView);
    }

    /**
     * 旋转显示图片资源
     *
     * @param context
     * @param url
     * @param imageView
     * @param rotateRotationAngle
     */
    public static void rotateImage(Context context, int url, ImageView imageView, float rotateRotationAngle) {
        //  将ImageView的ScaleType设置为CENTER_CROP
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The resource is drawn through RotateTransformation with rotateRotationAngle; no
        // placeholder or error drawable is set.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(new RotateTransformation(rotateRotationAngle)))
                .into(imageView);
    }

    public static String getWatermarkUrl(String resourceUrl) {
        // Appends a fixed processing query to the given URL as is, with no encoding, so a.png
        // becomes a.png followed by that query.
        return resourceUrl + "?x-oss-process=image/watermark,image_MTQ2MTYzOTM4NDI5NjgzNS5wbmc,g_south,y_30";
    }
}
