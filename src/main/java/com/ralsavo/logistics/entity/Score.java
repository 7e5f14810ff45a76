/*
 * Plain holder for one score entry: the order number, the points and the time as a string; nothing
 * checks the values.
 */
package com.ralsavo.logistics.entity;

/**
 * 积分记录
 */
public class Score {
	public int getOrderid() {
		return orderid;
	}
	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	private int orderid;//订单号
	private int score;//积分
	private String datetime;//时间
}
