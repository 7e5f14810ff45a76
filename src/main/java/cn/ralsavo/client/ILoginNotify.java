package cn.ralsavo.client;

/**
 * On failure msg may be null (network error) or a MessageReceive with no heartbeat set.
 */
public interface ILoginNotify {

	/**
	 * @param msg
	 *            消息接收对象
	 * @param message
	 *            登陆结果消息
	 * @param flag
	 *            登陆成功标志
	 */
	public void onLoginResult(MessageReceive msg, String message, boolean flag);
}
