/*
 * A request header whose nine public fields the second constructor sets in order.
 */
package Security;

import com.qq.taf.jce.JceStruct;

/** Stand-in for an outside login struct: public fields, encoded by JceStruct. */
public final class RequestHeader extends JceStruct {
    public int ver;
    public int cmd;
    public int requestID;
    public int svrSeqNo;
    public String uin = "";
    public int appid;
    public String appidStr = "";
    public String clientVersion = "";
    public int flag;

    public RequestHeader() {
    }

    public RequestHeader(int ver, int cmd, int requestID, int svrSeqNo, String uin, int appid, String appidStr,
            String clientVersion, int flag) {
        this.ver = ver;
        this.cmd = cmd;
        this.requestID = requestID;
        this.svrSeqNo = svrSeqNo;
        this.uin = uin;
        this.appid = appid;
        this.appidStr = appidStr;
        this.clientVersion = clientVersion;
        this.flag = flag;
    }
}
