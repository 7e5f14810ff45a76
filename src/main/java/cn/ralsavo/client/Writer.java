/*
 * Frames a body for sending. It builds a Header with IDENTITY and the body length, copies the
 * header text into a HEAD_SIZE array whose remaining bytes stay zero, and writes the header and
 * then the body to the connection's output. writeString first encodes the text with the given
 * encoding; writeBytes sends the bytes as given.
 */
package cn.ralsavo.client;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class Writer {
	private Connection connection;

	public Writer() {

	}

	public Writer(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		// Swapping connections closes the previous one.
		if (this.connection != null) {
			this.connection.close();
		}
		this.connection = connection;
	}

	public void writeString(String str, String enconding) throws HeaderException {
		byte[] bytes = null;
		try {
			bytes = str.getBytes(enconding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 生成头
		Header header = new Header();
		header.setIdentity(Header.IDENTITY);
		header.setBodySize(bytes.length);
		// 转换至字节数组
		byte[] headerBytes = new byte[Header.HEAD_SIZE];
		// Header.doParse throws for a body over BODY_SIZE before anything is written.
		String strHd = Header.doParse(header);
		byte[] hbs = strHd.getBytes();
		// For a 20-byte body the header text is the identity, a comma, 20 and a comma, followed by
		// zero bytes up to 64.
		for (int i = 0; i < hbs.length; ++i) {
			headerBytes[i] = hbs[i];
		}
		// 输出流
		OutputStream out = connection.getOut();
		try {
			out.write(headerBytes);
			out.write(bytes);
		} catch (IOException e) {
			// A failed write reaches the caller the way a bad header does.
			throw new HeaderException("写入失败：" + e.getMessage());
		}
	}
	public void writeBytes(byte[] bytes) throws HeaderException {
		// 生成头
		Header header = new Header();
		header.setIdentity(Header.IDENTITY);
		header.setBodySize(bytes.length);
		// 转换至字节数组
		byte[] headerBytes = new byte[Header.HEAD_SIZE];
		String strHd = Header.doParse(header);
		byte[] hbs = strHd.getBytes();
		for (int i = 0; i < hbs.length; ++i) {
			headerBytes[i] = hbs[i];
		}
		// 输出流
		OutputStream out = connection.getOut();
		try {
			out.write(headerBytes);
			out.write(bytes);
		} catch (IOException e) {
			throw new HeaderException("写入失败：" + e.getMessage());
		}
	}
}
