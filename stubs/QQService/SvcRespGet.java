package QQService;

import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for an outside push struct: public fields, encoded by JceStruct. */
public final class SvcRespGet extends JceStruct {
    public byte cReplyCode;
    /** Seconds to the next query. */
    public int iInterval;
    public Map mpMsgPush = new HashMap();

    public byte getCReplyCode() {
        return cReplyCode;
    }

    public int getIInterval() {
        return iInterval;
    }

    public Map getMpMsgPush() {
        return mpMsgPush;
    }
}
