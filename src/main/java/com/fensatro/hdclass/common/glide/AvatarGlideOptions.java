/*
 * Builds the shared avatar setup by changing a caller's RequestOptions in place with a
 * rounded-corner transform, a decode format, a cache flag and a fallback image.
 */
package com.fensatro.hdclass.common.glide;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.util.DensityUtils;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class AvatarGlideOptions {

    // Rounded-corner avatar options; defaultValue is used for both fallback images
    @SuppressLint("CheckResult")
    public static void apply(RequestOptions options, Context context, int defaultValue) {
        int radiusPx = DensityUtils.dimenToPx(context, R.dimen.radius_avatar);
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(radiusPx, 0);
        // The chain's return values are discarded, so the settings take effect only on unlocked
        // options; GlideRequestOptions.applyAvatar copies locked options before calling this.
        options.optionalCenterCrop()
                .fitCenter()
                .format(DecodeFormat.PREFER_RGB_565)
                .skipMemoryCache(true)
                .apply(RequestOptions.bitmapTransform(transformation))
                .error(defaultValue)
                .placeholder(defaultValue);
    }

}
