package cn.ralsavo.client;

/**
 * Any field can be null when the pushed data lacks that key.
 */
public interface IMessagePushNotify {
	/**
	 * @param sender
	 *            发送标识
	 * @param receive
	 *            接收标识
	 * @param sendTime
	 *            发送时间
	 * @param content
	 *            消息内容
	 */
	public void onPush(String sender, String receive, String sendTime, String content);
}
