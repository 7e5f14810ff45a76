/*
 * Keeps a session alive by sending a heartbeat protocol message to the command port every SPAN
 * milliseconds (240000, four minutes), from a thread the constructor starts at once. When a login
 * connection is given, each beat also writes a single byte 1 to it, and the message carries
 * IsReader true. Register passes null, which turns both off. close sets a flag the thread checks
 * before and after each sleep, so stopping can take up to one interval.
 */
package cn.ralsavo.client;

import java.net.ConnectException;

public class Heartbeat {
	/**
	 * 心跳间隔
	 */
	public final static int SPAN = 240000;
	/**
	 * 是否停止
	 */
	private boolean isStop = false;
	/**
	 * 同时关闭连接
	 */
	private boolean isReader = true;
	/**
	 * 心跳唯一标识
	 */
	private String session;
	/**
	 * 连接地址
	 */
	private String address;
	/**
	 * 个人标识
	 */
	private String identity;
	/**
	 * 登陆服务连接，为空则同时关闭连接无效
	 */
	private Connection loginCon;
	/**
	 * 线程
	 */
	private Loop loopThread;
	/**
	 * 断开连接通知
	 */
	private IHeartbeat_Disconnect onDisconnect;

	public Heartbeat(Connection loginCon, String address, String identity, String sessionID) {
		this.session = sessionID;
		this.address = address;
		this.identity = identity;
		this.loginCon = loginCon;
		if (loginCon == null) {
			isReader = false;
		}
		loopThread = new Loop();
		loopThread.start();
	}

	/**
	 * 设置停止标志，停止时需要关闭其它连接
	 * 
	 * @param isStop
	 * @param notify
	 */
	public void setIsStop(boolean isStop, IHeartbeat_Disconnect notify) {
		this.isStop = isStop;
		this.onDisconnect = notify;
	}

	/**
	 * 线程停止的通知
	 * 
	 * @param notify
	 */
	public void setOnDisconnect(IHeartbeat_Disconnect notify) {
		this.onDisconnect = notify;
	}

	public void close() {
		isStop = true;
	}

	class Loop extends Thread {
		@Override
		public void run() {
			// 生成数据
			Protocol p = new Protocol();
			p.setService(ServiceName.HEARTBEAT);
			p.setSessionID(session);
			p.getData().put("Identity", identity);
			p.getData().put("IsReader", isReader + "");
			String pstr = p.toString();
			// 循环
			while (true) {
				if (isStop) {
					return;
				}
				try {
					Thread.sleep(SPAN);
					if (isStop) {// 休眠期间已停止则跳出循环
						return;
					}
					System.out.println("Header..");
					// 发送心跳
					Connection con = new Connection();
					// Each beat opens a new command connection and closes it once the beat is written.
					con.connect(address, CONFIG.SERVER_COMMAND_PORT);

					Writer writer = new Writer(con);
					try {
						writer.writeString(pstr, CONFIG.SERVER_COMMAND_ENCODING);
						if (isReader) {
							// Any other IOException from this write falls through to the outer
							// catch, which ends the thread without notifying.
							loginCon.getOut().write(new byte[] { 1 });
						}
					} catch (HeaderException e) {
					} catch (ConnectException e) {
						// onDisconnect must be set beforehand, as MessageReceive.setHeartbeat
						// does.
						onDisconnect.onDisconnect();
						return;
					} finally {
						con.close();
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					return;
				}
			}
		}
	}

}
