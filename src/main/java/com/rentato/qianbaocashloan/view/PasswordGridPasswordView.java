/*
 * Six-cell numeric PIN field built entirely in code. A 1x1 px EditText with transparent text takes
 * the keystrokes, and six TextViews separated by thin dividers show one dot per entered digit. A
 * TextWatcher on the hidden input redraws the dots after every change and calls the finish
 * listener when the length reaches six. Tapping the view focuses the hidden input and asks for the
 * soft keyboard.
 */
package com.rentato.qianbaocashloan.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;

/**
 * 六格交易密码输入框：隐藏的输入框接收数字，每格显示一个圆点，输满后回调。
 */
public class PasswordGridPasswordView extends LinearLayout {

	private static final int PASSWORD_LENGTH = 6;
	private static final String DOT = "●";

	private EditText inputView;
	private TextView[] textViews = new TextView[PASSWORD_LENGTH];
	private OnFinishInputListener onFinishInputListener;

	public PasswordGridPasswordView(Context context) {
		super(context);
		init(context);
	}

	public PasswordGridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PasswordGridPasswordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		float density = getResources().getDisplayMetrics().density;
		// Border and divider width is the density truncated to an integer but at least 1 px:
		// density 0.75 gives 1, 2.0 gives 2, and 2.75 gives 2.
		int line = Math.max(1, (int) density);
		int gray = Color.parseColor("#cccccc");

		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.WHITE);
		border.setStroke(line, gray);
		setBackgroundDrawable(border);
		setPadding(line, line, line, line);

		inputView = new EditText(context);
		inputView.setId(R.id.inputView);
		inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The length filter keeps the text at six characters at most, so it never has more digits
		// than there are cells.
		inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
		inputView.setBackgroundDrawable(null);
		inputView.setTextColor(Color.TRANSPARENT);
		inputView.setCursorVisible(false);
		// The 1x1 px size keeps the input in the layout, able to take focus and keystrokes, while
		// it is practically invisible.
		addView(inputView, new LayoutParams(1, 1));

		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			if (i > 0) {
				View divider = new View(context);
				divider.setBackgroundColor(gray);
				// A divider goes before every cell except the first, which gives five dividers
				// between the six cells.
				addView(divider, new LayoutParams(line, LayoutParams.MATCH_PARENT));
			}
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setMinHeight((int) (44 * density));
			textViews[i] = tv;
			// Zero width with weight 1 splits the available width evenly among the six cells.
			addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}

		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				for (int i = 0; i < PASSWORD_LENGTH; i++) {
					// For example, after three digits are typed the first three cells show a dot
					// and the last three are blank.
					textViews[i].setText(i < s.length() ? DOT : "");
				}
				// The listener fires on every change that leaves exactly six digits, so deleting
				// one digit and typing it again calls it again.
				if (s.length() == PASSWORD_LENGTH && onFinishInputListener != null) {
					onFinishInputListener.onFinish(s.toString());
				}
			}
		});

		// 点击任意格子都把焦点交给隐藏的输入框并弹出键盘
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputView.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	public void setOnFinishInputListener(OnFinishInputListener listener) {
		this.onFinishInputListener = listener;
	}

	public String getPassWord() {
		// Returns the raw digits, not the dots.
		return inputView.getText().toString();
	}

	public View getInputView() {
		return inputView;
	}

	public void clearPassword() {
		// Clearing goes through the same TextWatcher, so all the cells are blanked too.
		inputView.setText("");
	}

	public interface OnFinishInputListener {
		void onFinish(String psw);
	}
}
