package com.welnelio.imageswitcher.activity;

import android.content.Context;
import android.widget.ImageView;

/** 图片浏览中的一张图片, 记住原图宽高, 按比例居中显示. */
public class MyImageView extends ImageView {

	private final int imageWidth;
	private final int imageHeight;

	public MyImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		setScaleType(ScaleType.FIT_CENTER);
	}
}
