package QQService;

import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for an outside push struct: public fields, encoded by JceStruct. */
public final class SvcReqPush extends JceStruct {
    /** Push id to SvcMsgPush. */
    public Map mpMsgPush = new HashMap();

    public Map getMpMsgPush() {
        return mpMsgPush;
    }
}
