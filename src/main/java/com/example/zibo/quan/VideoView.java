/*
 * A video view that measures to a fixed width and height once both are set above zero, and
 * otherwise measures as the platform VideoView does.
 */
package com.example.zibo.quan;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可设置显示区域大小的VideoView：测量结果为设置的宽高
 */
public class VideoView extends android.widget.VideoView {
	private int mVideoWidth;
	private int mVideoHeight;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoWidth(int width) {
		mVideoWidth = width;
		// Each setter asks for a new layout pass so onMeasure picks up the size.
		requestLayout();
	}

	public void setVideoHeight(int height) {
		mVideoHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Setting only one side, or either side to zero, falls back to normal sizing.
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			setMeasuredDimension(mVideoWidth, mVideoHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
