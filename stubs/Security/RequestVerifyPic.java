package Security;

import com.qq.taf.jce.JceStruct;

/** Stand-in for an outside login struct: public fields, encoded by JceStruct. */
public final class RequestVerifyPic extends JceStruct {
    public String vpic_sid;
    public String vpic_code;

    public RequestVerifyPic() {
    }

    public RequestVerifyPic(String vpicSid, String code) {
        this.vpic_sid = vpicSid;
        this.vpic_code = code;
    }
}
