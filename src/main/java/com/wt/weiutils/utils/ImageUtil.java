package com.wt.weiutils.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 图片加载（Glide）
 */
public class ImageUtil {
    private static final int RADIUS = 12;
    private static ImageUtil instance;

    public static synchronized ImageUtil getInstance() {
        if (instance == null) {
            instance = new ImageUtil();
        }
        return instance;
    }

    /** 圆形图片 */
    public void loadCircleImage(Context context, ImageView view, String url, int placeholder) {
        Glide.with(context).load(url).apply(options(placeholder).transform(new CircleCrop())).into(view);
    }

    /** 圆角图片，铺满 */
    public void loadCustRoundCircleImage(Context context, ImageView view, String url, int placeholder) {
        Glide.with(context).load(url).apply(options(placeholder).transform(new CenterCrop(), new RoundedCorners(RADIUS))).into(view);
    }

    /** 圆角图片；type 0 完整显示，1 铺满裁剪 */
    public void loadRoundCircleImage(Context context, ImageView view, String url, int placeholder, int type) {
        RequestOptions options = options(placeholder);
        options = type == 1 ? options.transform(new CenterCrop(), new RoundedCorners(RADIUS))
                : options.transform(new FitCenter(), new RoundedCorners(RADIUS));
        Glide.with(context).load(url).apply(options).into(view);
    }

    /** 以 width x height 取得图片 */
    public void loadByBitmap(Context context, String url, int width, int height, final OnGetBitmap listener) {
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                listener.getBitmap(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                listener.getDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                listener.getDrawable(errorDrawable);
            }
        });
    }

    private static RequestOptions options(int placeholder) {
        RequestOptions options = new RequestOptions();
        return placeholder != 0 ? options.placeholder(placeholder).error(placeholder) : options;
    }

    public interface OnGetBitmap {
        void getBitmap(Bitmap bitmap);

        void getDrawable(Drawable drawable);
    }
}
