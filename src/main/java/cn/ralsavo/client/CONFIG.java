package cn.ralsavo.client;

/**
 * 公共配置
 * 
 */
public class CONFIG {
	/**
	 * 命令服务端口号
	 */
	public static final int SERVER_COMMAND_PORT = 2016;

	/**
	 * 登录服务端口号
	 */
	public static final int SERVER_LOGIN_PORT = 2015;

	/**
	 * 字符串编码
	 */
	public static final String SERVER_COMMAND_ENCODING = "UTF8";

}
