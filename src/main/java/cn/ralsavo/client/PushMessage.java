/*
 * Sends chat messages through one short-lived connection to the command port per call. The
 * immediate send writes a PUSHMESSAGE request and waits for one reply frame, whose count field it
 * returns. The scheduled send writes a CLOCKPUSHMESSAGE request with timing settings and returns
 * without reading a reply. Both close the connection in finally on every path.
 */
package cn.ralsavo.client;

import java.util.HashMap;

public class PushMessage {

    /**
     * 立即推送
     *
     * @param svrAddr    服务地址
     * @param msg        消息内容
     * @param myIdentity 用户标识
     * @param mySession  会话标识
     * @param receive    接收标识
     * @return 接收人的会话数量，0代表接收者离线
     */
    public static int send(String svrAddr, String msg, String myIdentity, String mySession, String receive) {
        Connection con = new Connection();
        try {
            con.connect(svrAddr, CONFIG.SERVER_COMMAND_PORT);

            Writer writer = new Writer(con);
            Protocol protocol = new Protocol();
            protocol.setService(ServiceName.PUSHMESSAGE);
            protocol.setSessionID(mySession);
            HashMap<String, String> data = protocol.getData();
            data.put("Sender", myIdentity);
            data.put("Receive", receive);
            data.put("Content", msg);
            writer.writeString(protocol.toString(), CONFIG.SERVER_COMMAND_ENCODING);

            Reader reader = new Reader(con);
            String str = reader.readerString(CONFIG.SERVER_COMMAND_ENCODING);

            Protocol p = Protocol.doParse(str);
            // For a reply whose data holds count:2 the result is 2; a missing or non-numeric
            // count, like any other failure here, lands in the catch.
            return Integer.parseInt(p.getData().get("count").trim());
        } catch (Exception e) {
            // Every failure, including connect, write and parse errors, returns 0, the same value
            // as an offline receiver.
            return 0;
        } finally {
            con.close();
        }
    }

    /**
     * 定时轮询推送
     *
     * @param svrAddr         服务地址
     * @param msg             消息内容
     * @param myIdentity      用户标识
     * @param mySession       会话标识
     * @param receive         接收标识
     * @param sendTime        发送时间
     * @param span            推送间隔
     * @param count           推送次数
     * @param receiveIsBreak  接收成功后是否中断发送
     * @throws Exception
     */
    public static void send(String svrAddr, String msg, String myIdentity, String mySession,
                            String receive, String sendTime, int span, int count, boolean receiveIsBreak) throws Exception {
        Connection con = new Connection();
        try {
            con.connect(svrAddr, CONFIG.SERVER_COMMAND_PORT);

            Writer writer = new Writer(con);
            Protocol protocol = new Protocol();
            protocol.setService(ServiceName.CLOCKPUSHMESSAGE);
            protocol.setSessionID(mySession);
            HashMap<String, String> data = protocol.getData();
            data.put("Sender", myIdentity);
            data.put("Receive", receive);
            data.put("Content", msg);
            data.put("SendTime", sendTime);
            // The numbers and the flag are sent as text, since every Protocol value is a String.
            data.put("Span", span + "");
            data.put("Count", count + "");
            data.put("ReceiveIsBreak", receiveIsBreak ? "true" : "false");
            writer.writeString(protocol.toString(), CONFIG.SERVER_COMMAND_ENCODING);

        } catch (Exception ex) {
            // Unlike the immediate send, failures reach the caller, and finally still closes the
            // connection first.
            throw ex;
        } finally {
            con.close();
        }
    }
}
