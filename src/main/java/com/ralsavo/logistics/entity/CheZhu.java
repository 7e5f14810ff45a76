/*
 * Serializable bean for a vehicle record carrying type, plate, scoring, review flags and online
 * status. Each field has a getter and setter that store and return the value unchanged, with no
 * checks.
 */
package com.ralsavo.logistics.entity;

import java.io.Serializable;

public class CheZhu implements Serializable{
	
	public boolean isDrivingState() {
		return DrivingState;
	}
	public void setDrivingState(boolean drivingState) {
		DrivingState = drivingState;
	}
	public String getPlateNumber() {//车牌号
		return PlateNumber;
	}
	  
	public void setPlateNumber(String plateNumber) {
		PlateNumber = plateNumber;
	}
	public int getCarId() {//车辆类型Id
		return carId;
	}
	public void setCarId(int carId) {
		this.carId = carId;
	}
	public String getCarName() {//车辆类型
		return carName;
	}
	public void setCarName(String carName) {
		this.carName = carName;
	}
	public String getCarHead() {//车头
		return carHead;
	}
	public void setCarHead(String carHead) {
		this.carHead = carHead;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public boolean isVehicleState() {
		return VehicleState;
	}
	public void setVehicleState(boolean vehicleState) {
		VehicleState = vehicleState;
	}
	public String getTelePhone() {
		return TelePhone;
	}
	public void setTelePhone(String telePhone) {
		TelePhone = telePhone;
	}
	/**
	 * Score and Levels are independent ints; neither is derived from the other, and both default
	 * to 0.
	 */
	public int getScore() {
		return Score;
	}
	public void setScore(int score) {
		Score = score;
	}
	public int getLevels() {
		return Levels;
	}
	public void setLevels(int levels) {
		Levels = levels;
	}
	public boolean isExamineState() {
		return ExamineState;
	}
	public void setExamineState(boolean examineState) {
		ExamineState = examineState;
	}
	/**
	 * LineState is a String, so callers must compare it with equals rather than ==, and nothing
	 * here rejects values outside the documented codes.
	 */
	public String getLineState() {//0：未上线,1:等待初始化中,2:空闲中,3:忙碌中(有定单),4:上线中
		return LineState;
	}
	public void setLineState(String lineState) {
		LineState = lineState;
	}
	public String getRegisteredTime() {
		return RegisteredTime;
	}
	public void setRegisteredTime(String registeredTime) {
		RegisteredTime = registeredTime;
	}
	/**
	 * Coordinates are kept as text and returned as set. Callers must parse them before any
	 * arithmetic, and an unset value is null rather than zero.
	 */
	public String getLongitude() {
		return Longitude;
	}
	public void setLongitude(String longitude) {
		Longitude = longitude;
	}
	public String getLatitude() {
		return Latitude;
	}
	public void setLatitude(String latitude) {
		Latitude = latitude;
	}
	public String getDrivingNo() {
		return DrivingNo;
	}
	public void setDrivingNo(String drivingNo) {
		DrivingNo = drivingNo;
	}
	/**
	 * A fixed UID keeps serialized instances readable after compatible field additions.
	 */
	private static final long serialVersionUID = 1L;
	private int carId;//车辆类型Id
	private String carName;//车辆类型
	private String carHead;
	private String PlateNumber;	//车牌号
	private String comment;
	private String DrivingNo;//行驶证
	private boolean VehicleState;//注销吗
	private String TelePhone;
	private boolean DrivingState;
	private int Score;//打分
	private int Levels;//车级别
	private boolean ExamineState;
	private String LineState;//0：未上线,1:等待初始化中,2:空闲中,3:忙碌中(有定单),4:上线中
	private String RegisteredTime;
	private String Longitude;
	private String Latitude;
	
	
}
