/*
 * Receives server pushes over the login connection: Login hands it the connection through setCon
 * and, on a successful login, a Heartbeat through setHeartbeat. The read thread runs only after
 * open is called. Each frame is parsed as a Protocol; heartbeat messages are dropped and all
 * others go to onMsgPush. A heartbeat that fails to connect calls close through
 * heartbeat_disconnect, which stops the loop flag, closes the connection and stops the heartbeat.
 */
package cn.ralsavo.client;

import java.util.HashMap;

public class MessageReceive {
    /**
     * 循环线程
     */
    private Thread loopThread;
    /**
     * 是否运行
     */
    private boolean isRun;
    /**
     * 消息接收器
     */
    private Reader reader;
    /**
     * 心跳对象
     */
    private Heartbeat heartbeat;
    /**
     * 服务连接
     */
    private Connection con;
    /**
     * 消息接收通知
     */
    private IMessagePushNotify onMsgPush;
    /**
     * 连接断开通知
     */
    private IDisconnectedNotify onDisconnect;
    /**
     * 心跳断开通知
     */
    private IHeartbeat_Disconnect heartbeat_disconnect = new IHeartbeat_Disconnect() {
        @Override
        public void onDisconnect() {
            MessageReceive.this.close();
        }
    };

    public Heartbeat getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(Heartbeat heartbeat) {
        this.heartbeat = heartbeat;
        // Registers the handler that closes this receiver when the heartbeat loses its connection.
        heartbeat.setOnDisconnect(heartbeat_disconnect);
    }

    /**
     * 断开连接监听
     *
     * @param notify
     */
    public void setOnDisconnectLinsten(IDisconnectedNotify notify) {
        onDisconnect = notify;
    }

    public IMessagePushNotify getOnMsgPush() {
        return onMsgPush;
    }

    public void setOnMsgPush(IMessagePushNotify onMsgPush) {
        this.onMsgPush = onMsgPush;
    }

    public Connection getCon() {
        return con;
    }

    public void setCon(Connection con) {
        // Replacing a connection closes the old one and rebuilds the reader, so setCon must come
        // before open.
        if (this.con != null) {
            this.con.close();
        }
        this.con = con;
        reader = new Reader(con);
    }

    public void open() {
        isRun = true;
        loopThread = new Loop();
        loopThread.start();
    }

    public void close() {
        isRun = false;
        // 关闭连接
        con.close();
        // 关闭心跳（登陆失败时没有心跳）
        if (heartbeat != null) {
            heartbeat.close();
        }
    }

    /**
     * 循环线程
     */
    class Loop extends Thread {
        @Override
        public void run() {
            while (isRun) {
                Protocol protocol;
                try {
                    protocol = Protocol.doParse(reader.readerString(CONFIG.SERVER_COMMAND_ENCODING));
                } catch (HeaderException e) {
                    // A bad header or message skips just this frame; after a bad header the stream
                    // may be out of step with the frames.
                    continue;
                } catch (Exception e) {
                    // Any non-header failure, such as end of stream, stops the heartbeat and ends
                    // the loop; this assumes a heartbeat was set.
                    heartbeat.close();
                    if (onDisconnect != null) {
                        onDisconnect.onDisConnect();
                    }
                    break;
                }
                if (protocol.getService() != ServiceName.HEARTBEAT) {
                    HashMap<String, String> data = protocol.getData();
                    // onMsgPush must be set before a push arrives, since it is called without a
                    // null check.
                    onMsgPush.onPush(data.get("Sender"), data.get("Receive"), data.get("SendTime"), data.get("Content"));
                }
            }
        }
    }

}
