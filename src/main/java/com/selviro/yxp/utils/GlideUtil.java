/*
 * Wraps an image URL in a GlideUrl, so every load Glide makes through it sends a fixed referer
 * header.
 */
package com.selviro.yxp.utils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

public class GlideUtil {
    public static GlideUrl addHeader(String url) {

        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("referer", "https://app.example")
                .build());
        return glideUrl;

    }
}
