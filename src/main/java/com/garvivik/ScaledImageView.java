/*
 * The MATRIX scale type makes the view draw through the image matrix, so setScale(0.5f) draws the
 * image at half size from the top-left corner.
 */
package com.garvivik;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * 按给定比例绘制图片的 ImageView.
 */
public class ScaledImageView extends ImageView {
	public ScaledImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public void setScale(float scale) {
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		setImageMatrix(m);
	}
}
