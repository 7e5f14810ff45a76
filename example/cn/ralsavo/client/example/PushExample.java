package cn.ralsavo.client.example;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.ralsavo.client.IDisconnectedNotify;
import cn.ralsavo.client.ILoginNotify;
import cn.ralsavo.client.IMessagePushNotify;
import cn.ralsavo.client.Login;
import cn.ralsavo.client.MessageReceive;
import cn.ralsavo.client.PushMessage;
import cn.ralsavo.client.Register;
import push.PushServer;

/**
 * 推送客户端示例：启动服务端替身，注册并登录两个用户，由 alice 向 bob 推送一条消息
 * 
 */
public class PushExample {
	private static final String ADDRESS = "127.0.0.1";

	public static void main(String[] args) throws Exception {
		PushServer server = PushServer.start(ADDRESS);

		// 注册，得到会话ID
		String aliceSid = new Register().register(ADDRESS, "alice", "alice-pwd");
		String bobSid = new Register().register(ADDRESS, "bob", "bob-pwd");
		System.out.println("registered alice=" + aliceSid + " bob=" + bobSid);

		// 登录，成功时得到接收对象（其连接即推送通道）
		MessageReceive alice = login("alice", aliceSid);
		MessageReceive bob = login("bob", bobSid);

		// bob 开始接收推送
		final CountDownLatch arrived = new CountDownLatch(1);
		// Both listeners are attached before bob.open(), so they are in place when bob starts
		// receiving.
		bob.setOnMsgPush(new IMessagePushNotify() {
			@Override
			public void onPush(String sender, String receive, String sendTime, String content) {
				System.out.println("bob got: " + sender + " -> " + receive + " at " + sendTime + ": " + content);
				arrived.countDown();
			}
		});
		bob.setOnDisconnectLinsten(new IDisconnectedNotify() {
			@Override
			public void onDisConnect() {
				System.out.println("bob disconnected");
			}
		});
		bob.open();

		// alice 推送给 bob，返回 bob 的在线会话数
		int count = PushMessage.send(ADDRESS, "Hello, bob!", "alice", aliceSid, "bob");
		// count is the value PushMessage.send returned, printed as the number of bob's sessions
		// reached.
		System.out.println("pushed to " + count + " session(s)");
		// Waits at most 5 seconds and ignores the boolean result, so shutdown goes ahead whether
		// or not the push arrived.
		arrived.await(5, TimeUnit.SECONDS);

		// 关闭连接与心跳；心跳线程休眠 240 秒且不是守护线程，故最后退出进程
		alice.close();
		bob.close();
		server.stop();
		System.exit(0);
	}

	private static MessageReceive login(final String identity, String sid) {
		// A one-element array lets the anonymous callback hand the MessageReceive back to this
		// method.
		final MessageReceive[] result = new MessageReceive[1];
		new Login(new ILoginNotify() {
			@Override
			public void onLoginResult(MessageReceive msg, String message, boolean flag) {
				System.out.println("login " + identity + ": " + flag + " (" + message + ")");
				if (flag) {
					result[0] = msg;
				}
			}
		}).login(ADDRESS, identity, sid, "PushExample");
		// result[0] is read right after login returns, so the callback must already have run with
		// flag true; otherwise this throws.
		if (result[0] == null) {
			throw new IllegalStateException("login failed: " + identity);
		}
		return result[0];
	}
}
