/*
 * Mutable record for one command exchange: the packet to send or the bytes received, the callback
 * to notify, and send bookkeeping (sent flag, send time, timeout in milliseconds, resend count).
 * Callers set the public fields directly. toString prints every field, with recvData shown element
 * by element through Arrays.toString.
 */
package app.dispatch3;

import callback.CommandCallback;
import java.util.Arrays;
import protocol.BasePacket;

public final class DataInfo {
    public BasePacket basePacket;
    public CommandCallback callback;
    public boolean isSend;
    public int reSendCount;
    public byte[] recvData;
    public long sendTime;
    public int timeoutMs;
    public int type;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("DataInfo{type=");
        sb.append(this.type);
        sb.append(", recvData=");
        sb.append(Arrays.toString(this.recvData));
        sb.append(", basePacket=");
        sb.append(this.basePacket);
        sb.append(", timeoutMs=");
        sb.append(this.timeoutMs);
        sb.append(", callback=");
        sb.append(this.callback);
        sb.append(", reSendCount=");
        sb.append(this.reSendCount);
        sb.append(", isSend=");
        sb.append(this.isSend);
        sb.append(", sendTime=");
        sb.append(this.sendTime);
        sb.append("}");
        return sb.toString();
    }
}
