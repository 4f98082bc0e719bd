/*
 * WebView that forwards each scroll change, with the new and old x and y offsets, to one optional
 * listener after the normal handling.
 */
package com.rentato.qianbaocashloan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滚动的 WebView（用于判断是否已滚动到底部）。
 */
public class MyWebView extends WebView {

	private ScrollInterface mScrollInterface;

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollInterface != null) {
			// l and t are the new horizontal and vertical offsets, and oldl and oldt are the
			// previous ones. Setting another listener replaces this one.
			mScrollInterface.onSChanged(l, t, oldl, oldt);
		}
	}

	public void setOnCustomScrollChangeListener(ScrollInterface scrollInterface) {
		this.mScrollInterface = scrollInterface;
	}

	public interface ScrollInterface {
		void onSChanged(int l, int t, int oldl, int oldt);
	}
}
