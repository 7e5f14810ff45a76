package cn.ralsavo.client;

/**
 * 所有服务的声明
 * 
 */
public class ServiceName {

	/**
	 * 登陆服务
	 */
	public static final int LOGIN = 0;
	/**
	 * 退出服务
	 */
	public static final int OUTLOGIN = 1;
	/**
	 * 注册服务
	 */
	public static final int REGISTER = 2;
	/**
	 * 推送消息服务
	 */
	public static final int PUSHMESSAGE = 3;
	/**
	 * 定时推送消息服务
	 */
	public static final int CLOCKPUSHMESSAGE = 4;
	/**
	 *心跳服务
	 */
	public static final int HEARTBEAT = 5;
	
	
	
	
	
}
