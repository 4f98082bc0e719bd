package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rentato.qianbaocashloan.R;

/**
 * Loading layout whose pull, refresh and reset hooks do nothing; it only records the pivot point
 * of the loading drawable.
 */
public class BeeLoadingLayout extends LoadingLayout {

	static final int ROTATION_ANIMATION_DURATION = 1200;

	private float mRotationPivotX, mRotationPivotY;

	public BeeLoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
		super(context, mode, PullToRefreshBase.Orientation.VERTICAL, attrs);
	}

	@Override
	public void onLoadingDrawableSet(Drawable imageDrawable) {
		if (null != imageDrawable) {
			// The pivot is the drawable's center rounded to whole pixels, e.g. 25x30 gives (13,
			// 15); a null drawable keeps the previous pivot.
			mRotationPivotX = Math.round(imageDrawable.getIntrinsicWidth() / 2f);
			mRotationPivotY = Math.round(imageDrawable.getIntrinsicHeight() / 2f);
		}
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {}

	@Override
	protected void refreshingImpl() {}

	@Override
	protected void resetImpl() {}

	@Override
	protected void pullToRefreshImpl() {}

	@Override
	protected void releaseToRefreshImpl() {}

	@Override
	protected int getDefaultDrawableResId() { return R.drawable.loading_anim; }
}
