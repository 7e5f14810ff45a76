/*
 * Checked error for unparsable headers, protocol strings and failed writes; the no-argument form's
 * getMessage returns null.
 */
package cn.ralsavo.client;

/**
 * 不能解析
 * 
 */
public class HeaderException extends Exception {
	private String message;

	public HeaderException() {

	}

	public HeaderException(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
