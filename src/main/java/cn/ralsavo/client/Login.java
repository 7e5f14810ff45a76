package cn.ralsavo.client;

import java.io.IOException;

/**
 * 登陆服务与外部交互器
 * 
 */
public class Login {
	/**
	 * 心跳间隔
	 */
	public final static int TIME_SPAN = 180000;
	/**
	 * 是否运行
	 */
	private boolean isColck = true;
	/**
	 * 结果回调
	 */
	private ILoginNotify onResult;

	/**
	 * 构造
	 * 
	 * @param notify
	 */
	public Login(ILoginNotify notify) {
		onResult = notify;
	}

	/**
	 * 登陆
	 * 
	 * @param address
	 *            服务地址
	 * @param identity
	 *            用户名称
	 * @param sessionID
	 *            会话ID
	 * @param os
	 *            系统标识符
	 */
	public void login(String address, String identity, String sessionID, String os) {
		Connection con = new Connection();
		// The login connection stays open on success and becomes the push channel inside
		// MessageReceive.
		con.connect(address, CONFIG.SERVER_LOGIN_PORT);
		// 生成数据
		Protocol protocol = new Protocol();
		protocol.setService(ServiceName.LOGIN);
		protocol.setSessionID(sessionID);
		protocol.getData().put("Identity", identity);
		protocol.getData().put("DecInfo", os);// 客户端操作系统版本
		// 发送数据
		Writer writer = new Writer(con);
		try {
			writer.writeString(protocol.toString(), CONFIG.SERVER_COMMAND_ENCODING);
		} catch (HeaderException e) {
			// A body that is too large or a failed write closes the connection and aborts
			// silently, without calling the callback.
			con.close();
			return;
		}
		// 获取返回值
		Reader reader = new Reader(con);
		String result = null;
		MessageReceive mr = new MessageReceive();
		// Set before reading, so that even a parse failure hands back a receiver bound to this
		// connection.
		mr.setCon(con);
		try {
			try {
				result = reader.readerString(CONFIG.SERVER_COMMAND_ENCODING);
			} catch (IOException e) {
				con.close();
				onResult.onLoginResult(null, "连接中断", false);// 网络异常
				return;
			}
			Protocol p = Protocol.doParse(result);
			String message = null;
			boolean flag;
			message = p.getData().get("Message");
			// A missing Flag key throws NullPointerException, which is not caught here.
			flag = p.getData().get("Flag").equals("true") ? true : false;
			if (flag) {
				// The heartbeat starts only on success, so failed logins leave no thread running.
				mr.setHeartbeat(new Heartbeat(con, address, identity, sessionID));
			}
			onResult.onLoginResult(mr, message, flag);
		} catch (HeaderException e) {
			onResult.onLoginResult(mr, "解析异常", false);
		}
	}

}
