package com.ralsavo.logistics.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class Http_util {

	public static AsyncHttpClient client = new AsyncHttpClient();
	
	/**
	 * 
	 * @param url 地址
	 * @param res 回调接口
	 * @param req 请求参数
	 */
	public void httpPost(String url, AsyncHttpResponseHandler res, RequestParams req)
	{
		// The timeout, redirect and connection settings are applied to the shared static client on
		// every call, so they also affect any other caller using that client.
		client.setTimeout(10*1000);//设置连接服务器超时时间
		client.setEnableRedirects(false);//是否允许重定向
		client.setMaxConnections(4);//设置最大并发
		// A null req sends the POST with no body parameters.
		if (req!=null)
			client.post(url, req, res);
		else
			client.post(url, res);
		
		
	}

}
