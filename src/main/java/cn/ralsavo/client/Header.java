/*
 * Builds and parses the fixed-size frame header that comes before every body on the wire. Its text
 * is the identity, a comma, the body length in bytes and a trailing comma. Writer pads this text
 * with zero bytes to HEAD_SIZE, and Reader parses it back to learn how many body bytes to read
 * next.
 */
package cn.ralsavo.client;

/**
 * 网络传送头部
 * 格式：Identity,BodySize,
 * 
 */
public class Header {
	/**
	 * 身份标识
	 */
	public static final String IDENTITY = "KL87H}@S";
	/**
	 * 头部字符编码
	 */
	public static final String HEAD_ENCODING = "ASCII";
	/**
	 * 头部字节长度
	 */
	public static final int HEAD_SIZE = 64;
	/**
	 * 传送内容长度最大限制（10MB）
	 */
	public static final int BODY_SIZE = 0x00A00000;
	/**
	 * 标识
	 */
	private String identity;
	/**
	 * 头携带的内容长度
	 */
	private int bodySize;

	/**
	 * 生成头部字符串
	 * 
	 * @param header
	 * @return
	 * @throws HeaderException
	 */
	public static String doParse(Header header) throws HeaderException {
		// Only the upper bound is checked when building; 0x00A00000 is 10485760 bytes.
		if (header.getBodySize() > BODY_SIZE) {
			throw new HeaderException("内容长度不能超过Header.BODY_SIZE");
		}
		return header.identity + "," + header.bodySize + ",";
	}

	/**
	 * 解析头部信息
	 * 
	 * @param headerStr
	 * @return
	 * @throws HeaderException
	 */
	public static Header doParse(String headerStr) throws HeaderException {
		Header header = new Header();
		try {
			// Everything after the second comma, including the zero padding, falls into later
			// elements that are ignored.
			String[] content = headerStr.split(",");
			header.identity = content[0];
			header.bodySize = Integer.parseInt(content[1].trim());
		} catch (Exception e) {
			// A missing or non-numeric length field ends here with a null message.
			throw new HeaderException();
		}
		if (header.bodySize < 0 || header.bodySize > BODY_SIZE) {
			throw new HeaderException("内容长度不能超过Header.BODY_SIZE");
		}
		return header;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public int getBodySize() {
		return bodySize;
	}

	public void setBodySize(int bodySize) {
		this.bodySize = bodySize;
	}
}
