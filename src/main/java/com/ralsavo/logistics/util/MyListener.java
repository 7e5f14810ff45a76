/*
 * Callback contract through which a caller asks an Activity to refresh with a time string.
 */
package com.ralsavo.logistics.util;

public interface MyListener {
	public void refreshActivity(String time); //刷新Activity 接口
}
