/*
 * Called by a Heartbeat thread when sending a beat raises ConnectException.
 */
package cn.ralsavo.client;

interface IHeartbeat_Disconnect {
    /**
     * 当心跳断开时
     */
    void onDisconnect();
}
