/*
 * Plain bean for one score band; the panel treats max as exclusive when finding a score's band and
 * gives each band an equal share of the arc.
 */
package com.rentato.qianbaocashloan.view.score;

/**
 * 信用分的一个分段：名称及其分数范围 [min, max)。
 */
public class ScoreItemModel {

	private String area;
	private int min;
	private int max;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}
}
