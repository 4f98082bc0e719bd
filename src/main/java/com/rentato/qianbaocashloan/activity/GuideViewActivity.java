/*
 * Shows three full-screen guide images in a ViewPager and then moves the user to HomeActivity. A
 * gesture detector sees every touch before the pager does. On the last page, a leftward fling of
 * at least a quarter of the screen width opens the home screen. The back key always opens the home
 * screen. A page listener tracks the current index and shows a hint text only on the last page.
 */
package com.rentato.qianbaocashloan.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;

import java.util.ArrayList;
import java.util.List;

public class GuideViewActivity extends Activity {
	private ViewPager viewPager;
	// 包含滑动图片View 的List
	private List<View> mImageViews;
	private GuideViewActivity ctx;
	// 滑动图片文件ID
	private int[] imageResId;

	private TextView textView1;
	// 当前页索引值
	private int currentItem = 0;
	// 手势引导器
	private GestureDetector gestureDetector;
	// 切换Activity 标志宽度
	private int flaggingWidth;

	@TargetApi(23)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guideview);
		ctx = this;
		gestureDetector = new GestureDetector(new GuideViewTouch());
		// 获得当前窗体的尺寸
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The fling distance is a quarter of the screen width; on a screen 1080 pixels wide, a
		// swipe needs to cover 270 pixels.
		flaggingWidth = dm.widthPixels / 4;
		imageResId = new int[] { R.drawable.view_guide1,
				R.drawable.view_guide2, R.drawable.view_guide3 };// 初始化图片资源
		mImageViews = new ArrayList<View>();
		// 初始化引导图片列表
		for (int i = 0; i < imageResId.length; i++) {
			// One plain View per image is built once, and the adapter adds and removes these same
			// instances.
			View view = new View(this);
			view.setBackgroundResource(imageResId[i]);
			mImageViews.add(view);

		}
		// 设置Adapter
		viewPager = (ViewPager) findViewById(R.id.guide_view);
		viewPager.setAdapter(new MyAdapter());
		// 绑定回调
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setText("左滑有惊喜");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the detector handles the gesture, the event becomes ACTION_CANCEL before it is
		// dispatched, so the pager and its children see a cancel rather than the raw move.
		if (gestureDetector.onTouchEvent(event)) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 指引页面数据适配器
	 */

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count comes from the image array, three entries here, which matches the
			// size of mImageViews.
			return imageResId.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImageViews.get(position));
			return mImageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}

	}

	/**
	 * 页卡切换监听
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			// Index 2 is the last of the three pages, and the same index is checked in onFling.
			if (position == 2) {
				textView1.setVisibility(View.VISIBLE);
			} else {
				textView1.setVisibility(View.GONE);
			}

		}

	}

	// 启动主窗口的处理
	void GoToMainActivity() {
		ActivityJumpManager.gotoActivity(ctx, HomeActivity.class, true, null,
				R.anim.right_in, R.anim.right_out);
	}

	// 触摸手势处理类
	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// For example, e1.x = 900 and e2.x = 500 give a difference of 400, which reaches 270,
			// so the fling opens home. A right swipe gives -400 and returns false.
			if (currentItem == 2) {
				if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
						- e2.getY())) {// 排除上下滑动
					if ((e1.getX() - e2.getX()) <= -flaggingWidth
							|| (e1.getX() - e2.getX()) >= flaggingWidth) {// 要求水平滑动距离达到标志宽度
						if (e1.getX() - e2.getX() >= flaggingWidth) {// 如果向左滑动
							GoToMainActivity();
							return true;
						} else {// 如果向右滑动
							return false;
						}
					}
				}
			}
			return false;
		}

	}

	/**
	 * 返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoToMainActivity();
			// Returning false here skips the super call for the back key after the home screen is
			// opened.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
