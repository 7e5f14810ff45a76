/*
 * Pairs a city name with a numeric count, filled through the two-argument constructor or the
 * setters.
 */
package com.ralsavo.logistics.entity;

public class Qushi {
    //统计城市
	private String City;
	private double count;
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	public double getCount() {
		return count;
	}
	public void setCount(double count) {
		this.count = count;
	}
	public Qushi()
	{
		
	}
	public Qushi(String city,double countd)
	{
		this.City=city;
		this.count=countd;
	}
}
