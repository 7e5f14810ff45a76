package push;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import cn.ralsavo.client.CONFIG;
import cn.ralsavo.client.Header;
import cn.ralsavo.client.HeaderException;
import cn.ralsavo.client.Protocol;
import cn.ralsavo.client.ServiceName;

/**
 * 推送消息服务端替身
 * <p>
 * Stands in for the push-message server that the client library in cn.ralsavo.client talks to,
 * which can't be had. It speaks the package's own frames (a 64-byte Header, then a Protocol body
 * with its escaping) on the package's ports:
 * <ul>
 * <li>CONFIG.SERVER_LOGIN_PORT: REGISTER and LOGIN; a successful LOGIN keeps the connection as
 * that identity's push channel.</li>
 * <li>CONFIG.SERVER_COMMAND_PORT: HEARTBEAT, PUSHMESSAGE and CLOCKPUSHMESSAGE, one request per
 * connection.</li>
 * </ul>
 * Everything is kept in memory; sessions do not expire.
 */
public class PushServer {
	/**
	 * 推送时间格式
	 */
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * 登录服务监听
	 */
	private final ServerSocket loginServer;
	/**
	 * 命令服务监听
	 */
	private final ServerSocket commandServer;
	/**
	 * 用户标识 -> 密码
	 */
	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	/**
	 * 用户标识 -> 已发放的会话ID
	 */
	private final Map<String, Set<String>> sessions = new ConcurrentHashMap<String, Set<String>>();
	/**
	 * 用户标识 -> 打开的推送通道
	 */
	private final Map<String, List<Channel>> channels = new ConcurrentHashMap<String, List<Channel>>();
	/**
	 * 所有已接受的连接，停止时关闭
	 */
	private final Set<Socket> accepted = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
	/**
	 * 连接处理线程
	 */
	private final ExecutorService workers = Executors.newCachedThreadPool(daemon("push-worker"));
	/**
	 * 定时推送线程
	 */
	private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(daemon("push-clock"));

	private PushServer(String address) throws IOException {
		InetAddress host = InetAddress.getByName(address);
		loginServer = bind(host, CONFIG.SERVER_LOGIN_PORT);
		try {
			commandServer = bind(host, CONFIG.SERVER_COMMAND_PORT);
		} catch (IOException e) {
			loginServer.close();
			throw e;
		}
	}

	/**
	 * 在给定地址上启动，监听登录端口与命令端口
	 * 
	 * @param address
	 *            监听地址，如 127.0.0.1
	 * @return 服务对象
	 * @throws IOException
	 *             端口无法绑定
	 */
	public static PushServer start(String address) throws IOException {
		final PushServer server = new PushServer(address);
		server.acceptLoop(server.loginServer, true);
		server.acceptLoop(server.commandServer, false);
		return server;
	}

	/**
	 * 停止服务，释放两个端口并关闭所有连接
	 */
	public void stop() {
		close(loginServer);
		close(commandServer);
		clock.shutdownNow();
		workers.shutdownNow();
		for (Socket s : accepted) {
			close(s);
		}
		channels.clear();
	}

	/**
	 * 从服务端关闭某用户所有打开的推送通道（模拟断线）
	 * 
	 * @param identity
	 *            用户标识
	 * @return 关闭的通道数
	 */
	public int dropChannels(String identity) {
		List<Channel> list = channels.remove(identity);
		if (list == null) {
			return 0;
		}
		for (Channel ch : list) {
			close(ch.socket);
		}
		return list.size();
	}

	/**
	 * 在 127.0.0.1（或第一个参数给出的地址）上启动并一直运行
	 */
	public static void main(String[] args) throws Exception {
		String address = args.length > 0 ? args[0] : "127.0.0.1";
		start(address);
		System.out.println("PushServer on " + address + ", ports " + CONFIG.SERVER_LOGIN_PORT + " and "
				+ CONFIG.SERVER_COMMAND_PORT);
		// The server threads are daemons, so the main thread keeps the process alive.
		Thread.currentThread().join();
	}

	private void acceptLoop(final ServerSocket server, final boolean login) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					final Socket s;
					try {
						s = server.accept();
					} catch (IOException e) {
						return;
					}
					accepted.add(s);
					try {
						workers.execute(new Runnable() {
							@Override
							public void run() {
								try {
									if (login) {
										serveLogin(s);
									} else {
										serveCommand(s);
									}
								} catch (Exception e) {
									// A client that goes away mid-request ends only its own connection.
									if (!s.isClosed()) {
										System.err.println("PushServer: " + e);
									}
								} finally {
									close(s);
									accepted.remove(s);
								}
							}
						});
					} catch (RejectedExecutionException e) {
						close(s);
						return;
					}
				}
			}
		}, login ? "push-login-accept" : "push-command-accept");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * 登录端口：注册或登录
	 */
	private void serveLogin(Socket s) throws IOException, HeaderException {
		InputStream in = s.getInputStream();
		Protocol p = readFrame(in);
		String identity = p.getData().get("Identity");
		if (p.getService() == ServiceName.REGISTER) {
			String sid = register(identity, p.getData().get("Password"));
			Protocol r = reply(ServiceName.REGISTER, sid);
			r.getData().put("Flag", sid.length() > 0 ? "true" : "false");
			r.getData().put("Message", sid.length() > 0 ? "注册成功" : "密码错误");
			s.getOutputStream().write(frame(r));
		} else if (p.getService() == ServiceName.LOGIN) {
			boolean ok = isSession(identity, p.getSessionID());
			Protocol r = reply(ServiceName.LOGIN, ok ? p.getSessionID() : "");
			r.getData().put("Flag", ok ? "true" : "false");
			r.getData().put("Message", ok ? "登录成功" : "会话无效");
			if (!ok) {
				s.getOutputStream().write(frame(r));
				return;
			}
			Channel ch = new Channel(s);
			// Registered and answered under the channel's lock, so no push can overtake the reply.
			synchronized (ch) {
				channelsOf(identity).add(ch);
				ch.out.write(frame(r));
			}
			// From here on the client only writes the heartbeat's 1-byte keep-alives; they are
			// read and dropped until the connection ends.
			byte[] buf = new byte[256];
			try {
				while (in.read(buf) >= 0) {
				}
			} finally {
				List<Channel> list = channels.get(identity);
				if (list != null) {
					list.remove(ch);
				}
			}
		}
	}

	/**
	 * 命令端口：心跳、立即推送、定时推送，每个连接一个请求
	 */
	private void serveCommand(Socket s) throws IOException, HeaderException, ParseException {
		Protocol p = readFrame(s.getInputStream());
		Map<String, String> d = p.getData();
		switch (p.getService()) {
		case ServiceName.HEARTBEAT:
			// Sessions never expire here, so a beat needs no bookkeeping; the connection is closed
			// on return.
			break;
		case ServiceName.PUSHMESSAGE:
			int count = deliver(d.get("Sender"), d.get("Receive"), d.get("Content"));
			Protocol r = reply(ServiceName.PUSHMESSAGE, "");
			r.getData().put("count", count + "");
			s.getOutputStream().write(frame(r));
			break;
		case ServiceName.CLOCKPUSHMESSAGE:
			Date at = new SimpleDateFormat(TIME_FORMAT).parse(d.get("SendTime"));
			ClockPush task = new ClockPush(d.get("Sender"), d.get("Receive"), d.get("Content"),
					Long.parseLong(d.get("Span").trim()), Integer.parseInt(d.get("Count").trim()),
					"true".equals(d.get("ReceiveIsBreak")));
			if (task.left > 0) {
				clock.schedule(task, Math.max(0, at.getTime() - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 注册：新用户记下密码；同一用户同一密码再发一个新会话；密码不符则返回空串
	 */
	private synchronized String register(String identity, String pwd) {
		if (identity == null || pwd == null) {
			return "";
		}
		String known = passwords.get(identity);
		if (known != null && !known.equals(pwd)) {
			return "";
		}
		passwords.put(identity, pwd);
		String sid = UUID.randomUUID().toString().replace("-", "");
		Set<String> set = sessions.get(identity);
		if (set == null) {
			set = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
			sessions.put(identity, set);
		}
		set.add(sid);
		return sid;
	}

	private boolean isSession(String identity, String sid) {
		Set<String> set = identity == null ? null : sessions.get(identity);
		return set != null && sid != null && set.contains(sid);
	}

	private synchronized List<Channel> channelsOf(String identity) {
		List<Channel> list = channels.get(identity);
		if (list == null) {
			list = new CopyOnWriteArrayList<Channel>();
			channels.put(identity, list);
		}
		return list;
	}

	/**
	 * 向接收者的每个打开通道发送一条消息
	 * 
	 * @return 送达的通道数
	 */
	private int deliver(String sender, String receive, String content) throws HeaderException, IOException {
		List<Channel> list = receive == null ? null : channels.get(receive);
		if (list == null) {
			return 0;
		}
		Protocol m = reply(ServiceName.PUSHMESSAGE, "");
		m.getData().put("Sender", sender == null ? "" : sender);
		m.getData().put("Receive", receive);
		m.getData().put("SendTime", new SimpleDateFormat(TIME_FORMAT).format(new Date()));
		m.getData().put("Content", content == null ? "" : content);
		byte[] bytes = frame(m);
		int n = 0;
		for (Channel ch : list) {
			if (ch.send(bytes)) {
				n++;
			} else {
				list.remove(ch);
				close(ch.socket);
			}
		}
		return n;
	}

	/**
	 * 定时推送任务：到时推送，之后每隔 span 毫秒再推，共 count 次
	 */
	private class ClockPush implements Runnable {
		private final String sender, receive, content;
		private final long span;
		private final boolean receiveIsBreak;
		private int left;

		ClockPush(String sender, String receive, String content, long span, int count, boolean receiveIsBreak) {
			this.sender = sender;
			this.receive = receive;
			this.content = content;
			this.span = Math.max(0, span);
			this.left = count;
			this.receiveIsBreak = receiveIsBreak;
		}

		@Override
		public void run() {
			int n;
			try {
				n = deliver(sender, receive, content);
			} catch (Exception e) {
				n = 0;
			}
			left--;
			if (left <= 0 || (receiveIsBreak && n > 0)) {
				return;
			}
			try {
				clock.schedule(this, span, TimeUnit.MILLISECONDS);
			} catch (RejectedExecutionException e) {
				// The server has stopped.
			}
		}
	}

	/**
	 * 推送通道：登录成功后保持的连接
	 */
	private static class Channel {
		final Socket socket;
		final OutputStream out;

		Channel(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized boolean send(byte[] bytes) {
			try {
				out.write(bytes);
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	private static Protocol reply(int service, String sessionID) {
		Protocol p = new Protocol();
		p.setService(service);
		p.setSessionID(sessionID);
		return p;
	}

	/**
	 * 读取一帧：64字节头部，再读头部给出长度的内容
	 */
	static Protocol readFrame(InputStream in) throws IOException, HeaderException {
		DataInputStream din = new DataInputStream(in);
		byte[] head = new byte[Header.HEAD_SIZE];
		din.readFully(head);
		Header header = Header.doParse(new String(head, Header.HEAD_ENCODING));
		if (!Header.IDENTITY.equals(header.getIdentity())) {
			throw new HeaderException("未知的头部标识");
		}
		byte[] body = new byte[header.getBodySize()];
		din.readFully(body);
		return Protocol.doParse(new String(body, CONFIG.SERVER_COMMAND_ENCODING));
	}

	/**
	 * 生成一帧：64字节头部（不足补零）加内容
	 */
	static byte[] frame(Protocol p) throws HeaderException, IOException {
		byte[] body = p.toString().getBytes(CONFIG.SERVER_COMMAND_ENCODING);
		Header header = new Header();
		header.setIdentity(Header.IDENTITY);
		header.setBodySize(body.length);
		byte[] head = Header.doParse(header).getBytes(Header.HEAD_ENCODING);
		byte[] bytes = new byte[Header.HEAD_SIZE + body.length];
		System.arraycopy(head, 0, bytes, 0, head.length);
		System.arraycopy(body, 0, bytes, Header.HEAD_SIZE, body.length);
		return bytes;
	}

	private static ServerSocket bind(InetAddress host, int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(host, port));
		return ss;
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	private static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}
}
