/*
 * Wraps one TCP socket and its input and output streams. The getters return null until connect has
 * succeeded, and close releases the socket while ignoring errors.
 */
package cn.ralsavo.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 服务连接（TCP）
 * 
 */
public class Connection {
	/**
	 * 套接字
	 */
	private Socket socket;
	/**
	 * 输入流
	 */
	private InputStream input;
	/**
	 * 输出流
	 */
	private OutputStream out;

	/**
	 * 连接服务，失败时抛出非受检异常
	 * 
	 * @param address
	 *            服务地址
	 * @param port
	 *            端口号
	 */
	public void connect(String address, int port) {
		try {
			socket = new Socket(address, port);
			input = socket.getInputStream();
			out = socket.getOutputStream();
		} catch (IOException e) {
			// Shuts whatever socket the field holds, so one created before a stream lookup failed
			// is not left open. It then rethrows unchecked with the address and port.
			close();
			throw new RuntimeException("连接失败：" + address + ":" + port, e);
		}
	}

	/**
	 * @return 输入流
	 */
	public InputStream getInput() {
		return input;
	}

	/**
	 * @return 输出流
	 */
	public OutputStream getOut() {
		return out;
	}

	/**
	 * 关闭连接，忽略异常
	 */
	public void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
