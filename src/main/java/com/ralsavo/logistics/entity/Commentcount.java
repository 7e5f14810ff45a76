/*
 * Serializable pair of a review name and the number of reviews with that name. The fixed
 * serialVersionUID keeps saved forms readable while the fields stay compatible.
 */
package com.ralsavo.logistics.entity;

import java.io.Serializable;

/**
 * 评价统计：某一评价及其条数，随Car一起序列化
 */
public class Commentcount implements Serializable{
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	private static final long serialVersionUID = 1L;
	private String name;//评价名称
	private int count;//条数
}
