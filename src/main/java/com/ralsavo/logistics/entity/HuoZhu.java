/*
 * Serializable record of a cargo owner's profile: contact and company details, licence number,
 * score, a success flag and a list of photos. Photo is Serializable too, so the whole object can
 * travel as one serialized value, provided the list implementation is serializable as well.
 */
package com.ralsavo.logistics.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 货主信息
 */
public class HuoZhu implements Serializable{
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getTelePhone() {
		return telePhone;
	}
	public void setTelePhone(String telePhone) {
		this.telePhone = telePhone;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyAddress() {
		return companyAddress;
	}
	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}
	public String getBusinessId() {
		return businessId;
	}
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public List<Photo> getPictureList() {
		return pictureList;
	}
	public void setPictureList(List<Photo> pictureList) {
		this.pictureList = pictureList;
	}
	private static final long serialVersionUID = 1L;
	/**
	 * Nothing here sets this flag except setSuccess; it travels with the profile fields.
	 */
	private boolean success;
	private String telePhone;//电话
	private String name;//姓名
	private String companyName;//公司名称
	private String companyAddress;//公司地址
	private String businessId;//营业执照号
	private int score;//积分
	private List<Photo> pictureList;//头像、身份证、营业执照照片
}
