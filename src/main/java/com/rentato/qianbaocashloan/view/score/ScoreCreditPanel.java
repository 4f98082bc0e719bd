/*
 * Draws an animated credit-score gauge. setDataModel stores a ScoreModel, and drawAnimation starts
 * a main-thread frame loop that eases the shown score from totalMin to userTotal over 1.5 s while
 * the background gradient blends from the lowest band's colors to the user's band colors. onDraw
 * reads curScore and the current colors, turns scores into arc angles through angleOf and
 * bandIndex, and places labels with drawOnArc. When the loop ends it publishes the final colors
 * through getBgstartColor/getBgendColor and enables any button given to setTiFen.
 */
package com.rentato.qianbaocashloan.view.score;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import java.util.List;

/**
 * 信用分仪表盘：渐变背景上画一段圆弧，分数从最低分动画增长到用户分数，背景色随之过渡到所在分段的颜色。
 * 各分段（ScoreItemModel）在弧上等分，弧外标分段起点分数，弧内标分段名称。
 */
public class ScoreCreditPanel extends View {

	/**
	 * Canvas angles run clockwise from 3 o'clock, so an arc starting at 165° and sweeping 210°
	 * ends at 375° (15° below the right horizontal), leaving the gap at the bottom.
	 */
	private static final float START_ANGLE = 165f;
	private static final float SWEEP_ANGLE = 210f;
	private static final long DURATION = 1500;
	/**
	 * Delay between frames, about 60 per second.
	 */
	private static final long FRAME = 16;

	/** 各分段背景渐变的起止色（由低到高） */
	private static final int[] START_COLORS = {0xFFE9594E, 0xFFF08A3E, 0xFF3FA9E0, 0xFF2F8FE0, 0xFF22B07D};
	/**
	 * Entry i of both arrays belongs to band i; colors are only ever picked through a bandIndex
	 * result clamped to these five entries.
	 */
	private static final int[] END_COLORS = {0xFFF38B66, 0xFFF5B65F, 0xFF6CC4EE, 0xFF55B0F0, 0xFF4CCB9A};

	/** computerEndBGColor 最近一次算出的背景起止色 */
	public int lastStartBGColor = -1;
	/**
	 * Both stay -1 until computerEndBGColor runs; frameTask blends toward them, so
	 * computerEndBGColor must run before frames are posted, as drawAnimation does.
	 */
	public int lastEndBGColor = -1;

	private ScoreModel model;
	private Button tiFen;
	private boolean loadFinish;
	/**
	 * Set only when the animation completes and reset to -1 on each restart, so -1 means the
	 * animation has not finished.
	 */
	private int bgStartColor = -1;
	private int bgEndColor = -1;

	private float curScore;
	private int curStartColor = START_COLORS[0];
	private int curEndColor = END_COLORS[0];
	private long animStart;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * One step: t is the elapsed fraction capped at 1, and eased = 1-(1-t)² starts fast and slows
	 * down. Example: at 750 ms t=0.5 and eased=0.75, so with min 350 and user score 700 the gauge
	 * shows 350+350*0.75=612.5, drawn as 613. The task reposts itself until t reaches 1, then
	 * stores the final colors, sets loadFinish and enables the button.
	 */
	private final Runnable frameTask = new Runnable() {
		@Override
		public void run() {
			float t = Math.min(1f, (SystemClock.uptimeMillis() - animStart) / (float) DURATION);
			float eased = 1f - (1f - t) * (1f - t);
			curScore = model.getTotalMin() + (model.getUserTotal() - model.getTotalMin()) * eased;
			curStartColor = blend(START_COLORS[0], lastStartBGColor, eased);
			curEndColor = blend(END_COLORS[0], lastEndBGColor, eased);
			invalidate();
			if (t < 1f) {
				handler.postDelayed(this, FRAME);
			} else {
				bgStartColor = lastStartBGColor;
				bgEndColor = lastEndBGColor;
				loadFinish = true;
				if (tiFen != null) {
					tiFen.setEnabled(true);
				}
			}
		}
	};

	public ScoreCreditPanel(Context context) {
		super(context);
	}

	public ScoreCreditPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScoreCreditPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** 设置数据并开始动画 */
	public void setDataModel(ScoreModel model) {
		this.model = model;
		drawAnimation();
	}

	/** “提分”按钮：动画结束前不可用 */
	public void setTiFen(Button button) {
		this.tiFen = button;
		// The button takes the current state, so one registered after the animation ended is
		// enabled at once; a null button throws here.
		button.setEnabled(loadFinish);
	}

	/** 分数从最低分增长到用户分数 */
	public void drawAnimation() {
		if (model == null) {
			return;
		}
		// Drops a loop already in flight so a second call restarts the animation instead of
		// running two loops.
		handler.removeCallbacks(frameTask);
		loadFinish = false;
		bgStartColor = -1;
		bgEndColor = -1;
		if (tiFen != null) {
			tiFen.setEnabled(false);
		}
		// Must come before frameTask is posted, because every frame blends toward the colors
		// computed here.
		computerEndBGColor(model.getUserTotal());
		curScore = model.getTotalMin();
		animStart = SystemClock.uptimeMillis();
		handler.post(frameTask);
	}

	/** 按分数所在分段算出背景起止色，存入 lastStartBGColor / lastEndBGColor */
	public void computerEndBGColor(int score) {
		// With more than five bands bandIndex can exceed the color arrays; clamping gives every
		// band past the fifth the last color.
		int index = Math.min(bandIndex(score), START_COLORS.length - 1);
		lastStartBGColor = START_COLORS[index];
		lastEndBGColor = END_COLORS[index];
	}

	public boolean isLoadFinish() {
		return loadFinish;
	}

	/** 动画结束后的背景起始色，未完成时为 -1 */
	public int getBgstartColor() {
		return bgStartColor;
	}

	/** 动画结束后的背景结束色，未完成时为 -1 */
	public int getBgendColor() {
		return bgEndColor;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-reposting loop; an animation cut off here is not resumed on reattach and
		// loadFinish stays false until drawAnimation runs again.
		handler.removeCallbacks(frameTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Height defaults to 3/4 of the width, EXACTLY takes the given height and AT_MOST caps it:
		// width 800 gives 600, or 500 under AT_MOST 500.
		int h = w * 3 / 4;
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			h = size;
		} else if (mode == MeasureSpec.AT_MOST) {
			h = Math.min(h, size);
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		paint.setStyle(Paint.Style.FILL);
		// A new vertical gradient is built each frame because the colors change during the
		// animation; the background is drawn even before a model is set.
		paint.setShader(new LinearGradient(0, 0, 0, h, curStartColor, curEndColor, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, paint);
		paint.setShader(null);
		if (model == null || w == 0 || h == 0) {
			return;
		}

		float cx = w / 2f;
		// The radius fits both dimensions: for 800×600, r=min(280,270)=270 and cy=108+270=378, and
		// the inner ring is 14 dp smaller.
		float r = Math.min(w * 0.35f, h * 0.45f);
		float cy = h * 0.18f + r;
		float ring = r - dp(14);

		// 外圈细弧、内圈底弧和进度弧
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.argb(120, 255, 255, 255));
		paint.setStrokeWidth(dp(1.5f));
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);
		paint.setColor(Color.argb(60, 255, 255, 255));
		paint.setStrokeWidth(dp(8));
		oval.set(cx - ring, cy - ring, cx + ring, cy + ring);
		canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);
		float curAngle = angleOf(curScore);
		paint.setColor(Color.argb(230, 255, 255, 255));
		// The sweep is the reached angle minus the start, so at totalMin it is zero and no
		// progress shows.
		canvas.drawArc(oval, START_ANGLE, curAngle - START_ANGLE, false, paint);

		// 进度端点
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		double rad = Math.toRadians(curAngle);
		// The dot sits on the inner ring at the current angle; y grows downward on Canvas,
		// matching the arc direction.
		canvas.drawCircle(cx + (float) (ring * Math.cos(rad)), cy + (float) (ring * Math.sin(rad)), dp(6), paint);

		// 分段：弧外起点分数，弧内分段名称
		paint.setTextAlign(Paint.Align.CENTER);
		List<ScoreItemModel> items = model.getSesameItemModels();
		if (items != null && !items.isEmpty()) {
			paint.setTextSize(sp(10));
			paint.setColor(Color.argb(200, 255, 255, 255));
			for (ScoreItemModel item : items) {
				// Each band's start score goes just outside the outer arc.
				drawOnArc(canvas, String.valueOf(item.getMin()), angleOf(item.getMin()), cx, cy, r + dp(10));
			}
			// totalMax is placed straight at the arc end rather than through angleOf.
			drawOnArc(canvas, String.valueOf(model.getTotalMax()), START_ANGLE + SWEEP_ANGLE, cx, cy, r + dp(10));
			paint.setTextSize(sp(11));
			for (ScoreItemModel item : items) {
				// A band's name is placed at the angle of its midpoint score, inside the inner
				// ring.
				float mid = angleOf((item.getMin() + item.getMax()) / 2f);
				drawOnArc(canvas, item.getArea(), mid, cx, cy, ring - dp(18));
			}
		}

		// 中心文字
		paint.setColor(Color.WHITE);
		if (!TextUtils.isEmpty(model.getFirstText())) {
			paint.setTextSize(sp(12));
			canvas.drawText(model.getFirstText(), cx, cy - r * 0.45f, paint);
		}
		paint.setTextSize(sp(44));
		// Rounded for display, so the number moves in whole points while curScore is fractional.
		canvas.drawText(String.valueOf(Math.round(curScore)), cx, cy, paint);
		if (!TextUtils.isEmpty(model.getAssess())) {
			paint.setTextSize(sp(16));
			canvas.drawText(model.getAssess(), cx, cy + r * 0.28f, paint);
		}
		if (!TextUtils.isEmpty(model.getFourText())) {
			paint.setTextSize(sp(11));
			paint.setColor(Color.argb(200, 255, 255, 255));
			canvas.drawText(model.getFourText(), cx, cy + r * 0.5f, paint);
		}
		if (!TextUtils.isEmpty(model.getTopText())) {
			paint.setTextSize(sp(12));
			paint.setColor(Color.argb(220, 255, 255, 255));
			// Anchored to the top edge of the view, not to the gauge.
			canvas.drawText(model.getTopText(), cx, dp(8) + sp(12), paint);
		}
	}

	private void drawOnArc(Canvas canvas, String text, float angle, float cx, float cy, float radius) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		double rad = Math.toRadians(angle);
		float x = cx + (float) (radius * Math.cos(rad));
		// Adding a third of the text size lowers the baseline so the text looks centered on the
		// point.
		float y = cy + (float) (radius * Math.sin(rad)) + paint.getTextSize() / 3f;
		canvas.drawText(text, x, y, paint);
	}

	/** 分数在弧上的角度：各分段等分整段弧 */
	private float angleOf(float score) {
		float pos;
		List<ScoreItemModel> items = model.getSesameItemModels();
		if (items != null && !items.isEmpty()) {
			// The score is truncated for the lookup, so 599.9 falls in the band that holds 599.
			int i = bandIndex((int) score);
			ScoreItemModel item = items.get(i);
			float span = item.getMax() - item.getMin();
			// Position is band index plus the fraction within the band, divided by the band count,
			// so each band gets an equal share of arc whatever its score width. Example: three
			// bands, 650 in band 1 [600,700): (1+0.5)/3=0.5, angle 165+105=270, the top.
			float frac = span <= 0 ? 0 : (score - item.getMin()) / span;
			// The fraction is clamped so scores outside a band's range stick to its edge; a
			// zero-width band gives fraction 0.
			pos = (i + Math.max(0f, Math.min(1f, frac))) / items.size();
		} else {
			float span = model.getTotalMax() - model.getTotalMin();
			// Without bands the score maps linearly from totalMin to totalMax.
			pos = span <= 0 ? 0 : (score - model.getTotalMin()) / span;
		}
		pos = Math.max(0f, Math.min(1f, pos));
		return START_ANGLE + SWEEP_ANGLE * pos;
	}

	/** 分数所在分段的序号；无分段时按总范围五等分 */
	private int bandIndex(int score) {
		// Returns the first band whose max exceeds the score, so max is exclusive and scores past
		// every max land in the last band; without bands the range is cut into five equal slices.
		if (model == null) {
			return 0;
		}
		List<ScoreItemModel> items = model.getSesameItemModels();
		if (items != null && !items.isEmpty()) {
			for (int i = 0; i < items.size(); i++) {
				if (score < items.get(i).getMax()) {
					return i;
				}
			}
			return items.size() - 1;
		}
		int span = model.getTotalMax() - model.getTotalMin();
		if (span <= 0) {
			return 0;
		}
		// Multiplying before dividing keeps integer precision: min 350, max 950, score 700 gives
		// 350*5/600=2.
		int index = (score - model.getTotalMin()) * START_COLORS.length / span;
		return Math.max(0, Math.min(START_COLORS.length - 1, index));
	}

	private static int blend(int from, int to, float f) {
		// Linear per-channel mix: f=0 gives from, f=1 gives to, and channels are truncated toward
		// zero.
		int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
		return Color.argb(a, r, g, b);
	}

	private float dp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private float sp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
	}
}
