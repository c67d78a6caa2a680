package QQService;

import com.qq.taf.jce.JceStruct;

/** Stand-in for an outside push struct: public fields, encoded by JceStruct. */
public final class SvcReqGet extends JceStruct {
    public long lBid;
    public long lUin;
    public int iStatus;

    public void setLBid(long lBid) {
        this.lBid = lBid;
    }

    public void setLUin(long lUin) {
        this.lUin = lUin;
    }

    public void setIStatus(int iStatus) {
        this.iStatus = iStatus;
    }
}
