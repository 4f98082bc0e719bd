/*
 * Shows a web page whose URL and title come from the launching intent, and adapts the header and
 * the two buttons to which page it is. Every load in init and display goes through synCookies,
 * which copies the app's stored cookies into the WebView's CookieManager for a logged-in user
 * before loading. For a loan contract waiting to be signed, the user must scroll near the bottom
 * of the page before bt1 opens a PayPasswordDialog. That dialog's cancel callback then posts the
 * signing request in signature. Links clicked inside the page stay in the same view, except a
 * marker URL that closes the screen.
 */
package com.rentato.qianbaocashloan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.response.BankListResp;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.rentato.qianbaocashloan.view.MyWebView;
import com.rentato.qianbaocashloan.view.PayPasswordDialog;
import com.rentato.qianbaocashloan.view.PayPasswordDialog.OnDialogCancel;
import com.squareup.okhttp.Request;
import com.zl.mb.tools.assist.AssistTool.ToastManager;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.core.OkHttpClientManager.Param;
import com.zl.mb.tools.core.OkHttpClientManager.ResultCallback;
import com.zl.mb.tools.log.LogTool;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * @Suject: 其他页面的显示
 */
public class OtherWebActivity extends BaseCommActivity implements OnClickListener {
	/**
	 * Values of the "flag" intent extra and of display's code argument: CONTRACT shows a contract
	 * still to sign, looked up by application number; CONTRACT_SIGNED shows a signed one, looked
	 * up by contract id.
	 */
	public final static int CONTRACT = 1, CONTRACT_SIGNED = 2;
	private ImageView iv_back;
	private MyWebView mWebView;
	private String mKey = "merchantno";
	/**
	 * lastUrl is set both when a page starts loading and when a clicked link is redirected into
	 * this view, so it holds the most recent URL the view was sent to.
	 */
	private String title, lastUrl;
	private TextView tv_title, tv_edit, tv_notice;
	private OtherWebActivity ctx;
	/**
	 * Set only to true, by the scroll listener, and never reset in this class, so one scroll near
	 * the bottom unlocks bt1 for the rest of the screen's life.
	 */
	private boolean canNext = false;
	private Button bt1, bt2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherwebview);
		ctx = this;
		init();
	}

	private void init() {
		String url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);

		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setText("关闭");
		tv_edit.setOnClickListener(this);

		tv_notice = (TextView) findViewById(R.id.tv_notice);

		bt1 = (Button) findViewById(R.id.bt1);
		bt1.setOnClickListener(this);
		bt1.setEnabled(true);
		bt2 = (Button) findViewById(R.id.bt2);
		bt2.setOnClickListener(this);

		mWebView = (MyWebView) findViewById(R.id.pull_webview);
		mWebView.setWebViewClient(new WebViewClient() {

			// One loading dialog per WebViewClient, shared by the page callbacks below; each
			// callback cancels it only if it is still showing.
			private LoadingDialog pro;

			@Override
			public void onPageFinished(WebView view, String url) {
				LogTool.i("TYPE", "onPageFinished");
				if (pro != null && pro.isShowing()) {
					pro.cancel();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogTool.i("TYPE", "onPageStarted");
				System.out.println(url);
				lastUrl = url;
				// Any dialog from an earlier load is cancelled before the field is replaced, so a
				// showing dialog is never left without a reference.
				if (pro != null && pro.isShowing()) {
					pro.cancel();
				}
				pro = new LoadingDialog(ctx);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LogTool.i("TYPE", "onReceivedError");
				if (pro != null && pro.isShowing()) {
					pro.cancel();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogTool.i("TYPE", "shouldOverrideUrlLoading===========" + url);
				// 关闭当前页面
				if (url.contains("app:requestAuthList")) {
					ActivityJumpManager.finish(ctx);
				} else {
					lastUrl = url;
					view.loadUrl(url);
				}
				return true;
			}
		});
		// 监听滑动到最底部
		MyWebView.ScrollInterface scrollInterface = new MyWebView.ScrollInterface() {
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				// Compares the scaled content height with the bottom edge of the visible area.
				// Example: content height 1000 at scale 2 gives 2000; view height 800 plus scrollY
				// 950 gives 1750; the gap of 250 is under 300, so canNext becomes true.
				float webcontent = (mWebView.getContentHeight() * mWebView.getScale());// webview内容的高度
				float webnow = (mWebView.getHeight() + mWebView.getScrollY());// 当前webview的高度

				if (webcontent - webnow < 300) {
					canNext = true;
				}
			}
		};

		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);

		mWebView.getSettings().setUseWideViewPort(true); // 设置此属性，可任意比例缩放
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setDatabaseEnabled(false);
		// A private app directory is created or reused and given to the WebView as its geolocation
		// database path.
		String dir = getDir("database", Context.MODE_PRIVATE).getPath();
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setGeolocationDatabasePath(dir);
		// File downloads are not saved here; the listener hands the URL to another app.
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		mWebView.setWebChromeClient(new WebChromeClient());

		// 启用支持js
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// The branches test the URL with contains in this order, and the first match decides the
		// layout. URLs matching none of them are loaded unchanged with every button left as the
		// layout defines it.
		if (url.contains("credit_agreement.html")) {
			// 授权协议
			tv_edit.setVisibility(View.GONE);
			tv_notice.setVisibility(View.GONE);
			bt1.setVisibility(View.GONE);
			bt2.setVisibility(View.GONE);
			bt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityJumpManager.finish(ctx, R.anim.right_in, R.anim.right_out);
				}
			});
			List<Param> params = new ArrayList<>();
			Param param = null;
			try {
				// Only the name is URL-encoded, so a name "A B" is sent as "A+B"; the certificate
				// number goes in as stored. If encoding throws, the name parameter is left out and
				// only card is sent.
				param = new Param("name", URLEncoder.encode(UIApplication.userInfo.getPersonName(), "UTF-8"));
				params.add(param);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			param = new Param("card", UIApplication.userInfo.getCertNo());
			params.add(param);
			// Each parameter becomes "key=value&", or "key=&" when the value is empty, so the
			// query always ends with "&". Example: name "A B", card "123" gives
			// "?name=A+B&card=123&".
			StringBuffer query = new StringBuffer();
			for (Param pa : params) {
				if (TextUtils.isEmpty(pa.value)) {
					query.append(pa.key + "=" + "&");
				} else {
					query.append(pa.key + "=" + pa.value + "&");
				}
			}
			url += "?" + query.toString();
			synCookies(url);

		} else if (url.contains("registration_agreement.html")) {
			// 注册协议
			tv_edit.setVisibility(View.GONE);
			bt1.setVisibility(View.GONE);
			bt2.setVisibility(View.GONE);
			synCookies(url);
		} else if (url.contains("borrowing_pages.html")) {
			// 借款协议
			tv_edit.setVisibility(View.GONE);
			bt1.setVisibility(View.VISIBLE);
			synCookies(url);
		} else if (url.contains("showPdf")) {
			// 展示PDF
			tv_edit.setVisibility(View.GONE);
			// A missing flag extra counts as CONTRACT; a flag that is neither constant hides the
			// close text and loads no page.
			int flag = getIntent().getIntExtra("flag", CONTRACT);
			if (flag == CONTRACT) {
				// 展示待签约的pdf
				tv_notice.setVisibility(View.VISIBLE);
				bt1.setVisibility(View.VISIBLE);
				bt2.setVisibility(View.GONE);
				mWebView.setOnCustomScrollChangeListener(scrollInterface);
				bt1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (canNext) {
							PayPasswordDialog dialog = new PayPasswordDialog(ctx);
							dialog.show();
							dialog.setOnDialogCancel(new OnDialogCancel() {
								@Override
								public void onCancel() {
									// The signing request runs from the dialog's cancel callback,
									// using the application number held in UIApplication.
									signature(UIApplication.applyNo);
								}
							});
						} else {
							CustomToastManager.showNDebug(ctx, "请滚动阅读到最后，再同意协议");
						}
					}
				});
				// 展示借款合同
				display(CONTRACT, UIApplication.applyNo);
			} else if (flag == CONTRACT_SIGNED) {
				// 已经签约，展示pdf
				tv_notice.setVisibility(View.GONE);
				bt1.setVisibility(View.GONE);
				bt2.setVisibility(View.GONE);
				bt2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityJumpManager.finish(ctx, R.anim.right_in, R.anim.right_out);
					}
				});
				String contractId = getIntent().getStringExtra("contractId");
				// 展示PDF
				display(CONTRACT_SIGNED, contractId);
			}
		} else {
			synCookies(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and leaves the page only when there is none.
		// All other keys go to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The null check covers key events that arrive after onDestroy has cleared the field.
			if (mWebView != null && mWebView.canGoBack()) {
				// 让WebView支持回退功能
				mWebView.goBack();
			} else {
				return super.onKeyDown(keyCode, event);
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}

		// Reached only after goBack, and reports the back key as consumed so the activity stays
		// open.
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The view's history, cache and form data are cleared and the view destroyed before the
		// reference is dropped.
		mWebView.clearHistory();
		mWebView.clearCache(true);
		mWebView.clearFormData();
		mWebView.destroy();

		ctx = null;
		mWebView = null;
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The header back arrow behaves like the hardware back key, but it closes the screen
			// with the slide animation.
			if (mWebView != null && mWebView.canGoBack()) {
				// 让WebView支持回退功能
				mWebView.goBack();
			} else {
				ActivityJumpManager.finish(this, R.anim.right_in, R.anim.right_out);
			}
			break;
		case R.id.tv_edit:
			ActivityJumpManager.finish(ctx, R.anim.right_in, R.anim.right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * @Suject: 显示pdf
	 */
	private void display(int code, String value) {
		if (code == CONTRACT) {
			synCookies(HttpUrl.getInstance().LoanContractUrl + "?applyNo=" + value);
		} else if (code == CONTRACT_SIGNED) {
			synCookies(HttpUrl.getInstance().LoanContractUrl + "?contractId=" + value);
		}
	}

	/**
	 * @Suject: 签约
	 */
	private void signature(String applyno) {
		List<Param> params = new ArrayList<OkHttpClientManager.Param>();
		params.add(new Param("applyNo", applyno));
		// Posts applyNo to the signing endpoint. onStart supplies the progress dialog, which
		// onFinish later cancels.
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL026, new ResultCallback<BankListResp>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
			}

			@Override
			public void onResponse(BankListResp resp) {
				if (resp == null) {
					ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
				} else if (TextUtils.equals(resp.getResultCode(), "00000000")) {
					ActivityJumpManager.finish(ctx, R.anim.right_in, R.anim.right_out);
				} else {
					// resp.getResultCode() is called directly here, so a response with a null code
					// throws instead of showing a toast.
					if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {
						reLogin();
					}
					CustomToastManager.showNDebug(ctx, resp.getResultMessage());
				}
			}

			@Override
			public void onFinish(ProgressDialog pro) {
				pro.cancel();
			}

			@Override
			public ProgressDialog onStart() {
				// No progress dialog is created while the activity is finishing, so onFinish
				// receives null in that case.
				return (!ctx.isFinishing() ? new LoadingDialog(ctx) : null);
			}
		}, params, getCN());
	}

	/**
	 * @Suject: 同步cookies
	 */
	private void synCookies(String url) {
		// Cookies are copied only for a logged-in user, but the URL is loaded in every case. Each
		// cookie is written as "name=value;domain=d" and set for its own domain, then sync pushes
		// the whole batch to the WebView's store.
		if (UIApplication.isLogin) {
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			List<HttpCookie> cookieList = UIApplication.cookieList;
			if (cookieList != null) {
				for (HttpCookie cookie : cookieList) {
					String cookieString = cookie.getName() + "=" + cookie.getValue() + ";domain=" + cookie.getDomain();
					cookieManager.setCookie(cookie.getDomain(), cookieString);
					System.out.println("cookie------------" + cookie.getName());
				}
			}
			CookieSyncManager.getInstance().sync();
		}
		mWebView.loadUrl(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request code 999 rebuilds the activity with recreate, which runs onCreate
		// and init again with the original intent. The result is passed to super in every case.
		if (requestCode == 999) {
			// 重新创建页面
			recreate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// The download URL goes to an ACTION_VIEW intent, leaving it to whichever app handles
			// that URI.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	public String getCN() {
		// Returns the fully qualified class name, which signature passes as the last argument of
		// postAsyn.
		return getClass().getName();
	}
}
