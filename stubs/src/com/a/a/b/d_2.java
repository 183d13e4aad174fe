/*
 * Stub: stands in for the outside image loader's display options (com.a.a.b.d_2), built by e_2.
 * It wraps Universal Image Loader's display options.
 */
package com.a.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class d_2 {
    final DisplayImageOptions options;

    d_2(DisplayImageOptions options) {
        this.options = options;
    }
}
