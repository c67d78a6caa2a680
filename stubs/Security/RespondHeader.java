package Security;

import com.qq.taf.jce.JceStruct;

/** Stand-in for an outside login struct: public fields, encoded by JceStruct. */
public final class RespondHeader extends JceStruct {
    public int cmd;
    public String uin;
    public int result;
    public byte[] D1;
    public byte[] A3;
    public int sidLen;
    public int requestID;
    public int svrSeqNo;

    public byte[] getD1() {
        return D1;
    }

    public byte[] getA3() {
        return A3;
    }

    public int getResult() {
        return result;
    }

    public int getSvrSeqNo() {
        return svrSeqNo;
    }
}
