/*
 * Holds one vehicle's details as a serializable bean. Every instance field is private and is
 * reached only through a plain getter and setter pair. There is no validation and no derived
 * value, and unset fields keep Java's defaults of null, 0 or false. Distance and coordinates are
 * stored as given and never computed here.
 */
package com.ralsavo.logistics.entity;

import java.io.Serializable;
import java.util.List;

public class Car implements Serializable{
	public String getIDPhoto() {
		return IDPhoto;
	}
	public void setIDPhoto(String iDPhoto) {
		IDPhoto = iDPhoto;
	}
	public String getDrivePhoto() {
		return DrivePhoto;
	}
	public void setDrivePhoto(String drivePhoto) {
		DrivePhoto = drivePhoto;
	}
	public String getWithcarPhone() {
		return withcarPhone;
	}
	public void setWithcarPhone(String withcarPhone) {
		this.withcarPhone = withcarPhone;
	}
	/**
	 * The list is stored and returned by reference, so later changes a caller makes to it show up
	 * in this Car. For Java serialization to succeed, the list and its elements must be
	 * serializable too.
	 */
	public List<Commentcount> getCommentcount() {
		return commentcount;
	}
	public void setCommentcount(List<Commentcount> commentcount) {
		this.commentcount = commentcount;
	}
	public boolean isDrivingState() {
		return DrivingState;
	}
	public void setDrivingState(boolean drivingState) {
		DrivingState = drivingState;
	}
	public String getPosition() {
		return Position;
	}
	public void setPosition(String position) {
		Position = position;
	}
	/**
	 * Coordinates are doubles here, while CheZhu keeps its coordinates as strings, so moving
	 * values between the two needs conversion.
	 */
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}
	/**
	 * Distance is only whatever a caller last set; nothing here recomputes it from Latitude and
	 * Longitude.
	 */
	public double getDistance() {
		return Distance;
	}
	public void setDistance(double distance) {
		Distance = distance;
	}
	public String getPlateAccording() {
		return plateAccording;
	}
	public void setPlateAccording(String plateAccording) {
		this.plateAccording = plateAccording;
	}
	/**
	 * success and state are independent flags; nothing ties them to each other or to the other
	 * boolean fields.
	 */
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public boolean isState() {
		return state;
	}
	public void setState(boolean state) {
		this.state = state;
	}
	/**
	 * telephone and withcarPhone are separate fields, so setting one leaves the other unchanged.
	 */
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getCarModel() {
		return carModel;
	}
	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}
	public String getCarLong() {
		return carLong;
	}
	public void setCarLong(String carLong) {
		this.carLong = carLong;
	}
	public String getLoad() {
		return load;
	}
	public void setLoad(String load) {
		this.load = load;
	}
	public String getDrivingCard() {
		return DrivingCard;
	}
	public void setDrivingCard(String drivingCard) {
		DrivingCard = drivingCard;
	}
	/**
	 * Shares the caller's list the same way as the comment list: the setter keeps that list
	 * object, not a copy.
	 */
	public List<String> getAppearance() {
		return Appearance;
	}
	public void setAppearance(List<String> appearance) {
		Appearance = appearance;
	}
	public String getCarName() {
		return carName;
	}
	public void setCarName(String carName) {
		this.carName = carName;
	}
	public String getHead() {
		return Head;
	}
	public void setHead(String head) {
		Head = head;
	}
	public String getPlateNumber() {
		return PlateNumber;
	}
	public void setPlateNumber(String plateNumber) {
		PlateNumber = plateNumber;
	}
	public int getLevles() {
		return levles;
	}
	public void setLevles(int levles) {
		this.levles = levles;
	}
	public boolean isExamineState() {
		return ExamineState;
	}
	public void setExamineState(boolean examineState) {
		ExamineState = examineState;
	}
	public boolean isVehiclestate() {
		return Vehiclestate;
	}
	public void setVehiclestate(boolean vehiclestate) {
		Vehiclestate = vehiclestate;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	/**
	 * Fixed at 1L so serialized Car objects still read back after compatible changes such as
	 * adding a field; changing a field's type still breaks older data.
	 */
	private static final long serialVersionUID = 1L;
	private String IDPhoto;//驾驶证
	private String DrivePhoto;//行驶证
	private String comment;
	private String withcarPhone;//车辆电话
	private List<Commentcount> commentcount ;//评论信息列表
	private boolean DrivingState;//是否出车
	private String Position;//车辆当前编号
	private double Latitude;
	private double Longitude;
	private double Distance;//离我的距离
	private String  plateAccording;//车牌字串
	private int levles;//车级别
	private boolean success;
	private boolean state;
	private String telephone;//车辆电话
	private String carModel;//车型
	private String carLong;//车长
	private String load;//载重
	private String DrivingCard;//行车证
	private List<String>Appearance;
	private String carName;
	private String Head;
	private String PlateNumber;//车牌号
	private boolean ExamineState;
	private boolean Vehiclestate;
}
