package com.rentato.qianbaocashloan.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.tools.FormatUtil;

public class GetCodeButton extends Button {

	private CountDownTimer countDownTimer;

	public GetCodeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidth(FormatUtil.dp2px(context, 84));
		setHeight(FormatUtil.dp2px(context, 30));
		setTextSize(15);
		setTextColor(getResources().getColor(R.color.color_text_hint));
		setGravity(Gravity.CENTER);

		// Runs for 60 s and ticks once per second. Integer division truncates, so 59 500 ms left
		// shows as 59.
		countDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Text shrinks to 12 while counting and returns to 15 in onFinish or reset().
				setTextSize(12);
				setText(String.format("重新获取(%ds)", millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				setTextSize(15);
				setText("重新获取");
				setEnabled(true);

				if (listener != null) {
					listener.onFinish();
				}
			}
		};

		reset();
	}

	/**
	 * The button stays disabled until onFinish or reset() re-enables it.
	 */
	public void startCountDown() {
		countDownTimer.start();
		setEnabled(false);
	}

	/**
	 * cancel() does not trigger onFinish, so the TimerListener is not told about a reset; the text
	 * size is restored here as onFinish does.
	 */
	public void reset() {
		countDownTimer.cancel();
		setTextSize(15);
		setEnabled(true);
		setText("获取");
	}

	private TimerListener listener;

	public void setOnTimerListener(TimerListener listener) {
		this.listener = listener;
	}

	public interface TimerListener {
		void onFinish();
	}

}
