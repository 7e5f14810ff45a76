/*
 * Called once by MessageReceive when its read loop ends on a read failure.
 */
package cn.ralsavo.client;

public interface IDisconnectedNotify {
	/**
	 * 当客户端跟服务断开连接时
	 */
	public void onDisConnect();
}
