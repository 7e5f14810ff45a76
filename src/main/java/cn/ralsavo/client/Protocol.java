/*
 * Encodes a command message as text: the service number, the session ID, then key:value pairs,
 * each followed by a comma. Keys and values are escaped so that commas and colons inside them do
 * not split fields. Writer and Reader carry the resulting string as a frame body.
 */
package cn.ralsavo.client;

import java.util.HashMap;

/**
 * 命令协议
 * 格式：1,sgf,Account:user1,Password:123,
 * 
 */
public class Protocol {
	/**
	 * 服务编号
	 */
	private int Service;
	/**
	 * 会话ID
	 */
	private String SessionID;
	/**
	 * 附带的键值数据
	 */
	private HashMap<String, String> data;

	public Protocol() {
		data = new HashMap<String, String>();
	}

	public int getService() {
		return Service;
	}

	public void setService(int service) {
		Service = service;
	}

	public String getSessionID() {
		return SessionID;
	}

	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}

	public HashMap<String, String> getData() {
		return data;
	}

	public void setData(HashMap<String, String> data) {
		this.data = data;
	}

	/**
	 * 解析协议对象为字符串
	 * 
	 * @param protocol
	 * @return
	 */
	public static String doParse(Protocol protocol) {
		StringBuffer buf = new StringBuffer();
		// An unset SessionID is written as the text null.
		buf.append(protocol.Service + ",");
		buf.append(protocol.SessionID + ",");
		// Pair order follows HashMap iteration, so it is not fixed.
		for (String key : protocol.data.keySet()) {
			buf.append(escape(key) + ":" + escape(protocol.data.get(key)) + ",");
		}
		return buf.toString();
	}

	/**
	 * 解析协议字符串对象
	 * 
	 * @param protocolStr
	 * @return
	 */
	public static Protocol doParse(String protocolStr) throws HeaderException {
		Protocol protocol = new Protocol();
		// 保留末尾逗号后的空元素，循环据此跳过最后一项
		String[] content = protocolStr.split(",", -1);
		try{
		protocol.Service = Integer.parseInt(content[0].trim());
		}catch(Exception e){
			System.out.println("ps:"+protocolStr);
			throw new HeaderException("服务编号不是数字");
		}
		protocol.SessionID = content[1];

		if (content.length < 3)
			return protocol;

		// Stopping before the last element skips the empty piece after the trailing comma. For
		// 5,abc,Identity:u1, the pieces are 5, abc, Identity:u1 and an empty one, so only index 2
		// is read. A string without a trailing comma loses its last pair.
		for (int i = 2; i < content.length - 1; i++) {
			// -1 keeps an empty value, as in "Content:".
			String[] kv = content[i].split(":", -1);
			protocol.data.put(deEscape(kv[0]), deEscape(kv[1]));
		}
		return protocol;
	}

	/**
	 * 对其中的特殊字符进行转义
	 * 
	 * @param str
	 * @return
	 */
	private static String escape(String str) {
		// Ampersands are doubled first so that the ampersands inside the inserted tokens are not
		// doubled again.
		return str.replace("&", "&&").replace(",", "&0X2GERW13;").replace(":", "&0X2GEEW13;");
	}

	/**
	 * 对其中的特殊字符进行反转义
	 * 
	 * @param str
	 * @return
	 */
	private static String deEscape(String str) {
		return str.replace("&0X2GERW13;", ",").replace("&0X2GEEW13;", ":").replace("&&", "&");
	}

	@Override
	public String toString() {
		return Protocol.doParse(this);
	}
}
