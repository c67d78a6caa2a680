package QQService;

import com.qq.taf.jce.JceStruct;

/** Stand-in for an outside push struct: public fields, encoded by JceStruct. */
public final class SvcMsgPush extends JceStruct {
    public byte[] vMsg;
}
