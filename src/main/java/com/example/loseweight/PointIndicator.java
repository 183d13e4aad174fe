/*
 * Builds a row of dot images inside a given LinearLayout and marks one as selected, drawing point
 * for every dot and point2 for the chosen index.
 */
package com.example.loseweight;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class PointIndicator {
	private LinearLayout container;
	private int pointCount;

	/**
	 * Adds pointCount dots with 5-pixel side margins; the container must hold no earlier children,
	 * because setCurrentPoint casts children 0..pointCount-1 to ImageView.
	 */
	public PointIndicator(Context context, LinearLayout container, int pointCount) {
		this.container = container;
		this.pointCount = pointCount;
		for (int i = 1; i <= pointCount; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.point);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(params);
			container.addView(imageView);
		}
	}

	/**
	 * An index outside 0..pointCount-1 gets null from getChildAt, so all dots are reset and none
	 * is highlighted.
	 */
	public final void setCurrentPoint(int index) {
		for (int i = 0; i < pointCount; i++) {
			((ImageView) container.getChildAt(i)).setImageResource(R.drawable.point);
		}
		ImageView imageView = (ImageView) container.getChildAt(index);
		if (imageView != null) imageView.setImageResource(R.drawable.point2);
	}
}
