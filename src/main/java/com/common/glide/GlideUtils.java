package com.common.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ps.zhiruan.R;

public class GlideUtils {
    /** Loads url into imageView cut to a circle; errorRes (or the default avatar) stands in on failure. */
    public static void showImageViewToCircle(Context context, Integer errorRes, String url, ImageView imageView) {
        int error = errorRes == null ? R.drawable.default_avatar : errorRes;
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform().error(error).placeholder(error)).into(imageView);
    }
}
