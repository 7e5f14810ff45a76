/*
 * Serializable record of one owner photo: its kind as a type code, its image address, and whether
 * it has been reviewed. Codes outside 1 to 3 are not rejected here.
 */
package com.ralsavo.logistics.entity;

import java.io.Serializable;

/**
 * 货主照片
 */
public class Photo implements Serializable{
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public boolean isState() {
		return state;
	}
	public void setState(boolean state) {
		this.state = state;
	}
	private static final long serialVersionUID = 1L;
	private int type;//1:头像,2:身份证,3:营业执照
	private String picture;//图片地址
	private boolean state;//是否已审核
}
