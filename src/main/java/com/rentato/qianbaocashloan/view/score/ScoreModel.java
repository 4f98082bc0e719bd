/*
 * Plain data holder for ScoreCreditPanel: userTotal is the animation's target, and totalMin is its
 * starting value and, with totalMax, the range used when no bands are given. The band list starts
 * empty rather than null, though the setter can replace it with null, a case the panel checks.
 * Text fields may be null or empty, and the panel then skips them.
 */
package com.rentato.qianbaocashloan.view.score;

import java.util.ArrayList;

/**
 * ScoreCreditPanel 的数据：用户分数、评价、分数范围、各段文字和分段列表。
 */
public class ScoreModel {

	private int userTotal;
	private String assess;
	private int totalMin;
	private int totalMax;
	private String firstText;
	private String topText;
	private String fourText;
	private ArrayList<ScoreItemModel> sesameItemModels = new ArrayList<ScoreItemModel>();

	public int getUserTotal() {
		return userTotal;
	}

	public void setUserTotal(int userTotal) {
		this.userTotal = userTotal;
	}

	public String getAssess() {
		return assess;
	}

	public void setAssess(String assess) {
		this.assess = assess;
	}

	public int getTotalMin() {
		return totalMin;
	}

	public void setTotalMin(int totalMin) {
		this.totalMin = totalMin;
	}

	public int getTotalMax() {
		return totalMax;
	}

	public void setTotalMax(int totalMax) {
		this.totalMax = totalMax;
	}

	public String getFirstText() {
		return firstText;
	}

	public void setFirstText(String firstText) {
		this.firstText = firstText;
	}

	public String getTopText() {
		return topText;
	}

	public void setTopText(String topText) {
		this.topText = topText;
	}

	public String getFourText() {
		return fourText;
	}

	public void setFourText(String fourText) {
		this.fourText = fourText;
	}

	public ArrayList<ScoreItemModel> getSesameItemModels() {
		return sesameItemModels;
	}

	public void setSesameItemModels(ArrayList<ScoreItemModel> sesameItemModels) {
		this.sesameItemModels = sesameItemModels;
	}
}
