/*
 * Pairs a total score with a list of score entries; the total is stored as given, not summed from
 * the list.
 */
package com.ralsavo.logistics.entity;

import java.util.List;

/**
 * 积分信息：总积分和积分记录列表
 */
public class ScoreInfo {
	public int getScoreTotal() {
		return scoreTotal;
	}
	public void setScoreTotal(int scoreTotal) {
		this.scoreTotal = scoreTotal;
	}
	public List<Score> getScoresList() {
		return scoresList;
	}
	public void setScoresList(List<Score> scoresList) {
		this.scoresList = scoresList;
	}
	private int scoreTotal;//积分总和
	private List<Score> scoresList;//积分记录
}
