/*
 * Registers an account with the login port and returns the session ID from the reply. It returns
 * null when the request cannot be written or the reply cannot be read or parsed. register and
 * siteRegister build the same REGISTER request of Identity and Password, and siteRegister adds
 * LongTime y; neither sets a session ID. svrRegister calls register and then starts a Heartbeat
 * with no login connection, so its beats carry IsReader false.
 */
package cn.ralsavo.client;

import java.io.IOException;

/**
 * 注册服务与外部交互及客户端身份验证
 * 
 */
public class Register {
	/**
	 * 心跳对象
	 */
	private Heartbeat heartbeat;

	/**
	 * 注册并保持长期心跳连接
	 * 
	 * @param address
	 *            地址
	 * @param identity
	 *            用户名
	 * @param pwd
	 *            密码
	 * @return 会话ID
	 */
	public String svrRegister(String address, String identity, String pwd) {
		String sid = register(address, identity, pwd);
		// The heartbeat starts even when sid is null, and it replaces any earlier one, which
		// register has already closed.
		heartbeat = new Heartbeat(null, address, identity, sid);
		return sid;
	}
	/**
	 * 站点注册
	 * @param address
	 * @param identity
	 * @param pwd
	 * @return
	 */
	
	
	
	public String siteRegister(String address,String identity,String pwd){
		String s=null;
		// An earlier heartbeat is stopped before registering again.
		if(heartbeat!=null){
			heartbeat.close();
		}
		//建立连接
		Connection con = new Connection();
		con.connect(address, CONFIG.SERVER_LOGIN_PORT);
		//生成协议数据
		Protocol protocol = new Protocol();
		protocol.setService(ServiceName.REGISTER);
		protocol.getData().put("Identity", identity);
		protocol.getData().put("Password", pwd);
		protocol.getData().put("LongTime","y");
		//发送数据
		Writer writer = new Writer(con);
		try {
			writer.writeString(Protocol.doParse(protocol), CONFIG.SERVER_COMMAND_ENCODING);
		} catch (HeaderException e1) {
			e1.printStackTrace();
			con.close();
			return s;
		}
		//返回数据
		Reader reader = new Reader(con);
		Protocol protocol1;
		try {
			protocol1 = Protocol.doParse(reader.readerString(CONFIG.SERVER_COMMAND_ENCODING));
		} catch (HeaderException | IOException e) {
			return s;
		} finally {
			// The connection is closed on both success and failure once the reply is read.
			con.close();
		}
		s=protocol1.getSessionID();
		return s;
		
	}
	/**
	 * 注册实现
	 * 
	 * @param address
	 * @param identity
	 * @param pwd
	 * @return
	 */
	public String register(String address, String identity, String pwd) {
		String s = null;
		if (heartbeat != null) {
			heartbeat.close();
		}
		// 建立连接
		Connection con = new Connection();
		con.connect(address, CONFIG.SERVER_LOGIN_PORT);
		// 生成协议数据
		Protocol protocol = new Protocol();
		protocol.setService(ServiceName.REGISTER);
		protocol.getData().put("Identity", identity);
		protocol.getData().put("Password", pwd);
		// 发送注册信息
		Writer writer = new Writer(con);
		try {
			writer.writeString(Protocol.doParse(protocol), CONFIG.SERVER_COMMAND_ENCODING);
		} catch (HeaderException e1) {
			e1.printStackTrace();
			con.close();
			return s;
		}
		// 读取返回
		Reader reader = new Reader(con);
		Protocol protocol1;
		try {
			protocol1 = Protocol.doParse(reader.readerString(CONFIG.SERVER_COMMAND_ENCODING));
		} catch (HeaderException | IOException e) {
			return s;
		} finally {
			con.close();
		}
		// The returned ID comes from the reply's session field, not from its data pairs.
		s = protocol1.getSessionID();
		return s;
		
	}
}
