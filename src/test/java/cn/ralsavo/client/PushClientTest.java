package cn.ralsavo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import push.PushServer;

/**
 * 客户端库对服务端替身（127.0.0.1）的测试
 * 
 */
public class PushClientTest {
	private static final String ADDR = "127.0.0.1";
	private static PushServer server;
	/**
	 * Holds every receiver that login returned, across all tests; none is closed before class
	 * teardown.
	 */
	private static final List<MessageReceive> receivers = new ArrayList<MessageReceive>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = PushServer.start(ADDR);
	}

	@AfterClass
	public static void stopServer() {
		for (MessageReceive r : receivers) {
			r.close();
		}
		server.stop();
	}

	@Test
	public void registerGivesSessionThatLogsIn() {
		String sid = register("reg");
		assertNotNull(sid);
		assertFalse(sid.isEmpty());
		assertNotNull(login("reg", sid));
		// A session id with one extra character must be refused, so login gives null.
		assertNull(login("reg", sid + "x"));
	}

	@Test
	public void instantPushReachesReceiverAndCountsSessions() throws Exception {
		String senderSid = register("sender");
		Inbox inbox = open("receiver");
		String content = "hi, a:b & c";
		// The return value is checked as a count: 1 for an identity with one open receiver, 0 for
		// "nobody", which never logged in.
		assertEquals(1, PushMessage.send(ADDR, content, "sender", senderSid, "receiver"));
		// Pushes arrive through the callback rather than as the result of send, so the test waits
		// up to 5 seconds on the queue.
		String[] m = inbox.messages.poll(5, TimeUnit.SECONDS);
		assertNotNull(m);
		assertEquals("sender", m[0]);
		assertEquals("receiver", m[1]);
		// Array slots follow Inbox.onPush (0 sender, 1 receiver, 2 send time, 3 content); content
		// with ':' and '&' must come back unchanged.
		assertEquals(content, m[3]);
		assertEquals(0, PushMessage.send(ADDR, content, "sender", senderSid, "nobody"));
		assertEquals(1, PushMessage.send(ADDR, "", "sender", senderSid, "receiver"));
		m = inbox.messages.poll(5, TimeUnit.SECONDS);
		assertNotNull(m);
		assertEquals("", m[3]);
	}

	@Test(timeout = 5000, expected = HeaderException.class)
	public void messageWithNonNumericServiceFailsToParse() throws Exception {
		// The second comma-separated field is not a number, so parsing must throw HeaderException
		// within 5 seconds.
		Protocol.doParse("x,abc,Identity:u1,");
	}

	@Test
	public void timedPushWithCountTwoArrivesTwice() throws Exception {
		String senderSid = register("clock-sender");
		Inbox inbox = open("clock-receiver");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Expects exactly two deliveries; the 900 ms poll afterwards checks that no third one
		// follows.
		PushMessage.send(ADDR, "tick", "clock-sender", senderSid, "clock-receiver", now, 300, 2, false);
		assertNotNull(inbox.messages.poll(5, TimeUnit.SECONDS));
		assertNotNull(inbox.messages.poll(5, TimeUnit.SECONDS));
		assertNull(inbox.messages.poll(900, TimeUnit.MILLISECONDS));
	}

	@Test
	public void serverClosingChannelCallsOnDisconnect() throws Exception {
		Inbox inbox = open("dropped");
		// Exactly one channel belongs to this identity, and closing it on the server side must
		// reach the client's onDisConnect.
		assertEquals(1, server.dropChannels("dropped"));
		assertTrue(inbox.disconnected.await(5, TimeUnit.SECONDS));
	}

	private static String register(String identity) {
		return new Register().register(ADDR, identity, "pwd-" + identity);
	}

	/**
	 * 登录，成功时返回接收对象，失败时返回 null
	 */
	private static MessageReceive login(String identity, String sid) {
		// The one-element array lets the anonymous callback hand its receiver out; it is read
		// right after login returns, so the test relies on the callback having run by then.
		final MessageReceive[] result = new MessageReceive[1];
		new Login(new ILoginNotify() {
			@Override
			public void onLoginResult(MessageReceive msg, String message, boolean flag) {
				if (flag) {
					result[0] = msg;
				} else if (msg != null) {
					// A failed login that still produced a receiver closes it here, because only
					// successful ones go into the list that teardown closes.
					msg.close();
				}
			}
		}).login(ADDR, identity, sid, "junit");
		if (result[0] != null) {
			receivers.add(result[0]);
		}
		return result[0];
	}

	/**
	 * 注册、登录并开始接收
	 */
	private static Inbox open(String identity) {
		MessageReceive r = login(identity, register(identity));
		assertNotNull(r);
		Inbox inbox = new Inbox();
		// Both listeners are set before open() so that no early push or disconnect is lost.
		r.setOnMsgPush(inbox);
		r.setOnDisconnectLinsten(inbox);
		r.open();
		return inbox;
	}

	/**
	 * 记录收到的推送与断开通知
	 */
	static class Inbox implements IMessagePushNotify, IDisconnectedNotify {
		final BlockingQueue<String[]> messages = new LinkedBlockingQueue<String[]>();
		/**
		 * Count of one: the first onDisConnect releases the await in the disconnect test.
		 */
		final CountDownLatch disconnected = new CountDownLatch(1);

		@Override
		public void onPush(String sender, String receive, String sendTime, String content) {
			messages.add(new String[] { sender, receive, sendTime, content });
		}

		@Override
		public void onDisConnect() {
			disconnected.countDown();
		}
	}
}
