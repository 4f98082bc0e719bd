/*
 * Shows the user's credit score on a ScoreCreditPanel, clamped to 300–950 and split into five
 * bands; getData derives the band label and the next threshold. resetView redraws the panel for a
 * new score and records its background colors. goToAnotherAct hands the current score, band labels
 * and panel colors to ScorePromoteActivity. A static field keeps the live instance so it can be
 * reached from elsewhere.
 */
package com.rentato.qianbaocashloan.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.tools.TimeUtils;
import com.rentato.qianbaocashloan.view.score.ScoreCreditPanel;
import com.rentato.qianbaocashloan.view.score.ScoreItemModel;
import com.rentato.qianbaocashloan.view.score.ScoreModel;

import java.util.ArrayList;

/**
 * 信用分
 */
public class ScoreActivity extends BaseCommActivity implements OnClickListener {
	private ScoreActivity ctx;
	
	private ImageView iv_back;
	private TextView tv_title;
	private Button btn_tifen;

	public ScoreCreditPanel sesameCreditPanel;
	/**
	 * Parsed when the activity object is constructed, so UIApplication.userInfo must already be
	 * set and its score must be a decimal integer, or construction throws.
	 */
	private int score = Integer.parseInt(UIApplication.userInfo.getScore());
	public int startColor, endColor;
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this instance, so a
	 * newer instance is not cleared by an older one.
	 */
	public static ScoreActivity scoreInstance = null;
	public String next;
	public String state;
	public String nextState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scoreInstance = this;
		ctx = this;
		setContentView(R.layout.act_score);
		sesameCreditPanel = (ScoreCreditPanel) findViewById(R.id.panel);
		// The score is clamped into 300–950 before the panel sees it; for example, 280 becomes 300
		// and 990 becomes 950.
		if (score < 300) {
			score = 300;
		}
		if (score > 950) {
			score = 950;
		}
		
		sesameCreditPanel.setDataModel(getData(score));
		btn_tifen = (Button) findViewById(R.id.btn_tifen);
		sesameCreditPanel.setTiFen(btn_tifen);

		initView();
	}

	/**
	 * The new score is not clamped here. The two color fields are read from the panel only after
	 * computerEndBGColor has run for this score.
	 */
	public void resetView(int score) {
		this.score = score;
		sesameCreditPanel.setDataModel(getData(score));
		sesameCreditPanel.drawAnimation();
		sesameCreditPanel.computerEndBGColor(score);
		startColor = sesameCreditPanel.lastStartBGColor;
		endColor = sesameCreditPanel.lastEndBGColor;
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("钱包分");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			ActivityJumpManager.finish(ctx);
			break;
		}
	}

	/**
	 * Also sets state, next and nextState as a side effect. For example, 620 falls in 600–650, so
	 * next becomes "650", while 950 alone maps to the top band with next "950". A score outside
	 * 300–950 matches no branch and leaves the three fields unchanged.
	 */
	private ScoreModel getData(int score) {
		ScoreModel model = new ScoreModel();
		model.setUserTotal(score);
		if (score >= 300 && score < 550) {
			this.state = "继续努力";
			this.next = "550";
			this.nextState = "信用中等";
		} else if (score >= 550 && score < 600) {
			this.state = "信用中等";
			this.next = "600";
			this.nextState = "信用良好";
		} else if (score >= 600 && score < 650) {
			this.state = "信用良好";
			this.next = "650";
			this.nextState = "信用优秀";
		} else if (score >= 650 && score < 700) {
			this.state = "信用优秀";
			this.next = "700";
			this.nextState = "信用极好";
		} else if (score >= 700 && score < 950) {
			this.state = "信用极好";
			this.next = "950";
			this.nextState = "全球最棒";
		} else if (score == 950) {
			this.state = "全球最棒";
			this.next = "950";
			this.nextState = "全球最棒";
		}

		model.setAssess(state);
		model.setTotalMin(300);
		model.setTotalMax(950);
		model.setFirstText("");
		model.setTopText("钱包分越高 可借款额度越高");
		model.setFourText("评估时间:" + TimeUtils.getSimpleCurrentDate1());

		// Builds five bands with shared edges running from 300 up to 950 at the same thresholds as
		// the branches above.
		ArrayList<ScoreItemModel> sesameItemModels = new ArrayList<ScoreItemModel>();

		ScoreItemModel ItemModel300 = new ScoreItemModel();
		ItemModel300.setArea("较差");
		ItemModel300.setMin(300);
		ItemModel300.setMax(550);
		sesameItemModels.add(ItemModel300);

		ScoreItemModel ItemModel550 = new ScoreItemModel();
		ItemModel550.setArea("中等");
		ItemModel550.setMin(550);
		ItemModel550.setMax(600);
		sesameItemModels.add(ItemModel550);

		ScoreItemModel ItemModel600 = new ScoreItemModel();
		ItemModel600.setArea("良好");
		ItemModel600.setMin(600);
		ItemModel600.setMax(650);
		sesameItemModels.add(ItemModel600);

		ScoreItemModel ItemModel650 = new ScoreItemModel();
		ItemModel650.setArea("优秀");
		ItemModel650.setMin(650);
		ItemModel650.setMax(700);
		sesameItemModels.add(ItemModel650);

		ScoreItemModel ItemModel700 = new ScoreItemModel();
		ItemModel700.setArea("较好");
		ItemModel700.setMin(700);
		ItemModel700.setMax(950);
		sesameItemModels.add(ItemModel700);

		model.setSesameItemModels(sesameItemModels);

		return model;
	}
	
	public void goToAnotherAct(View v) { 
		// Does nothing until the panel reports that loading has finished. A color of -1 from
		// either getter also stops the jump.
		if (sesameCreditPanel.isLoadFinish()) {
			startColor = sesameCreditPanel.getBgstartColor();
			endColor = sesameCreditPanel.getBgendColor();
			if (startColor == -1 || endColor == -1) {
				return ;
			}
			Bundle b = new Bundle();
			b.putInt("sc", startColor);
			b.putInt("ec", endColor);
			// The score passed on is the clamped one from onCreate, or the last value given to
			// resetView.
			b.putInt("score", score);
			b.putString("state", state);
			b.putString("next", next);
			b.putString("nextState", nextState);
			ActivityJumpManager.gotoActivityForResult(ctx, ScorePromoteActivity.class, false, b, R.anim.right_in,
					R.anim.right_out, 1);
		}
	}

	@Override
	public void onDestroy() {
		if (scoreInstance == this) {
			scoreInstance = null;
		}
		super.onDestroy();
	}

	@Override
	public String getCN() {
		// Returns null, unlike RegisterActivity, which returns its class name.
		return null;
	}
}
