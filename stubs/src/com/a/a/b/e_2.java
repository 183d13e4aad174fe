/*
 * Stub: stands in for the outside image loader's options builder (com.a.a.b.e_2). It builds
 * Universal Image Loader's display options.
 */
package com.a.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class e_2 {
    /** Drawable resources shown while loading, for an empty URI and on failure. */
    public int a;
    public int b;
    public int c;
    /** Memory and disc caching. */
    public boolean e_3;
    public boolean f;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    public e_2 a(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    public d_2 a() {
        return new d_2(new DisplayImageOptions.Builder()
                .showImageOnLoading(a)
                .showImageForEmptyUri(b)
                .showImageOnFail(c)
                .cacheInMemory(e_3)
                .cacheOnDisk(f)
                .bitmapConfig(bitmapConfig)
                .build());
    }
}
