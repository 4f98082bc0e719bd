/*
 * ViewPager that cycles through images, taken from URLs or drawable resources, and keeps a row of
 * indicator dots and an optional title in step with the page. start stores the inputs, rebuilds
 * the dots and the adapter, and starts the timer. The timer is a Runnable on the main-thread
 * handler that advances one page and reposts itself. timerOn records whether auto-play should run,
 * so touches pause and resume it only while it is on, and stopTimer switches it off.
 */
package com.rentato.qianbaocashloan.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentato.qianbaocashloan.tools.ImageLoaderUtil;

/**
 * 自动轮播的广告图（网络图片或本地资源），带指示点和可选标题。
 */
public class MyPagerGalleryView extends ViewPager {

	private Context ctx;
	private String[] imageUrls;
	private int[] imageResIds;
	/**
	 * Delay between pages in milliseconds. Zero or less keeps the timer from starting.
	 */
	private int interval;
	private LinearLayout dotLayout;
	private int dotFocused;
	private int dotNormal;
	private TextView titleView;
	private String[] titles;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
	private MyOnItemClickListener myOnItemClickListener;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * True while auto-play is wanted. It stays true during a touch pause so that ACTION_UP can
	 * restart the timer.
	 */
	private boolean timerOn;

	private final Runnable nextTask = new Runnable() {
		@Override
		public void run() {
			int count = getCount();
			if (count > 1) {
				// Wraps from the last page to the first: with 4 pages, page 3 moves to (3 + 1) % 4
				// = 0. With one page or none the task stops without reposting.
				setCurrentItem((getCurrentItem() + 1) % count, true);
				handler.postDelayed(this, interval);
			}
		}
	};

	public MyPagerGalleryView(Context context) {
		super(context);
		ctx = context;
	}

	public MyPagerGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	/**
	 * @param imageUrls   网络图片地址（为 null 时用 imageResIds）
	 * @param interval    轮播间隔（毫秒）
	 * @param titleView   标题（可为 null）
	 * @param titles      各页标题（可为 null）
	 */
	public void start(Context context, String[] imageUrls, int[] imageResIds, int interval,
			LinearLayout dotLayout, int dotFocused, int dotNormal, TextView titleView, String[] titles) {
		// The old timer is stopped first so that a pending step does not run against the previous
		// image set.
		stopTimer();
		this.ctx = context;
		this.imageUrls = imageUrls;
		this.imageResIds = imageResIds;
		this.interval = interval;
		this.dotLayout = dotLayout;
		this.dotFocused = dotFocused;
		this.dotNormal = dotNormal;
		this.titleView = titleView;
		this.titles = titles;

		initDots();
		setAdapter(new GalleryAdapter());
		setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		setCurrentItem(0);
		// selectDot(0) is called directly so that the first dot and title are set even if no
		// page-change callback fires for page 0.
		selectDot(0);
		startTimer();
	}

	public void startTimer() {
		// Removing any pending step first keeps at most one nextTask queued, so repeated calls do
		// not speed up the cycle.
		stopTimer();
		if (getCount() > 1 && interval > 0) {
			timerOn = true;
			handler.postDelayed(nextTask, interval);
		}
	}

	public void stopTimer() {
		timerOn = false;
		handler.removeCallbacks(nextTask);
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		this.myOnItemClickListener = listener;
	}

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	private int getCount() {
		if (imageUrls != null) {
			return imageUrls.length;
		}
		// URLs win over resource ids when both are given. With neither there are no pages.
		return imageResIds == null ? 0 : imageResIds.length;
	}

	private void initDots() {
		if (dotLayout == null) {
			return;
		}
		dotLayout.removeAllViews();
		int count = getCount();
		// A single page, or no page, gets no dots.
		if (count <= 1) {
			return;
		}
		// Each dot gets 4 dp of margin on each side, which is 8 px at density 2.
		int margin = (int) (4 * ctx.getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(ctx);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			dot.setLayoutParams(lp);
			dot.setImageResource(dotNormal);
			dotLayout.addView(dot);
		}
	}

	private void selectDot(int position) {
		if (dotLayout != null) {
			for (int i = 0; i < dotLayout.getChildCount(); i++) {
				((ImageView) dotLayout.getChildAt(i)).setImageResource(i == position ? dotFocused : dotNormal);
			}
		}
		// The title changes only when a title exists for that position. Otherwise the previous
		// title stays.
		if (titleView != null && titles != null && position < titles.length) {
			titleView.setText(titles[position]);
		}
	}

	/** 手指按住时暂停轮播，松开后继续。 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// A down event removes the pending step but leaves timerOn set, so the following up or
		// cancel reposts the step with a full interval.
		if (action == MotionEvent.ACTION_DOWN) {
			if (timerOn) {
				handler.removeCallbacks(nextTask);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (timerOn) {
				startTimer();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending steps are removed when the view leaves the window, so the handler keeps no
		// queued task for it.
		handler.removeCallbacks(nextTask);
		super.onDetachedFromWindow();
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return MyPagerGalleryView.this.getCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(ctx);
			imageView.setScaleType(scaleType);
			// URL images go through the shared loader with its default options, so the loader must
			// already be initialised.
			if (imageUrls != null) {
				ImageLoaderUtil.getInstance().imageLoader.displayImage(imageUrls[position], imageView);
			} else {
				imageView.setImageResource(imageResIds[position]);
			}
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myOnItemClickListener != null) {
						// The click reports the page's index in the image arrays.
						myOnItemClickListener.onItemClick(position);
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
