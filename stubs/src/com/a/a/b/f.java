/*
 * Stub: stands in for the outside image loader that the home screen calls under the obfuscated
 * name com.a.a.b.f. It hands the work on to Universal Image Loader.
 */
package com.a.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class f {
    private static f instance;

    /** The loader. */
    public static synchronized f a() {
        if (instance == null) instance = new f();
        return instance;
    }

    /** Displays the image at uri in imageView; the real loader is initialised on first use. */
    public void a(String uri, ImageView imageView, d_2 options) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        loader.displayImage(uri, imageView, options.options);
    }
}
