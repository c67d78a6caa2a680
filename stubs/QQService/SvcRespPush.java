package QQService;

import com.qq.taf.jce.JceStruct;

/** Stand-in for an outside push struct: public fields, encoded by JceStruct. */
public final class SvcRespPush extends JceStruct {
    public byte cReplyCode;
    public long lUin;

    public void setCReplyCode(byte cReplyCode) {
        this.cReplyCode = cReplyCode;
    }

    public void setLUin(long lUin) {
        this.lUin = lUin;
    }
}
