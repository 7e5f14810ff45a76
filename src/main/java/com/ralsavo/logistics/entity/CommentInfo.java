/*
 * Plain holder for one review: goods name, grade as text, time, content and avatar address, all
 * strings read and written through getters and setters. Unlike the other entities, it is not
 * Serializable.
 */
package com.ralsavo.logistics.entity;

/**
 * 评价信息
 */
public class CommentInfo {
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	private String goodsName;//货物名称
	private String grade;//评价等级(文字)
	private String datetime;//评价时间
	private String content;//评价内容
	private String head;//头像地址
}
