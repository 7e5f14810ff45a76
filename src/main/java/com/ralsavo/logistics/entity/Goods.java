/*
 * Serializable bean for one cargo listing: route, vehicle requirements, cargo type, price, contact
 * details and timing. Each field has a plain getter and setter with no checks. Most values,
 * including times, weight and price, are carried as strings in whatever format the caller
 * supplies.
 */
package com.ralsavo.logistics.entity;

import java.io.Serializable;

public class Goods implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Distance is stored, not computed; a new object reports 0.0 until a caller sets it.
	 */
	private double Distance;//离我相差距离/千米
	public double getDistance() {
		return Distance;
	}

	public void setDistance(double distance) {
		Distance = distance;
	}

	/**
	 * Surplustime is an int with no unit fixed by this class, and it defaults to 0.
	 */
	public int getSurplustime() {
		return Surplustime;
	}

	public void setSurplustime(int surplustime) {
		Surplustime = surplustime;
	}

	public String getShipmentsTime() {
		return ShipmentsTime;
	}

	public void setShipmentsTime(String shipmentsTime) {
		ShipmentsTime = shipmentsTime;
	}

	public int getLevels() {
		return levels;
	}

	public void setLevels(int levels) {
		this.levels = levels;
	}

	private String ActualArriveTime;//实到时间
	 /**
	  * Each display text and its id (CarLong/CarLongId, CarModel/CarModelId,
	  * GoodsType/GoodsTypeId, carName/carId) is set separately. Nothing keeps a pair consistent,
	  * so callers must set both values.
	  */
	 private String CarLong;//车长
	 private int CarLongId;//车长id
	 private String CarModel;//车型
	 private int CarModelId;//车型id
	 private String ContactPhone;//联系电话
	 private String Description;//保险
	 private String EndAddress;//终点
	 /**
	  * Freight and Weight are strings, so sorting or summing them needs parsing first; an empty or
	  * non-numeric value is stored as is.
	  */
	 private String Freight;//预估价格
	 private String GoodsPicture;//图片名
	 private String GoodsType;//货物类型
	 private int GoodsTypeId;//货物类型id
	 /**
	  * Id defaults to 0, so an id that was never set cannot be told apart from a real 0 here.
	  */
	 private int Id;
	 private String Name;//订单号
	 private String Remarks;//留言
	 private String ReleaseTime;//发布时间
	 private String StartAddress;//起点
	 /**
	  * State is free text; the class imposes no set of allowed values.
	  */
	 private String State;
	 private int UserId;
	 private String Weight;//重量
	 private String ArriveTime;//到达时间
	 private int Surplustime;
	 /**
	  * Like the other time fields, ShipmentsTime is plain text, so comparing times means parsing
	  * them with the format the data source uses.
	  */
	 private String ShipmentsTime;//发货时间
	 private int levels;
	 private int carId;//车类型ID 
	 private String carName;//车类型名称
	 public int getCarId() {
		return carId;
	}

	public void setCarId(int carId) {
		this.carId = carId;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	 
	 public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getReleaseTime() {
		return ReleaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		ReleaseTime = releaseTime;
	}

	public String getArriveTime() {
		return ArriveTime;
	}

	public void setArriveTime(String arriveTime) {
		ArriveTime = arriveTime;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getEndAddress() {
		return EndAddress;
	}

	public void setEndAddress(String endAddress) {
		EndAddress = endAddress;
	}

	public String getStartAddress() {
		return StartAddress;
	}

	public void setStartAddress(String startAddress) {
		StartAddress = startAddress;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getWeight() {
		return Weight;
	}

	public void setWeight(String weight) {
		Weight = weight;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public int getCarModelId() {
		return CarModelId;
	}

	public void setCarModelId(int carModelId) {
		CarModelId = carModelId;
	}

	public int getCarLongId() {
		return CarLongId;
	}

	public void setCarLongId(int carLongId) {
		CarLongId = carLongId;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getRemarks() {
		return Remarks;
	}

	public void setRemarks(String remarks) {
		Remarks = remarks;
	}

	public int getGoodsTypeId() {
		return GoodsTypeId;
	}

	public void setGoodsTypeId(int goodsTypeId) {
		GoodsTypeId = goodsTypeId;
	}

	public String getGoodsPicture() {
		return GoodsPicture;
	}

	public void setGoodsPicture(String goodsPicture) {
		GoodsPicture = goodsPicture;
	}

	public String getFreight() {
		return Freight;
	}

	public void setFreight(String freight) {
		Freight = freight;
	}

	public String getActualArriveTime() {
		return ActualArriveTime;
	}

	public void setActualArriveTime(String actualArriveTime) {
		ActualArriveTime = actualArriveTime;
	}

	public String getContactPhone() {
		return ContactPhone;
	}

	public void setContactPhone(String contactPhone) {
		ContactPhone = contactPhone;
	}

	public String getGoodsType() {
		return GoodsType;
	}

	public void setGoodsType(String goodsType) {
		GoodsType = goodsType;
	}

	public String getCarLong() {
		return CarLong;
	}

	public void setCarLong(String carLong) {
		CarLong = carLong;
	}

	public String getCarModel() {
		return CarModel;
	}

	public void setCarModel(String carModel) {
		CarModel = carModel;
	}
 
}
