/*
 * Main screen that hosts three tab fragments in R.id.frame_main, switched by a bottom radio group.
 * Each fragment is created on its first visit and is shown or hidden after that, with the loan and
 * personal tabs reset each time they are shown again. When a user is logged in, onResume asks for
 * location and storage permission. Once granted, it binds LocateService and starts locating, and
 * the ServiceConnection records the binder. A second back press within two seconds exits the whole
 * app.
 */
package com.rentato.qianbaocashloan.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseFragmentActivity;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.permission.Permission;
import com.rentato.qianbaocashloan.permission.PermissionListener;
import com.rentato.qianbaocashloan.permission.PermissionOptions;
import com.rentato.qianbaocashloan.tools.LocateService;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.log.LogTool;

import java.util.List;

/**
 * 主页
 */
public class HomeActivity extends BaseFragmentActivity {
	private static final String TAG = HomeActivity.class.getSimpleName();
	private HomeActivity ctx;
	private LoanFragment loanFragment;
	private DevelopFragment developFragment;
	private PersonalFragment personalFragment;
	/** 当前显示的Fragment索引 */
	private int mIndex = 2;
	// 退出
	private long firstTime = 0; // 退出时间
	/** 底部Tab */
	private RadioButton rb_footer1, rb_footer2, rb_footer3;

	private LocateService service;
	private Intent locateIntent;
	private boolean isBound = false;

	@TargetApi(23)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		LogTool.d(TAG, "------------onCreate---------------");
		getWindow().setBackgroundDrawable(null);
		ctx = this;
		RadioGroup rg_footer = (RadioGroup) findViewById(R.id.rg_footer);
		rb_footer1 = (RadioButton) findViewById(R.id.rb1);
		rb_footer2 = (RadioButton) findViewById(R.id.rb2);
		rb_footer3 = (RadioButton) findViewById(R.id.rb3);
		mIndex = getIntent().getIntExtra("index", 2);
		// The group listener is not attached yet, so performClick inside showFragment only marks
		// the tab here.
		showFragment(mIndex);

		// 绑定监听
		rg_footer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int itemid = group.getCheckedRadioButtonId();
				switch (itemid) {
				case R.id.rb1:
					mIndex = 1;// 赚钱
					showFragment(mIndex);
					break;
				case R.id.rb2:
					mIndex = 2;// 贷款
					showFragment(mIndex);
					break;
				case R.id.rb3:
					mIndex = 3;// 个人
					showFragment(mIndex);
					break;
				}
			}
		});
	}

	/**
	 * 申请定位权限
	 */
	private void applyLocatePermission() {

		PermissionOptions opt = new PermissionOptions.Builder()
				.setPermissions(
						new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE })
				.setSpecial(false)
				.setRationalMessage(null)
				.setDeniedMessage(
						"您已拒绝定位权限申请，此功能将不能正常使用，您可以去设置页面重新授权。")
				.build();
		Permission.getInstance(ctx).request(opt, new PermissionListener() {
			@Override
			public void onGranted() {
				LogTool.i("Permission", "允许定位权限");
				// The first grant binds the service, and onServiceConnected starts locating. Later
				// grants reuse the bound service directly.
				if (service == null) {
					locateIntent = new Intent(ctx, LocateService.class);
					bindService(locateIntent, conn, Context.BIND_AUTO_CREATE);
				} else {
					service.locate();
				}
			}

			@Override
			public void onDenied(List<String> denieds) {
				LogTool.i("Permission", "拒绝定位权限");
			}
		});
	}

	/**
	 * Does not call super, so no activity or fragment state is written to the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * Only fragments that have already been created are hidden; null ones have not been added yet.
	 */
	private void hideFragment(FragmentTransaction ft) {
		if (developFragment != null) {
			ft.hide(developFragment);
		}
		if (loanFragment != null) {
			ft.hide(loanFragment);
		}
		if (personalFragment != null) {
			ft.hide(personalFragment);
		}
	}

	/**
	 * 显示fragment-页面重复执行一次加载操作
	 */
	public void showFragment(int index) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		/** 先隐藏所有的Fragment,这样保证每次只有一个Fragment在显示 */
		hideFragment(ft);
		switch (index) {
		case 1:
			// Calling performClick on a radio button that is already checked leaves it checked, so
			// the group listener does not call showFragment again.
			rb_footer1.performClick();
			if (developFragment != null) {
				ft.show(developFragment);
			} else {
				developFragment = new DevelopFragment();
				ft.add(R.id.frame_main, developFragment);
			}
			break;
		case 2:
			rb_footer2.performClick();
			if (loanFragment != null) {
				ft.show(loanFragment);
				loanFragment.resetView();
			} else {
				loanFragment = new LoanFragment();
				ft.add(R.id.frame_main, loanFragment);
			}
			break;
		case 3:
			rb_footer3.performClick();
			if (personalFragment != null) {
				ft.show(personalFragment);
				personalFragment.resetView();
			} else {
				personalFragment = new PersonalFragment();
				ft.add(R.id.frame_main, personalFragment);
			}
			break;
		}
		// Allowing state loss lets the switch commit even if the activity state has already been
		// saved.
		ft.commitAllowingStateLoss();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			// firstTime starts at 0, so the first press always shows the toast. Presses at 10,000
			// ms and then 11,500 ms are 1,500 ms apart, which is within 2,000, so the app exits.
			if (secondTime - firstTime > 2000) {
				AssistTool.ToastManager.showNDebug(getActivity(),
						"再按一次返回键退出钱包贷");
				firstTime = secondTime;
				return true;
			} else {
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				// Finishes every tracked activity and then ends the process.
				ActivityJumpManager.finishApplication();
				System.exit(0);
				if (isBound) {
					this.unbindService(conn);
					UIApplication.isLocateSuccess = false;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location is requested only for a logged-in user, and this runs on each resume.
		if (UIApplication.userInfo != null)
			applyLocatePermission();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		LogTool.e(TAG, "onDestroy-------------");
		developFragment = null;
		loanFragment = null;
		personalFragment = null;
		if (locateIntent != null) {
			this.unbindService(conn);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public String getCN() {
		return this.getClass().getName();
	}

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// isBound becomes true only when the connection arrives; onDestroy unbinds whenever
			// bindService was called, connected or not.
			isBound = true;
			LocateService.MyBinder myBinder = (LocateService.MyBinder) binder;
			service = myBinder.getService();
			Log.e("DemoLog", "onServiceConnected");
			// Locating starts as soon as the binder arrives, which covers the first permission
			// grant.
			service.locate();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// This is called only when the service connection is lost; a normal unbind does not
			// trigger it.
			isBound = false;
			Log.e("DemoLog", "onServiceDisconnected");
		}
	};
}
