/*
 * Reads one frame from a Connection's input: exactly HEAD_SIZE header bytes, which Header parses
 * to get the body length, then that many body bytes. readerString decodes both header and body
 * with the caller's encoding. readerBytes decodes the header with HEAD_ENCODING and returns the
 * raw body.
 */
package cn.ralsavo.client;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class Reader {

	/**
	 * 读取时的缓存长度
	 */
	public final static int BUF_SIZE = 1024;
	/**
	 * 连接
	 */
	private Connection connection;

	public Reader() {

	}

	public Reader(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnnction() {
		return connection;
	}

	public void setConnnction(Connection connnction) {
		if (connection != null) {
			// Swapping connections closes the previous one.
			connection.close();
		}
		this.connection = connnction;
	}

	public String readerString(String encoding) throws HeaderException, IOException {

		InputStream input = connection.getInput();
		// 读取头
		byte[] headBytes = new byte[Header.HEAD_SIZE];
		// Reads until all 64 bytes are in; an end of stream throws EOFException, an IOException.
		new DataInputStream(input).readFully(headBytes);
		String s = null;
		try {
			Header header = Header.doParse(new String(headBytes, encoding));
			// 读取身体
			byte[] body = readerBody(header, input);
			s = new String(body, encoding);
		} catch (UnsupportedEncodingException e) {
			// An unsupported encoding makes readerString return null.
			e.printStackTrace();
		}
		return s;
	}

	public byte[] readerBytes() throws HeaderException, IOException {
		InputStream input = connection.getInput();
		// 读取头
		byte[] headBytes = new byte[Header.HEAD_SIZE];
		new DataInputStream(input).readFully(headBytes);
		Header header = Header.doParse(new String(headBytes, Header.HEAD_ENCODING));
		// 读取身体
		return readerBody(header, input);
	}

	private byte[] readerBody(Header header, InputStream input) {
		int count = 0;
		byte[] buf = new byte[header.getBodySize()];
		int size = buf.length;
		int i;
		int len;
		// read may return fewer bytes than asked, so this loops. For a 2500-byte body, a first
		// read of 1460 leaves 1040 to request next. A zero-length body skips the loop.
		while (count < size) {
			i = size - count;
			try {
				len = input.read(buf, count, i);
				// On end of stream or a read error the loop stops early, and the full-length
				// buffer is returned with its unread tail left as zeros.
				if (len < 0) {
					break;
				}
				count += len;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		return buf;
	}
}
