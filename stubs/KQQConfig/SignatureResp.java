package KQQConfig;

import com.qq.taf.jce.JceStruct;

/** Stand-in for an outside config struct: public fields, encoded by JceStruct. */
public final class SignatureResp extends JceStruct {
    public int status;
}
