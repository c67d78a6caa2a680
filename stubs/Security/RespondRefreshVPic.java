package Security;

import com.qq.taf.jce.JceStruct;

/** Stand-in for an outside login struct: public fields, encoded by JceStruct. */
public final class RespondRefreshVPic extends JceStruct {
    public String vpic_sid;
    public byte[] vpic_bin;
    public String vpic_tips;
}
